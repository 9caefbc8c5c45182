/*
 * Describes a page to open after login as a page type name plus string parameters, with Gson names
 * for mapping the fields to and from JSON.
 */
package velnedex.corp.sportsbook.core.login.base.post_login;

import com.google.gson.annotations.SerializedName;

import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;

public class PostLoginData {

    @SerializedName("pageType")
    private String pageType;

    @SerializedName("pageParameters")
    private Map<String, String> pageParameters;

    public PostLoginData(PageType type) {
        this(type, Collections.emptyMap());
    }

    public PostLoginData(PageType type, @Nonnull Map<String, String> parameters) {
        pageType = type.name();
        // Wraps the map as read-only, and getParameters returns this same wrapper.
        pageParameters = Collections.unmodifiableMap(parameters);
    }

    public PageType getPageType() {
        // The type is stored as its enum name and parsed back with valueOf; a missing name gives
        // null.
        return pageType == null ? null : PageType.valueOf(pageType);
    }

    public Map<String, String> getParameters() {
        return pageParameters;
    }
}
