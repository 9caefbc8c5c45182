/*
 * Shows a stream inside a bundled HTML container. loadContent stores the URL, reads the container
 * template from assets, puts the URL in place of the placeholder and loads the result against a
 * file base URL, drawing a spinner until the page finishes. Measuring can force a fixed
 * width-to-height ratio chosen by setContentAlignment. While attached, the view listens to app
 * navigation, so leaving a no-connection page reloads the stored URL. Window visibility changes
 * pause or resume it through the web view manager, and stopContent hides it and loads a blank
 * page.
 */
package velnedex.corp.sportsbook.client.ui.view.event_widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.BaseWebView;
import velnedex.corp.sportsbook.core.SportsbookCore;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.io.IOException;
import java.io.InputStream;

public class WebContentWidget extends BaseWebView implements ISportsbookNavigation.Listener {

    /**
     * Alignment modes read by correctWebContainerDimensions; ALIGN_NONE keeps the measured size.
     */
    public static final int ALIGN_NONE = 0x0;
    public static final int ALIGN_WIDTH = 0x1;
    public static final int ALIGN_HEIGHT = 0x2;
    public static final String BASE_WIDGET_URL = "file:///android_asset/widgets/rmg_web_stream_container.html";
    public static final float WIDGET_SCALE_FACTOR = 1.2455f;
    /**
     * Width-to-height ratio forced by ALIGN_WIDTH and ALIGN_HEIGHT.
     */
    public static final float WIDGET_SCALE_FACTOR_ALIGN = 1.3698f;
    /**
     * Marker in the template that showContent replaces with the stream URL; every occurrence is
     * replaced.
     */
    public static final String STREAM_URL_PLACEHOLDER = "{stream_url_placeholder}";

    /**
     * URL from the last loadContent call, reused by reloadContent and onFinishInflate.
     */
    private String url;
    /**
     * True from showContent until onPageFinished; while set, onDraw draws only the spinner.
     */
    private boolean isLoading;
    /**
     * Cached template text: empty means not read yet and null means the last read failed, and
     * showContent retries the read in either case.
     */
    protected String widgetHtmlString = "";
    public static final String WIDGET_PATH_TEMPLATE = "widgets/rmg_web_stream_container.html";

    private int alignment = ALIGN_NONE;

    public WebContentWidget(Context context) {
        super(context);
    }

    public WebContentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebContentWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClientWithSpinner(this) {

            @Override
            public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
                //no need to show any errors in case of widgets displaying
            }

            @Override
            public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
                //no need to show any errors in case of widgets displaying
            }

            // Clears the loading flag and forces a redraw, so onDraw switches from the spinner to
            // the page.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isLoading = false;
                WebContentWidget.this.invalidate();
            }
        };
    }

    @Override
    protected void obtainStyledAttributes(final Context context, final AttributeSet attrs) {
        // Reuses the SportRadarWebWidget attributes for spinner colour and size, falling back to
        // the defaults when unset; the array is recycled once read.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SportRadarWebWidget);
        defaultSpinnerColor = ContextCompat.getColor(context, R.color.sb_colour11);
        spinnerColor = typedArray.getColor(R.styleable.SportRadarWebWidget_spinnerColor, defaultSpinnerColor);
        spinnerSize = typedArray.getDimensionPixelSize(R.styleable.SportRadarWebWidget_spinnerSize, defaultSpinnerSize);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED;
        // super is not called, so correctWebContainerDimensions must set the measured size on
        // every path, which it does.
        final int measuredWidth = getDefaultSize(0, widthMeasureSpec);
        final int measuredHeight = getDefaultSize(0, heightMeasureSpec);
        correctWebContainerDimensions(measuredWidth, measuredHeight);
    }

    public void correctWebContainerDimensions(int measuredWidth, int measuredHeight) {
        // The ratio is forced only when both sides are positive. For 1000x500, ALIGN_WIDTH gives
        // width (int)(500*1.3698)=684 and ALIGN_HEIGHT gives height (int)(1000/1.3698)=730.
        // Unknown alignment values keep the measured size.
        if (measuredWidth > 0 && measuredHeight > 0) {
            int correctedWidth = measuredWidth;
            int correctedHeight = measuredHeight;
            switch (alignment) {
                case ALIGN_NONE:
                    break;
                case ALIGN_WIDTH:
                    correctedWidth = (int) (measuredHeight * WIDGET_SCALE_FACTOR_ALIGN);
                    break;
                case ALIGN_HEIGHT:
                    correctedHeight = (int) (measuredWidth / WIDGET_SCALE_FACTOR_ALIGN);
                    break;
            }
            setMeasuredDimension(correctedWidth, correctedHeight);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    private boolean updateWidgetHtmlString() {
        // Reads the whole template into one string in the platform default charset; the stream is
        // closed by try-with-resources, and an IOException leaves the cache null and returns
        // false.
        try (InputStream inputstream = getResources().getAssets().open(WIDGET_PATH_TEMPLATE)) {
            int size = inputstream.available();
            byte[] buffer = new byte[size];
            inputstream.read(buffer);
            widgetHtmlString = new String(buffer);
        } catch (final IOException e) {
            widgetHtmlString = null;
            e.printStackTrace();
        }
        return widgetHtmlString != null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Shows content only if a URL was already stored when inflation finished.
        if(url != null){
            showContent(url);
        }
    }

    @Override
    protected void initWebView() {
        super.initWebView();
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While loading, the page itself is not drawn, only the spinner.
        if (isLoading) {
            drawSpinner(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Loads the URL directly, without the HTML template.
     */
    protected void showContentByUrl(String url) {
        loadUrl(url);
        setVisibility(View.VISIBLE);
    }

    protected void showContent(String url) {
        if (Strings.isNullOrEmpty(widgetHtmlString)) {
            if(!updateWidgetHtmlString()){
                return;
            }
        }
        // The local copy gets the URL; the cached template keeps its placeholder so later calls
        // can substitute again.
        String widgetHtmlString = this.widgetHtmlString.replace(STREAM_URL_PLACEHOLDER, url);
        isLoading = true;
        // The file base URL lets the page resolve relative asset paths, and the same URL is given
        // as the history URL.
        loadDataWithBaseURL(BASE_WIDGET_URL, widgetHtmlString, "text/html", "UTF-8", BASE_WIDGET_URL);
        setVisibility(View.VISIBLE);
    }

    public void reloadContent(){
        // Without a stored URL, a reload clears the view instead.
        if(url != null){
            showContent(url);
        } else {
            stopContent();
        }
    }

    protected void hideContent() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any state other than VISIBLE, including INVISIBLE and GONE, pauses the view.
        if (visibility == View.VISIBLE) {
            mWebViewManager.onWebViewResumed(this);
        } else {
            mWebViewManager.onWebViewPaused(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal in onDetachedFromWindow so navigation stops notifying the view once
        // it leaves the window; skipped when no navigation exists.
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
        // Leaving the no-connection page is taken as a sign the connection is back, so content is
        // reloaded, or cleared if no URL is stored.
        if (page.getType() == PageType.NO_INTERNET_CONNECTION) {
            reloadContent();
        }
    }

    public void stopContent() {
        hideContent();
        // Stops any load in progress, then replaces the page with a blank one so the earlier
        // content is dropped.
        stopLoading();
        this.loadUrl("about:blank");
    }

    public void loadContent(String url) {
        this.url = url;
        // The template is read again on each load, not only when the cache is empty.
        updateWidgetHtmlString();
        showContent(url);
    }

    /**
     * Takes effect on the next measure pass; no relayout is requested here.
     */
    public void setContentAlignment(int alignment){
        this.alignment = alignment;
    }
}
