/*
 * Builds SbTech portal URLs for PortalPath values and maps portal URLs back to a PortalPath. A
 * static table holds each path's page suffix. Outgoing URLs are portal base URL, language path,
 * build prefix and suffix, followed by fixed and caller query parameters. Reverse lookup accepts
 * only hosts containing the portal host, then matches a suffix inside the URL path.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.UrlUtils;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class SbTechPortal {

    /**
     * Fixed once in the static block and only read afterwards. Paths missing from it get no portal
     * URL.
     */
    private static final Map<PortalPath, String> sPaths = new ConcurrentHashMap<>();

    static {
        sPaths.put(PortalPath.REGISTRATION, "-register");
        sPaths.put(PortalPath.CASINO, "-casino");
        sPaths.put(PortalPath.LIVE_CASINO, "-live-casino");
        sPaths.put(PortalPath.PROMOTIONS, "-promotions");
        sPaths.put(PortalPath.WITHDRAWAL, "-banking");
        sPaths.put(PortalPath.PERSONAL_DETAILS, "-personal-details");
        sPaths.put(PortalPath.UPLOAD_DOCUMENTS, "-documents-upload");
        sPaths.put(PortalPath.DEPOSIT_FUNDS, "-banking");
        sPaths.put(PortalPath.DEPOSIT_LIMITS, "-limitation");
        sPaths.put(PortalPath.TRANSACTION_HISTORY, "-transaction-history");
        sPaths.put(PortalPath.BONUS_HISTORY, "-bonus-info");
        sPaths.put(PortalPath.STAY_IN_CONTROL, "-stay-in-control");
        sPaths.put(PortalPath.ACCOUNT_COOL_OFF, "-time-out-facility");
        sPaths.put(PortalPath.ACCOUNT_CLOSURE, "-account-closure");
        sPaths.put(PortalPath.REALITY_CHECK, "-reality-check");
        sPaths.put(PortalPath.SELF_EXCLUSION, "-self-exclusion");
        sPaths.put(PortalPath.PLAY_RESPONSIBLY, "-responsible-gaming-nl");
        sPaths.put(PortalPath.PLAY_RESPONSIBLY_LOGGED_IN, "-responsible-gaming-nl");

        sPaths.put(PortalPath.TERMS_CONDITIONS, "-terms-and-conditions");
        sPaths.put(PortalPath.PRIVACY_POLICY, "-privacy-policy");
        sPaths.put(PortalPath.COOKIE_POLICY, "-cookie-policy");
        sPaths.put(PortalPath.BONUS_RULES, "-bonus-rules");
        sPaths.put(PortalPath.BETTING_RULES, "-betting-rules");
        sPaths.put(PortalPath.FORGOT_PASSWORD, "-forgot-password");
        sPaths.put(PortalPath.MODERN_SLAVERY, "-modern-slavery-policy");

        sPaths.put(PortalPath.BETTING_HISTORY, "-mybets");

        sPaths.put(PortalPath.CASINO_HISTORY, "-casino-history/");

        sPaths.put(PortalPath.SLIDER_HELP_BJ, "-bj-casino-help/");
        sPaths.put(PortalPath.SLIDER_HELP_EUROROULETTE, "-roulette-casino-help/");
    }

    /**
     * Fixed transaction parameters for the banking page, which WITHDRAWAL and DEPOSIT_FUNDS share:
     * tranType 1 for withdrawal and 0 for deposit.
     */
    private static String getParams(PortalPath path) {
        switch (path) {
            case WITHDRAWAL:
                return "prodID=0&tranType=1";
            case DEPOSIT_FUNDS:
                return "prodID=0&tranType=0";
            default:
                return "";
        }
    }

    /**
     * Returns "" for paths with no suffix. Otherwise, DEPOSIT_FUNDS for example gives base URL,
     * language path, build prefix and "-banking", followed by "prodID=0&tranType=0" merged with
     * queryParams.
     */
    public static String createUrl(IClientContext client, PortalPath path, Map<String, String> queryParams) {
        return Strings.isNullOrEmpty(getPath(path))
                ? ""
                : getBaseUrl(client, sPaths.get(path)) + UrlUtils.mergeQueryStrings(getParams(path), queryParams);
    }

    /**
     * Returns null when url is null or has no host, when the host does not contain the portal
     * host, or when no suffix occurs in the path. Otherwise it returns the key of the entry
     * findItem picks.
     */
    public static PortalPath getPortalPath(IClientContext client, @Nullable String url) {
        URI uri = createURI(client, url);
        URI sbTechBaseUri = URI.create(client.getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl);
        PortalPath portalPath = null;
        if (uri != null && uri.getHost() != null && uri.getHost().contains(sbTechBaseUri.getHost())) {
            Map.Entry<PortalPath, String> pathEntry = CollectionUtils.findItem(sPaths.entrySet(), entry -> uri.getPath().contains(entry.getValue()));
            if (pathEntry != null) {
                portalPath = pathEntry.getKey();
            }
        }
        return portalPath;
    }

    private static String getBaseUrl(IClientContext client, String path) {
        return client.getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl +
                CoreConfig.getInstance().getConfig().getPortalConfig().getSbTechLangPath() +
                client.getBuildInfo().mPortalPathPrefix + path;
    }

    private static String getPath(PortalPath path) {
        String result = sPaths.get(path);
        return result == null ? "" : result;
    }

    @Nullable
    private static URI createURI(IClientContext client, @Nullable String url) {
        if (url == null) {
            return null;
        }
        // URLs may carry a {SBTECH_BASE_URL} placeholder, which is swapped for the environment's
        // portal base URL before parsing.
        String urlWithBaseUrl = url.replace("{SBTECH_BASE_URL}", client.getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl);
        return UrlUtils.createURI(urlWithBaseUrl);
    }
}
