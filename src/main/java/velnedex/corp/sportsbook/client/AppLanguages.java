/*
 * Holds the set of languages the app supports, read from the languages XML resource. It picks the
 * current language by matching the JVM default locale's language code against each entry's prefix.
 * The Context constructor loads the list and guarantees a non-null set and a default language,
 * falling back to English with code 1. updateBaseContextLocale applies the chosen language to
 * Locale.setDefault and to a context's configuration, after which the lookups below match that
 * language.
 */
package velnedex.corp.sportsbook.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;

import velnedex.corp.sportsbook.core.ILanguages;

import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppLanguages implements ILanguages {
    /**
     * One supported language. It does not override equals or hashCode, so the HashSet keeps every
     * instance, even two entries with the same prefix.
     */
    public static class Lang {
        private final String name;
        private final String prefix;
        private final int code;
        private final boolean isDefault;

        Lang(String name, String prefix, int code, boolean isDefault) {
            this.name = name;
            this.prefix = prefix;
            this.code = code;
            this.isDefault = isDefault;
        }
    }

    private final static String defLanguage = "English";
    private final static String defLanguagePref = "en";
    private Set<Lang> mLanguageList;
    private Lang mDefaultLanguage;

    AppLanguages() {
        mDefaultLanguage = new Lang(defLanguage, defLanguagePref, 1, true);
        mLanguageList = new HashSet<>();
        mLanguageList.add(mDefaultLanguage);
    }

    /**
     * Only IO and XML parse errors are caught, and the finally block then fills in whatever is
     * missing. If the file had entries but none with prefix "en", the built-in English becomes the
     * default without being added to the set.
     */
    AppLanguages(Context base) {
        try {
            final Resources resources = base.getResources();
            readSupportedLanguages(resources);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (XmlPullParserException pe) {
            pe.printStackTrace();
        } finally {
            if (mLanguageList == null)
                mLanguageList = new HashSet<>();

            if (mDefaultLanguage == null)
                mDefaultLanguage = new Lang(defLanguage, defLanguagePref, 1, true);

            if (mLanguageList.isEmpty())
                mLanguageList.add(mDefaultLanguage);

        }
    }

    private void readSupportedLanguages(Resources resources) throws IOException, XmlPullParserException {
        XmlResourceParser parser = resources.getXml(R.xml.languages);
        // Advances past the start of the document before the event loop.
        parser.next();
        int eventType = parser.getEventType();
        // A fresh set is made on every call. If parsing fails midway, the entries read so far stay
        // in it.
        mLanguageList = new HashSet<>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("country")) {
                    final String name = parser.getAttributeValue(null, "name");
                    final String prefix = parser.getAttributeValue(null, "prefix");
                    final int code = Integer.parseInt(parser.getAttributeValue(null, "code"));
                    // An entry counts as default only when its prefix is exactly "en". With
                    // several such entries, the last one read wins.
                    boolean defaultLang = prefix.equals(defLanguagePref);

                    Lang lang = new Lang(
                            name, prefix, code, defaultLang
                    );
                    if (defaultLang)
                        mDefaultLanguage = lang;

                    mLanguageList.add(
                            lang
                    );
                }
            }
            eventType = parser.next();
        }
        parser.close();
    }

    @Override
    public int getCurrentLangCode() {
        // For a device language "de", the code of a "de" entry is returned if one exists;
        // otherwise the default's code is returned, for example 1 for the built-in English. Set
        // iteration order is unspecified, so duplicate prefixes give no fixed winner.
        final String countryPrefix = Locale.getDefault().getLanguage();
        for (Lang lang : mLanguageList) {
            if (lang.prefix.equals(countryPrefix))
                return lang.code;
        }
        return mDefaultLanguage.code;
    }

    @Override
    public String getCurrentLangPrefix() {
        String countryPrefix = Locale.getDefault().getLanguage();
        for (Lang lang : mLanguageList) {
            if (lang.prefix.equals(countryPrefix))
                return countryPrefix;
        }
        return mDefaultLanguage.prefix;
    }

    /**
     * Unknown codes fall back to the default prefix.
     */
    @Override
    public String getPrefixByCode(int code) {
        for (Lang lang : mLanguageList)
            if (lang.code == code)
                return lang.prefix;
        return mDefaultLanguage.prefix;
    }

    public Context updateBaseContextLocale(Context context) {
        String language = getCurrentLangPrefix();
        Locale locale = new Locale(language);
        // Setting the JVM default locale makes later getCurrentLang calls, and other
        // Locale.getDefault() users, see the chosen language.
        Locale.setDefault(locale);

        // From Android N a new configuration context is created and returned. Older versions
        // change the shared Resources configuration in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    public String getZendeskSupportLanguage() {
        // A fixed tag, independent of the current language.
        return "en-gb";
    }
}
