/*
 * Plays a virtual-sport video widget in a WebView. The page URL is chosen from a section's
 * provider, section type and sub-sport. loadVirtualSportContent stores the section and calls
 * showContent, which sets isLoading and loads the URL. onDraw draws only the spinner until
 * onPageFinished clears isLoading and forces a redraw. While the view is attached to a window it
 * listens to app navigation, and it reloads when the no-internet page is left. stopVisualization
 * hides the view and blanks the page.
 */
package velnedex.corp.sportsbook.client.ui.view.virtuals;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.BaseWebView;
import velnedex.corp.sportsbook.core.SportsbookCore;
import velnedex.corp.sportsbook.core.bet_browser.sports.VirtualSportsOverview;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

public class VirtualSportWebWidget extends BaseWebView implements ISportsbookNavigation.Listener {

    public static final String VIRTUAL_SPORT_FOOTBALL_WIDGET_URL = "https://vcdata-l1.inseincvirtuals.com/inggWebViewer/?cust=ingg&ch=Football";
    public static final String VIRTUAL_SPORT_BR_FOOTBALL_WIDGET_URL = "https://cdn.sportsbook.example/games/br-virtuals_prod.html?sportType=vflm.widget-mobile";
    public static final String VIRTUAL_SPORT_BR_BASKETBALL_WIDGET_URL  = "https://cdn.sportsbook.example/games/br-virtuals_prod.html?sportType=vbl.widget-mobile";
    public static final String VIRTUAL_SPORT_HORSE_RACING_WIDGET_URL = "https://vcdata-l1.inseincvirtuals.com/inggWebViewer/?cust=ingg&ch=HorsesFlat";
    public static final String VIRTUAL_SPORT_GREYHOUNDS_WIDGET_URL = "https://vcdata-l1.inseincvirtuals.com/inggWebViewer/?cust=ingg&ch=Dogs";

    public static final float VIDEO_WIDGET_SCALE_FACTOR_INS = 1.777F;
    public static final float VIDEO_WIDGET_SCALE_FACTOR_BR = 0.94F;

    public interface SportRadarErrorListener {
        void onReceivedHttpError();
    }

    public static final int VIDEO_WIDGET_DEFAULT_HEIGHT = 235;

    /**
     * While this is true, onDraw draws the spinner instead of the page. It is set in showContent
     * and cleared only in onPageFinished.
     */
    private boolean isLoading;
    private SportRadarErrorListener sportRadarErrorListener;
    /**
     * The last section given to loadVirtualSportContent. onFinishInflate and reloadContent reuse
     * it, and a null value makes reloadContent stop the widget.
     */
    private VirtualSportsOverview.Section mType;

    public VirtualSportWebWidget(Context context) {
        super(context);
    }

    public VirtualSportWebWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VirtualSportWebWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new BaseWebView.WebViewClientWithSpinner(this) {
            // Both error callbacks are empty and do not call super, so the base client's error
            // handling is skipped and loading errors do not clear isLoading.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                // The redraw is needed so onDraw runs again and switches from the spinner to the
                // page once isLoading is false.
                invalidate();
            }
        };
    }

    /**
     * For example, BET_RADAR with H2H and sub-sport "VIRTUAL_BASKETBALL" gives the basketball URL.
     * Any provider other than the two checked here gives the football URL.
     */
    private String getVideoUrlByType(VirtualSportsOverview.Section type) {
        if (type.getProvider() == VirtualSportsOverview.Provider.INSPIRED) {
            switch (type.getSectionType()) {
                case GREYHOUNDS:
                    return VIRTUAL_SPORT_GREYHOUNDS_WIDGET_URL;
                case HORSE_RACING:
                    return VIRTUAL_SPORT_HORSE_RACING_WIDGET_URL;
                default:
                    return VIRTUAL_SPORT_FOOTBALL_WIDGET_URL;
            }
        } else if (type.getProvider() == VirtualSportsOverview.Provider.BET_RADAR) {
            switch (type.getSectionType()) {
                case H2H: {
                    // If neither sub-sport matches, this case has no return and falls through to
                    // the shared default below.
                    String subSportId = type.getSubSportId();
                    if ("VIRTUAL_FOOTBALL".equals(subSportId)) {
                        return VIRTUAL_SPORT_BR_FOOTBALL_WIDGET_URL;
                    } else if ("VIRTUAL_BASKETBALL".equals(subSportId)) {
                        return VIRTUAL_SPORT_BR_BASKETBALL_WIDGET_URL;
                    }
                }

                case GREYHOUNDS: // falling-through
                case HORSE_RACING: // fall-through
                default:
                    return VIRTUAL_SPORT_FOOTBALL_WIDGET_URL;

            }
        } else {
            return VIRTUAL_SPORT_FOOTBALL_WIDGET_URL;
        }
    }

    @Override
    protected void obtainStyledAttributes(Context context, AttributeSet attrs) {
        // This reads spinner colour and size from the SportRadarWebWidget styleable and falls back
        // to the primary colour and defaultSpinnerSize. The TypedArray is recycled once both
        // values are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SportRadarWebWidget);
        defaultSpinnerColor = ContextCompat.getColor(context, R.color.sb_colour_primary);
        spinnerColor = a.getColor(R.styleable.SportRadarWebWidget_spinnerColor, defaultSpinnerColor);
        spinnerSize = a.getDimensionPixelSize(R.styleable.SportRadarWebWidget_spinnerSize, defaultSpinnerSize);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Content loads at inflation only if a section was already set through
        // loadVirtualSportContent.
        if (mType != null) {
            showContent(mType);
        }
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(false);
        // With no cache, each load fetches the widget from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        // This lets the widget's video start without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isLoading) {
            drawSpinner(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    protected void showContent(VirtualSportsOverview.Section mVideoContent) {
        // isLoading is set before loadUrl so that the next draw shows the spinner instead of the
        // old page.
        isLoading = true;
        loadUrl(getVideoUrlByType(mVideoContent));
        this.setVisibility(VISIBLE);
    }

    public void reloadContent() {
        if (mType != null) {
            showContent(mType);
        } else {
            // With no section ever chosen, the widget is blanked and hidden instead of showing a
            // default video.
            stopVisualization();
        }
    }

    protected void hideContent() {
        this.setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is paired with removal in onDetachedFromWindow, so the navigation
        // keeps no listener for a detached widget.
        ISportsbookNavigation navigation = SportsbookCore.getInstance().getNavigation();
        if (navigation != null) {
            navigation.addNavigationListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ISportsbookNavigation navigation = SportsbookCore.getInstance().getNavigation();
        if (navigation != null) {
            navigation.removeNavigationListener(this);
        }
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Leaving the no-connection page is taken as connectivity coming back, so the current
        // section is loaded again.
        if (page.getType() == PageType.NO_INTERNET_CONNECTION) {
            reloadContent();
        }
    }

    public void stopVisualization() {
        hideContent();
        stopLoading();
        // Loading about:blank unloads the widget page, and clearHistory then drops the earlier
        // entry.
        loadUrl("about:blank");
        clearHistory();
    }

    public void loadVirtualSportContent(VirtualSportsOverview.Section type) {
        // A call with the same section is ignored unless the view is INVISIBLE, as
        // stopVisualization leaves it. The first call always loads, because mType starts as null
        // and equals on null is false.
        if (!type.equals(mType) || getVisibility() == INVISIBLE) {
            mType = type;
            showContent(type);
        }
    }
}
