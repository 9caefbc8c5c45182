/*
 * Shows an HTML widget from the app's assets in a WebView, filled in for one match. The template
 * comes from widgets/<name>.html, named by the widgetName XML attribute or by setWidgetName.
 * showContent swaps the match id and a height in dp into its placeholders and loads the result,
 * drawing a spinner until the page finishes. When the id or the name is empty, the view is only
 * made invisible. While attached it listens to app navigation and reloads once the no-internet
 * page goes away, and window visibility pauses or resumes it through mWebViewManager.
 */
package velnedex.corp.sportsbook.client.ui.view.event_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.BaseWebView;
import velnedex.corp.sportsbook.core.SportsbookCore;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.io.IOException;
import java.io.InputStream;

public class SportRadarWebWidget
        extends BaseWebView
        implements ISportsbookNavigation.Listener {

    /**
     * Literal tokens in the template; each occurrence is replaced by plain string replacement.
     */
    public static final String MATCH_ID_PLACEHOLDER = "$matchId$";
    public static final String WIDGET_HEIGHT_PLACEHOLDER = "$height$";
    public static final String WIDGET_PATH_TEMPLATE = "widgets/%s.html";
    public static final float STATISTIC_WIDGET_VIZ_SCALE_FACTOR = 1.615f;
    public static final float STATISTIC_WIDGET_S_SCALE_FACTOR = 1.8f;
    public static final float STATISTIC_WIDGET_N_SCALE_FACTOR = 1.523f;
    /**
     * Given as both the base URL and the history URL, so relative links in the template resolve
     * against the assets widgets folder.
     */
    public static final String BASE_BET_RADAR_WIDGET_URL = "file:///android_asset/widgets/visualization_widget_n.html";

    /**
     * Cached template text. It is null after a failed read, and showContent retries the read
     * before loading.
     */
    protected String widgetHtmlString = "";
    private boolean isLoading;
    private String sportRadarId;
    private String widgetName;
    /**
     * Height in dp as text, substituted for the height placeholder; "0" until updateWidgetHeight
     * runs.
     */
    private String widgetHeight = "0";
    private VisualizationView.Listener listener;

    public SportRadarWebWidget(Context context) {
        super(context);
    }

    public SportRadarWebWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SportRadarWebWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClientWithSpinner(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Clearing the flag and invalidating makes onDraw show the page in place of the
                // spinner.
                isLoading = false;
                invalidate();
                if (listener != null) {
                    listener.onVisualizationShown();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        };
    }

    @Override
    protected void obtainStyledAttributes(Context context, AttributeSet attrs) {
        // The widgetName read here is what the first reloadContent in onFinishInflate uses;
        // recycle returns the TypedArray for reuse.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SportRadarWebWidget);
        widgetName = array.getString(R.styleable.SportRadarWebWidget_widgetName);
        defaultSpinnerColor = ContextCompat.getColor(context, R.color.sb_colour_primary);
        spinnerColor = array.getColor(R.styleable.SportRadarWebWidget_spinnerColor, defaultSpinnerColor);
        spinnerSize = array.getDimensionPixelSize(R.styleable.SportRadarWebWidget_spinnerSize, defaultSpinnerSize);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        reloadContent();
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        // The widget pages need JavaScript, and the wide viewport lets their viewport meta tag set
        // the page width.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isLoading) {
            drawSpinner(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    public void updateWidgetHeight(int width, int height, boolean isScaleNeeded) {
        // Needs layout params already set. The new height reaches the page only on the next
        // showContent. Scale is width over height capped at 1: 300x600 gives 0.5, and 800x400
        // stays at 1.
        getLayoutParams().height = height;
        widgetHeight = String.valueOf((int) UiTools.getDpForPixel(getContext(), height));
        if (isScaleNeeded) {
            float scale = (float) width / height;
            scale = Math.min(scale, 1.f);
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    public void setWidgetName(final String widgetName) {
        // Names compare ignoring case. A new name rereads the template but does not redisplay the
        // widget.
        if (this.widgetName == null || !this.widgetName.equalsIgnoreCase(widgetName)) {
            this.widgetName = widgetName;
            updateWidgetHtmlString();
        }
    }

    public void setSportRadarId(String sportRadarId) {
        // A changed id, compared ignoring case and including a change to null, reloads: it shows
        // the widget or hides it.
        if (this.sportRadarId == null || !this.sportRadarId.equalsIgnoreCase(sportRadarId)) {
            this.sportRadarId = sportRadarId;
            reloadContent();
        }
    }

    /**
     * Clears the id without reloading, so setting the same id again later counts as a change and
     * loads the page afresh.
     */
    public void clearSportRadarId() {
        this.sportRadarId = null;
    }

    private void reloadContent() {
        if (Strings.isNullOrEmpty(sportRadarId) || Strings.isNullOrEmpty(widgetName)) {
            hideContent();
        } else {
            showContent();
        }
    }

    protected void showContent() {
        // If the template cannot be read, nothing loads and visibility stays as it was.
        if (Strings.isNullOrEmpty(widgetHtmlString)) {
            if (!updateWidgetHtmlString()) {
                return;
            }
        }

        String contentString = widgetHtmlString.replace(MATCH_ID_PLACEHOLDER, sportRadarId);
        contentString = contentString.replace(WIDGET_HEIGHT_PLACEHOLDER, widgetHeight);
        // Set before loading so onDraw shows the spinner until onPageFinished clears it.
        isLoading = true;
        loadDataWithBaseURL(BASE_BET_RADAR_WIDGET_URL,
                contentString, "text/html", "UTF-8",
                BASE_BET_RADAR_WIDGET_URL);
        setVisibility(VISIBLE);
    }

    protected void hideContent() {
        setVisibility(INVISIBLE);
    }

    private boolean updateWidgetHtmlString() {
        try {
            if (widgetName == null) {
                widgetHtmlString = null;
            } else {
                try (InputStream is = getResources().getAssets().open(getWidgetPath())) {
                    // Reads the asset into a buffer sized by available() and decodes it with the
                    // platform default charset.
                    byte[] buffer = new byte[is.available()];
                    //noinspection ResultOfMethodCallIgnored
                    is.read(buffer);
                    widgetHtmlString = new String(buffer);
                }
            }
        } catch (IOException e) {
            widgetHtmlString = null;
            e.printStackTrace();
        }
        return widgetHtmlString != null;
    }

    private String getWidgetPath() {
        // For example, the name "scoreboard" gives "widgets/scoreboard.html".
        return String.format(WIDGET_PATH_TEMPLATE, widgetName);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            mWebViewManager.onWebViewResumed(this);
        } else {
            mWebViewManager.onWebViewPaused(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ISportsbookNavigation sportsbookNavigation = SportsbookCore.getInstance().getNavigation();
        if (sportsbookNavigation != null) {
            sportsbookNavigation.addNavigationListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ISportsbookNavigation sportsbookNavigation = SportsbookCore.getInstance().getNavigation();
        if (sportsbookNavigation != null) {
            sportsbookNavigation.removeNavigationListener(this);
        }
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {

    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Coming back from the no-internet page redisplays the widget with the current id and
        // name.
        if (page.getType() == PageType.NO_INTERNET_CONNECTION) {
            reloadContent();
        }
    }

    public void stopVisualization() {
        // Clearing the id hides the view, and loading about:blank then replaces the running widget
        // page.
        sportRadarId = null;
        reloadContent();

        stopLoading();
        loadUrl("about:blank");
    }

    public void setListener(VisualizationView.Listener listener) {
        this.listener = listener;
    }
}
