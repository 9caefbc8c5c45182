/*
 * Base presenter for an in-app browser screen. When a view is bound, it loads the URL passed as
 * the "url" argument, or about:blank, and the view then reports loading events through
 * onStartLoadURL, onOverrideURL, onFinishLoadURL and the error callbacks. Each finished page is
 * pushed onto mVisitedHistory, which drives isLoaded, canGoBack and goBack. Before a navigation is
 * allowed, onOverrideURL runs the URL through portal redirects, configured redirect handling, deep
 * links and a host whitelist; the helpers for that are public static. Subclasses change behaviour
 * by overriding createUrl, updateTitle, getDataHeaders and the other protected hooks.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.TrackPerformanceData;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.navigation.DeepLink;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.IConnectivityManager;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.util.CollectionUtils;
import velnedex.corp.sportsbook.core.util.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class WebPresenter<V extends IBrowserView> extends BasePresenter<V> implements WebPageNotFoundPresenter.Listener, IConnectivityManager.RequestConnectionListener {

    /**
     * A placeholder that createURI replaces with the configured portal base URL before parsing, so
     * links can be written without a fixed host.
     */
    public static final String SBTECH_BASE_URL = "{SBTECH_BASE_URL}";
    public static String HIDE_HEADER_KEY = "hide_header";

    public static final int HTTP_ERROR_CODE_PAGE_NOT_FOUND = 404;

    public static final int HTTP_ERROR_CODE_UNDEFINED = -1;

    public static final String BLANK_PAGE_URL = "about:blank";
    /**
     * This is the URI most recently passed to the view by loadUrl. onReceiveHttpError reacts only
     * to errors for this exact URL, not for pages reached afterwards.
     */
    URI mInitialURI;

    /**
     * A URL is pushed on each finished load unless it equals the current top. An empty stack means
     * nothing has finished loading yet, and a size above one means there is somewhere to go back
     * to.
     */
    Stack<String> mVisitedHistory = new Stack<>();

    public WebPresenter(IClientContext context) {
        super(context);
    }

    @Override
    protected void onViewBound(@Nonnull final V view) {
        // The start time is marked before super.onViewBound, so the HANDLE phase measured up to
        // onFinishLoadURL includes the base binding work.
        getTrackPerformanceData().markStartTime(TrackPerformanceData.Phase.HANDLE);
        super.onViewBound(view);
        if (view.getBoolArgument(HIDE_HEADER_KEY, false)) {
            view.setHeaderVisibility(false);
        }

        setBackButtonVisibility(view, canGoBack());
        // The listener is registered only while a view is bound and is removed again in
        // onViewUnbound, so onRequestConnectionObtained can always reach a view unless one is
        // unbound concurrently.
        mClientContext.getConnectivityManager().addRequestConnectionListener(this);
        tryLoadInitialUrl(view);
    }

    protected void setBackButtonVisibility(@Nonnull V view, boolean value) {
        view.setBackButtonVisibility(value);
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        mClientContext.getConnectivityManager().removeRequestConnectionListener(this);
    }

    protected void tryLoadInitialUrl(@Nonnull V view) {
        // A rebound view skips loading once any page has finished. A view bound while the first
        // load is still unfinished loads again.
        if (!isLoaded()) {
            loadUrl(view);
        }
    }

    @Override
    public void onRequestConnectionObtained() {
        final V view = view();
        if (view != null) {
            // Unlike tryLoadInitialUrl, this reloads the initial URL even when pages have already
            // loaded.
            loadUrl(view);
        }
    }

    protected boolean requireOpenExternalBrowser(V view, String url) {
        view.getNavigation().openExternalBrowser(url);
        // Returning true tells handleOverrideUrlLoading that the URL was handled, so the in-app
        // browser does not load it.
        return true;
    }

    protected void updateTitle(@Nonnull V view, @Nonnull String url) {
        String title = view.getPageTitle();
        // A page title that is empty or looks like a bare URL is replaced by the subclass
        // fallback. The default fallback is "", which is not null, so tracking still fires, with
        // an empty title.
        if (Strings.isNullOrEmpty(title) || title.startsWith("http://") || title.startsWith("https://")) {
            title = provideHardCodedPageTitleFor(url);
        }
        if (title != null) {
            TrackDispatcher.IMPL.onWebBrowserOpened(title);
        }
        view.setTitle(title);
    }

    public boolean isLoaded() {
        return !mVisitedHistory.isEmpty();
    }

    public void loadUrl(@Nonnull V view) {
        URI uri = createUrl(view);
        if (uri == null) {
            // A missing or unparseable "url" argument leads to a blank page instead of no load.
            // The blank URI also becomes mInitialURI.
            uri = URI.create(BLANK_PAGE_URL);
        }
        mInitialURI = uri;
        view.goTo(uri, getDataHeaders());
    }

    @Nullable
    protected URI createUrl(@Nonnull final V view) {
        final String url = view.getArgument("url");
        try {
            if (url != null) {
                return new URI(url);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    URI appendQuery(URI url, Map<String, String> args) {
        String oldQuery = url.getRawQuery();
        StringBuilder queryBuilder = new StringBuilder();
        for (String key : args.keySet()) {
            if (queryBuilder.length() > 0) {
                queryBuilder.append("&");
            }
            queryBuilder.append(key).append("=").append(encodeQueryValue(args.get(key)));
        }
        // insert(0, "&") is applied only when an old query exists, so the first new parameter is
        // joined by "&" after it and by nothing otherwise.
        String newQuery = oldQuery == null ? queryBuilder.toString() : oldQuery + queryBuilder.insert(0, "&").toString();
        try {
            final String base = new URI(url.getScheme(), url.getAuthority(), url.getPath(), null, null).toString();
            final String fragment = url.getRawFragment();
            return new URI(base + "?" + newQuery + (fragment == null ? "" : "#" + fragment));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    private static String encodeQueryValue(String value) {
        try {
            // URLEncoder gives form encoding, which turns a space into "+". Replacing that with
            // "%20" gives path-style spaces, while a literal "+" is already encoded as "%2B" and
            // is unaffected. A null value is encoded as the text "null" by String.valueOf.
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void onStartLoadURL(@Nonnull V view, @Nonnull String url) {
        updateTitle(view, url);
        view.showProgress();
    }

    public boolean onOverrideURL(@Nonnull V view, @Nonnull String url) {
        // Returning true stops the view from loading the URL. Portal redirects are checked first,
        // so they take precedence over deep links and the whitelist.
        if (checkPortalRedirects(view, url)) {
            return true;
        }
        if (handleOverrideUrlLoading(mClientContext, view.getNavigation(), url,
                uri -> {
                    // The screen closes for any deep link except contact-us, unless it is the
                    // terms-and-conditions page, and for portal deep links only when the host is
                    // FAQ. Returning false here has no effect, because checkDeepLinkUrlLoading
                    // ignores the predicate's result.
                    final boolean exit = !DeepLink.CONTACT_US.mValue.equalsIgnoreCase(uri.getHost())
                            && view.getType() != PageType.TERMS_AND_CONDITIONS
                            && (DeepLink.FAQ.mValue.equalsIgnoreCase(uri.getHost()) || !DeepLink.isPortalDeepLinkByHost(uri.getHost()));
                    if (exit) {
                        view.exit();
                    }
                    return false;
                }, uri -> requireOpenExternalBrowser(view, url))) {
            return true;
        }

        updateTitle(view, url);
        return false;
    }

    protected boolean checkPortalRedirects(V view, String url) {
        URI uri = createURI(mClientContext, url);
        // A URL that cannot be parsed is reported as handled, so the view never loads it.
        if (uri == null) {
            return true;
        }

        String host = uri.getHost();
        String path = uri.getPath();

        if (CoreConfig.getInstance().getConfig().getPortalConfig().isPortalUrl(mClientContext, host)) {
            // Slashes are removed before comparing, so "/a/b/" is checked as "ab" against the end
            // of the home redirect pattern. A match closes the hidden betting-history view or
            // opens the lobby instead of loading the page.
            if (path != null && path.replaceAll("/", "").endsWith(CoreConfig.getInstance().getConfig().getPortalConfig().getPortalHomeRedirectPattern())) {
                if (view.getType() == PageType.PORTAL_BETTING_HISTORY_HIDDEN) {
                    view.getNavigation().tryRemoveHiddenBettingHistory();
                    return true;
                }
                // The lobby is opened only while the browser is resumed, but the URL is consumed
                // either way.
                if (view.isBrowserResumed()) {
                    runViewUIAction(view1 -> view1.getNavigation().openLobby());
                }
                return true;
            } else if ("/history".equalsIgnoreCase(path) || "/history/".equalsIgnoreCase(path)) {
                view.postUIThread(() -> view.getNavigation().openDashboard());
                return true;
            } else {
                final String pathPrefix = mClientContext.getBuildInfo().mPortalPathPrefix;
                // With prefix p from the build info, this matches "/p-casino-history" with or
                // without a trailing slash, ignoring case.
                if (("/" + pathPrefix + "-casino-history").equalsIgnoreCase(path) || ("/" + pathPrefix + "-casino-history/").equalsIgnoreCase(path)) {
                    view.postUIThread(() -> view.getNavigation().openCasinoHistory());
                    return true;
                }
            }
        }
        return false;
    }

    public void onLoadResource(String url) {
    }

    public void onReceiveError(String url, int errorCode) {
    }

    public void onReceiveHttpError(String url, int errorCode) {
        // Only the page loaded by loadUrl is checked, case-insensitively. Sub-resources and later
        // pages with HTTP errors are ignored, and only code 404 opens the not-found dialog.
        if (url.equalsIgnoreCase(mInitialURI.toString())) {
            if (errorCode == HTTP_ERROR_CODE_PAGE_NOT_FOUND) {
                runViewLockedAction("PortalPresenter.openWebPageNotFoundDialog", ISportsbookView.ACTION_PRIORITY_NAVIGATION, view -> {
                    view.stopLoad();
                    view.getNavigation().openWebPageNotFoundDialog(WebPresenter.this);
                });
            }
        }
    }

    public void onFinishLoadURL(@Nonnull V view, @Nonnull String url) {
        updateTitle(view, url);
        view.hideProgress();
        // The page is saved before the back button is updated, so the button state includes this
        // page.
        onSaveLoadedPageToHistory(url);
        setBackButtonVisibility(view, canGoBack());
        getTrackPerformanceData().markFinishTime(TrackPerformanceData.Phase.HANDLE);
    }

    protected void onSaveLoadedPageToHistory(@Nonnull String url) {
        // Reloading the same URL does not grow the stack. For example, [A, B] finishing B again
        // stays [A, B].
        if (mVisitedHistory.isEmpty() || !mVisitedHistory.peek().equals(url)) {
            mVisitedHistory.push(url);
        }
    }

    public void onSSLErrorMessageDialogCancelClicked(@Nonnull V view) {
        performGoBack();
    }

    public void onUploadImageChoose() {
    }

    //======================================================================================================================
    // Public calls
    //======================================================================================================================

    public Map<String, String> getDataHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public void performGoBack() {
        runViewAction(this::goBack);
    }

    @Override
    public void reloadCurrentPage() {
        runViewAction(IBrowserView::reload);
    }

    @Override
    public void close() {
        runViewAction(ISportsbookView::exit);
    }

    @Override
    public boolean canGoBack() {
        // The current page is the top entry, so at least two entries are needed to have a previous
        // page.
        return mVisitedHistory.size() > 1;
    }

    public boolean goBack(IBrowserView view) {
        if (canGoBack()) {
            // For example, [A, B, C] pops C and loads B. When B finishes,
            // onSaveLoadedPageToHistory sees B on top and does not push it again, leaving [A, B].
            mVisitedHistory.pop();
            view.goTo(URI.create(mVisitedHistory.peek()), getDataHeaders());
            return true;
        }
        return false;
    }

    public static boolean handleOverrideUrlLoading(final IClientContext context, final ISportsbookNavigation navigation, final String url,
                                                   final CollectionUtils.Predicate<URI> handleDeeplink,
                                                   final CollectionUtils.Predicate<URI> openExternalBrowser) {
        // A URL that cannot be parsed is reported as handled, so the browser does not load it.
        URI uri = createURI(context, url);
        if (uri == null) {
            return true;
        }

        // The checks run in a fixed order: configured portal redirects, then deep links, then the
        // whitelist. Only a URL that passes all of them returns false and is loaded in place.
        if (CoreConfig.getInstance().getConfig().getPortalConfig().handleRedirect(url, context, navigation)) {
            return true;
        }

        if (checkDeepLinkUrlLoading(navigation, uri, handleDeeplink)) {
            return true;
        }

        if (!allowToOpenInInternalBrowser(context, uri)) {
            // For a host outside the portal and the whitelist, the result is whatever the
            // external-browser callback returns.
            return openExternalBrowser.test(uri);
        }

        return false;
    }

    @Nullable
    public static URI createURI(IClientContext context, String url) {
        // The placeholder is replaced before parsing; a URL without it is parsed as given.
        url = url.replace(SBTECH_BASE_URL, context.getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl);
        return UrlUtils.createURI(url);
    }

    public static boolean allowToOpenInInternalBrowser(final IClientContext context, final URI uri) {
        // A URL is allowed in the in-app browser if its host is a portal host or matches an entry
        // of the in-app whitelist through isHostOrSubdomainOf. The match goes through
        // CollectionUtils.doIfFoundOnce with a no-op action, whose boolean result decides. A URI
        // without a host is never allowed.
        final List<String> whiteList = context.getAppConfigManager().getAppConfig().features.deeplinkSection.inAppWhiteList;
        final String host = uri.getHost();
        return (host != null && CoreConfig.getInstance().getConfig().getPortalConfig().isPortalUrl(context, uri.getHost()))
                || (host != null && CollectionUtils.doIfFoundOnce(whiteList, element -> isHostOrSubdomainOf(host, element), element -> {}));
    }

    private static boolean isHostOrSubdomainOf(String host, String domain) {
        if (domain == null || domain.isEmpty()) {
            return false;
        }
        final String h = host.toLowerCase(Locale.ROOT);
        final String d = domain.toLowerCase(Locale.ROOT);
        // An exact match or a subdomain counts. With domain "example.com", host "m.example.com"
        // matches because it ends with ".example.com", but "badexample.com" does not. A domain
        // given as ".example.com" matches only subdomains, not "example.com" itself.
        return h.equals(d) || h.endsWith(d.startsWith(".") ? d : "." + d);
    }

    public static boolean allowToOpenInInternalAuthBrowser(final IClientContext context, final URI uri) {
        final AppConfig appConfig = context.getAppConfigManager().getAppConfig();
        // Without a loaded app config, no host is allowed for the auth browser.
        if (appConfig != null) {
            final List<String> whiteList = appConfig.features.deeplinkSection.inAppAuthWhiteList;
            final String host = uri.getHost();
            return (host != null && CollectionUtils.doIfFoundOnce(whiteList, element -> isHostOrSubdomainOf(host, element), element -> {}));
        }
        return false;
    }

    public static boolean checkDeepLinkUrlLoading(final ISportsbookNavigation navigation, URI url, CollectionUtils.Predicate<URI> onDeepLinkFound) {
        return navigation.detectDeepLinkFromUri(url, (uri, bundle) -> {
            if (uri != null) {
                if (navigation.tryRunDeeplink(uri, bundle)) {
                    // The predicate's own result is ignored. Once tryRunDeeplink succeeds, the URL
                    // counts as handled.
                    onDeepLinkFound.test(uri);
                    return true;
                }
            }
            return false;
        });
    }

    protected String provideHardCodedPageTitleFor(String url) {
        // This is the default fallback used by updateTitle. Subclasses return a fixed title for
        // URLs whose pages have no usable title.
        return "";
    }
}
