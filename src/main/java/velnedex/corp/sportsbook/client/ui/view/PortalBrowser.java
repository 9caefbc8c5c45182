/*
 * Configures a Browser-derived WebView for portal pages with its own background color and ignores
 * touches while another window covers the view. It also turns on caching, JavaScript, DOM storage
 * and multiple windows, disables zoom and fits pages to the screen.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

public class PortalBrowser extends Browser {

    public PortalBrowser(Context context) {
        super(context);
    }

    public PortalBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PortalBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PortalBrowser(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // The base setup runs first so the settings below are applied after it.
        super.init(context, attrs, defStyle);

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.portal_web_view_bkg_color));

        setFilterTouchesWhenObscured(true);

        getSettings().setAppCacheEnabled(true);
        // The application cache lives under the app's cache directory; LOAD_DEFAULT uses cached
        // resources while valid and the network otherwise.
        getSettings().setAppCachePath(getContext().getCacheDir().getPath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setJavaScriptEnabled(true);

        getSettings().setSupportZoom(false);
        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportMultipleWindows(true);
        getSettings().setDomStorageEnabled(true);

        // Pages are laid out at their viewport width and open zoomed out to fit.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        // Compatibility mode lets the WebView decide by resource type whether insecure content
        // loads inside a secure page.
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
