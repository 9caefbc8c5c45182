/*
 * Current language as a numeric code and prefix, plus code-to-prefix lookup.
 */
package velnedex.corp.sportsbook.core;

public interface ILanguages
{
    int getCurrentLangCode();

    String getCurrentLangPrefix();

    String getPrefixByCode(int code);

    String getZendeskSupportLanguage();
}
