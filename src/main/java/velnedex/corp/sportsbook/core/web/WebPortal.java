/*
 * Maps page identifiers to page paths on the web portal and converts in both directions, using a
 * static table that is filled once in the static initializer and only read afterwards. createUrl
 * looks up the page path, lets isStaticPage pick the static or the dynamic portal base from the
 * current environment's app-config URLs, and, for dynamic pages with a signed-in user, adds the
 * platform token and session id as query parameters. getPortalPath goes the other way:
 * isWebPortalUrl first confirms that a URL belongs to either portal base, then the longest mapped
 * page path found in its path gives the identifier.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.UrlUtils;

import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class WebPortal {

    /**
     * Page identifier to relative page path. A path with no entry here makes createUrl return null
     * and can never be returned by getPortalPath.
     */
    private static final Map<PortalPath, String> sPaths = new ConcurrentHashMap<>();

    static {
        // These seven entries are exactly the cases isStaticPage returns true for, so they resolve
        // against webPortalStaticUrl and never get tokens. A new static page must be added both
        // here and in isStaticPage.
        sPaths.put(PortalPath.PLAY_RESPONSIBLY, "responsible-gaming.html");
        sPaths.put(PortalPath.BONUS_RULES, "bonus-rules.html");
        sPaths.put(PortalPath.COOKIE_POLICY, "cookie-policy.html");
        sPaths.put(PortalPath.PRIVACY_POLICY, "privacy-policy.html");
        sPaths.put(PortalPath.MODERN_SLAVERY, "modern-slavery-act.html");
        sPaths.put(PortalPath.BETTING_RULES, "betting-rules.html");
        sPaths.put(PortalPath.TERMS_CONDITIONS, "terms-and-conditions.html");

        //Normal pages that should be opened as Web Portal
        sPaths.put(PortalPath.PLAY_RESPONSIBLY_LOGGED_IN, "uk/pages/bet-responsibly");
        // These are relative to webPortalUrl. createUrl joins them with a single "/", so the
        // configured base is expected without a trailing slash.
        sPaths.put(PortalPath.REGISTRATION, "uk/pages/register");
        sPaths.put(PortalPath.WITHDRAWAL, "uk/pages/withdraw");
        sPaths.put(PortalPath.PERSONAL_DETAILS, "uk/pages/personal-details");
        sPaths.put(PortalPath.DEPOSIT_FUNDS, "uk/pages/deposit");
        sPaths.put(PortalPath.DEPOSIT_LIMITS, "uk/pages/deposit-limits");
        sPaths.put(PortalPath.TRANSACTION_HISTORY, "uk/pages/transaction-history");
        sPaths.put(PortalPath.STAY_IN_CONTROL, "uk/pages/spending-controls");
        sPaths.put(PortalPath.ACCOUNT_COOL_OFF, "uk/pages/cool-off");
        sPaths.put(PortalPath.ACCOUNT_CLOSURE, "uk/pages/account-closure");
        sPaths.put(PortalPath.REALITY_CHECK, "uk/pages/reality-check");
        sPaths.put(PortalPath.SELF_EXCLUSION, "uk/pages/self-exclusion");
        sPaths.put(PortalPath.CASINO_HISTORY, "uk/pages/casino-history");
        sPaths.put(PortalPath.FORGOT_PASSWORD, "uk/pages/forgot-password");
    }

    //================================================================================
    // Public methods
    //================================================================================

    public static @Nullable
    boolean isWebPortalUrl(IClientContext context, String url) {
        // This is a plain substring test against the whole URL, so the scheme, host, path or query
        // may contain the base. A base that is null in the config is skipped, and the URL matches
        // if either base occurs in it.
        final String portalURL = context.getCurrentEnvironment().getSettings().getAppConfigUrl().webPortalUrl;
        final String portalStaticURL = context.getCurrentEnvironment().getSettings().getAppConfigUrl().webPortalStaticUrl;
        return (portalURL != null && url.contains(portalURL)) || (portalStaticURL != null && url.contains(portalStaticURL));
    }

    public static @Nullable
    String createUrl(IClientContext context, PortalPath path) {
        // An identifier missing from the table yields null, and the caller gets no URL at all.
        final String pagePath = sPaths.get(path);
        if (pagePath == null) {
            return null;
        }

        String url;
        if (isStaticPage(path)) {
            // For example, PRIVACY_POLICY gives "<webPortalStaticUrl>/privacy-policy.html". No
            // query is added, whether or not the user is signed in.
            url = context.getCurrentEnvironment().getSettings().getAppConfigUrl().webPortalStaticUrl + "/" + pagePath;
        } else {
            url = context.getCurrentEnvironment().getSettings().getAppConfigUrl().webPortalUrl + "/" + pagePath;
            final AuthorizationData authorizationData = context.getAuthorization().getAuthorizationData();
            // Tokens are added only for a signed-in user, giving
            // "<portalBase>/uk/pages/deposit?ltoken=..&gtoken=..". If building the URL or setting
            // the query throws, the plain URL is kept.
            if (authorizationData != null) {
                try {
                    final Map<String, List<String>> query = new HashMap<>();
                    // These are the same two gateway values that
                    // WebPortalPresenter.sendSetTokenMessage pushes to a page that is already
                    // open, so a freshly opened page and a token refresh carry the same
                    // credentials.
                    query.put("ltoken", Collections.singletonList(authorizationData.getGatewayData().getPlatformToken()));
                    query.put("gtoken", Collections.singletonList(authorizationData.getGatewayData().getSessionId()));
                    url = UrlUtils.setQuery(new URL(url), query).toString();
                } catch (Exception e) {
                    // If query not set - just use regular URL
                }
            }
        }

        return url;
    }

    public static PortalPath getPortalPath(IClientContext context, @Nullable String url) {
        // The result is null when the URL cannot be parsed into a URI or does not contain either
        // portal base.
        final URI uri = UrlUtils.createURI(url);
        if (uri == null || !isWebPortalUrl(context, url)) {
            return null;
        }

        // The URI path only has to contain a mapped page path, not equal it; the longest such page path wins.
        Map.Entry<PortalPath, String> entry = null;
        for (Map.Entry<PortalPath, String> candidate : sPaths.entrySet()) {
            // For example, a path "/uk/pages/deposit-limits" contains both "uk/pages/deposit" and
            // "uk/pages/deposit-limits". The longer one wins, giving DEPOSIT_LIMITS whatever order
            // the map iterates in.
            if (uri.getPath().contains(candidate.getValue()) && (entry == null || candidate.getValue().length() > entry.getValue().length())) {
                entry = candidate;
            }
        }
        return entry != null ? entry.getKey() : null;
    }

    /**
     * This decides which base URL createUrl uses and whether tokens are added. WebPortalPresenter
     * also uses it to decide whether the title follows the loaded page.
     */
    public static boolean isStaticPage(PortalPath path) {
        switch (path) {
            case PLAY_RESPONSIBLY:
            case BONUS_RULES:
            case COOKIE_POLICY:
            case PRIVACY_POLICY:
            case MODERN_SLAVERY:
            case BETTING_RULES:
            case TERMS_CONDITIONS:
                return true;
            default:
                return false;
        }
    }
}
