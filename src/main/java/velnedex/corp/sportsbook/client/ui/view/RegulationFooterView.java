/*
 * Builds a regulatory footer from an inflated layout. Once inflation finishes, it sets the version
 * text, underlines the six text links, loads footer icons off the main thread and prepares an
 * embedded web view that loads an offer-rules page from app config. The page's height is measured
 * by injected JavaScript that calls back into resize, which sizes the web view. Clicks become
 * action strings passed to a weakly held listener. Attach and detach register and unregister with
 * the app config manager, and config changes reload the page. The host must forward onPause and
 * onResume.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleObserver;
import androidx.loader.content.AsyncTaskLoader;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.app_config.AppConfigUpdateTrigger;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.regulation_footer.IRegulationFooterListener;
import velnedex.corp.sportsbook.core.util.ArrayUtils;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RegulationFooterView extends LinearLayout implements View.OnClickListener, LifecycleObserver, AppConfigManager.Listener {

    public static final String CACHED_REGULATION_FOOTER_VIEW_KEY = "regulation_footer_view";
    /**
     * Held weakly so the footer does not keep its host listener alive; once the referent is
     * collected, onClick drops clicks.
     */
    protected WeakReference<IRegulationFooterListener> mIRegulationFooterListener;
    private Browser mWebView;
    /**
     * True from the moment a load is issued until the page finishes or fails; loadOfferRules uses
     * it to ignore overlapping requests.
     */
    private boolean mOfferRulesLoadStarted;
    /**
     * True only when the last page finished with no error and was not about:blank; update uses it
     * to choose between reloading and re-measuring.
     */
    private boolean mOfferRulesLoadFinished;

    /**
     * Maps each footer icon view id to the drawable resource loaded into it; loadIcons skips ids
     * missing from the inflated layout.
     */
    private static final SparseIntArray idToDrawableMap;

    static {
        idToDrawableMap = new SparseIntArray();
        idToDrawableMap.put(R.id.ecogra_icon, R.drawable.ic_footer_icon_ecogra);
        idToDrawableMap.put(R.id.essa_icon, R.drawable.ic_footer_icon_essa);
        idToDrawableMap.put(R.id.icon_18, R.drawable.ic_footer_icon_18);
        idToDrawableMap.put(R.id.icon_secure_safe, R.drawable.ic_footer_icon_secure_safe);
        idToDrawableMap.put(R.id.icon_fast_withdrawals, R.drawable.ic_footer_icon_fast_withdrawals);
        idToDrawableMap.put(R.id.icon_24_7, R.drawable.ic_footer_icon_24_7);
        idToDrawableMap.put(R.id.game_care_icon, R.drawable.ic_footer_icon_game_care);
        idToDrawableMap.put(R.id.gamble_aware_icon, R.drawable.ic_footer_icon_gambleaware);
        idToDrawableMap.put(R.id.gam_stop_icon, R.drawable.regulation_footer_icon_gam_stop);
        idToDrawableMap.put(R.id.icon_visa, R.drawable.ic_footer_icon_visa);
        idToDrawableMap.put(R.id.icon_paypal, R.drawable.ic_footer_icon_paypal);
        idToDrawableMap.put(R.id.icon_mastercard, R.drawable.ic_footer_icon_mastercard);
    }

    public RegulationFooterView(Context context) {
        super(context);
    }

    public RegulationFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegulationFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Runs once the children exist, so the lookups here and in init and initWebView resolve.
        // mWebView is assigned here and must exist before update, onPause or onResume use it.
        super.onFinishInflate();

        ((TextView)findViewById(R.id.app_version)).setText(getAppVersion());

        init();
        initWebView();
    }

    protected void init() {
        loadIcons(idToDrawableMap);

        TextView textView = findViewById(R.id.play_responsibly_regulatory_item);
        // ORing in the underline flag keeps the existing paint flags. Each of the six text links
        // gets the same treatment and this view as its click handler.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(this);

        textView = findViewById(R.id.terms_and_conditions_regulatory_item);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(this);

        textView = findViewById(R.id.privacy_policy_regulatory_item);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(this);

        textView = findViewById(R.id.help_and_faq_regulatory_item);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(this);

        textView = findViewById(R.id.cookie_policy_regulatory_item);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(this);

        textView = findViewById(R.id.betting_rules_regulatory_item);
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView.setOnClickListener(this);
    }

    protected void loadIcons(SparseIntArray ids) {
        // Each present icon gets its own loader, forced to start at once. The click listener is
        // attached only when the drawable arrives, so an icon is not clickable until it has
        // loaded.
        for (int i = 0; i < ids.size(); i++) {
            int id = ids.keyAt(i);

            final ImageView iv = findViewById(id);
            if (iv != null) {
                BitmapLoader loader = new BitmapLoader(getContext(), id, ids);
                loader.registerListener(id, (completedLoader, data) -> {
                    iv.setImageDrawable(data);
                    iv.setOnClickListener(this);
                });

                loader.forceLoad();
            }
        }
    }

    protected void initWebView() {
        mWebView = findViewById(R.id.welcome_offer_regulatory);
        // Exposes this view's @JavascriptInterface method resize to page script under this name;
        // the measuring script in requestOfferRulesViewSize calls it.
        mWebView.addJavascriptInterface(this, "VirginBet");
        mWebView.setLayerType(View.LAYER_TYPE_NONE, null);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        loadOfferRules();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is registered only while attached and removed on detach, so a detached
        // footer gets no config changes. update then either starts the load or re-measures the
        // page.
        ClientContext.getInstance().getAppConfigManager().addConfigListener(this, AppConfigUpdateTrigger.onAnyChanges(), false);
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ClientContext.getInstance().getAppConfigManager().removeConfigListener(this);
    }

    private void loadOfferRules() {
        // Ignore the call while a load is still in flight.
        if (mOfferRulesLoadStarted) {
            return;
        }

        // A new listener is installed on every load, so its error field starts as null for each
        // attempt.
        mWebView.setPageLoadListener(new BaseWebView.OnPageLoadingListener.Impl() {
            Integer error;

            @Override
            public void onPageFinished(WebView view, String url) {
                mOfferRulesLoadStarted = false;
                // A page counts as loaded only if this attempt reported no error and the final URL
                // is not about:blank; otherwise resize with zeros collapses the view to zero
                // height.
                mOfferRulesLoadFinished = error == null && !"about:blank".equals(url);

                if (mOfferRulesLoadFinished) {
                    requestOfferRulesViewSize();
                } else {
                    resize(0f, 0f, 0f, 0f, 0f);
                }

            }

            @Override
            public void onErrorOccurred(WebView view, int errorCode) {
                // Remembered so that a later onPageFinished for the same load does not mark it as
                // finished.
                error = errorCode;

                if (!mOfferRulesLoadFinished) {
                    resize(0f, 0f, 0f, 0f, 0f);
                }

                // Clearing both flags lets the next update or config change start a new load.
                mOfferRulesLoadStarted = mOfferRulesLoadFinished = false;
            }
        });
        String url;
        AppConfig appConfig = ClientContext.getInstance().getAppConfigManager().getAppConfig();
        // The URL comes from app config only when a config exists and the brand feature flag
        // enables the rules; otherwise an empty URL is loaded.
        if (appConfig != null && CoreConfig.getInstance().getConfig().getFeatureConfig().welcomeOfferRulesAvailable()) {
            url = appConfig.features.welcomeOfferRulesUrl;
        } else {
            url = "";
        }

        mWebView.loadUrl(url);
        // Set after issuing the load, so repeated calls are ignored until a page callback clears
        // it.
        mOfferRulesLoadStarted = true;
    }

    private void requestOfferRulesViewSize() {
        // Measuring only runs once the page has loaded and the view is attached. The script is
        // posted so it is queued on the UI thread after current work.
        if (isAttachedToWindow() && mOfferRulesLoadFinished) {
            // The injected script passes five page-height measures back to resize through the
            // exposed interface.
            post(() -> mWebView.loadUrl("javascript:VirginBet.resize(" +
                    "document.body.scrollHeight, document.body.offsetHeight, " +
                    "document.documentElement.clientHeight, document.documentElement.scrollHeight, document.documentElement.offsetHeight)"));
        }
    }

    private String getAppVersion() {
        // Strips the build suffix from the full version string, so 2.0.726 gives 2.0. It then
        // fills the {version} and {build} placeholders of the localized template.
        String appVersion = "2.0.726".replace(".726", "");
        return getResources().getString(R.string.regulatory_page_app_version)
                .replace("{version}", appVersion)
                .replace("{build}", String.valueOf(726));
    }

    @Override
    public final void onClick(View v) {
        // Clicks are dropped when no callback was set or it has been garbage collected.
        if (mIRegulationFooterListener != null && mIRegulationFooterListener.get() != null) {
            handleClick(v, mIRegulationFooterListener.get());
        }
    }

    /**
     * Translates a clicked view id into an action string for the listener and returns true. The
     * remaining icons that loadIcons makes clickable, such as the 18+, payment and service icons,
     * reach the final branch and return false.
     */
    protected boolean handleClick(View v, IRegulationFooterListener callback) {
        int id = v.getId();

        if (id == R.id.help_and_faq_regulatory_item) {
            callback.onRegulationFooterAction("onHelpAndFaqClick");
        } else if (id == R.id.terms_and_conditions_regulatory_item) {
            callback.onRegulationFooterAction("onTermsAndConditionsClick");
        } else if (id == R.id.privacy_policy_regulatory_item) {
            callback.onRegulationFooterAction("onPrivacyPolicyClick");
        } else if (id == R.id.cookie_policy_regulatory_item) {
            callback.onRegulationFooterAction("onCookiePolicyClick");
        } else if (id == R.id.betting_rules_regulatory_item) {
            callback.onRegulationFooterAction("onBettingRulesClick");
        } else if (id == R.id.play_responsibly_regulatory_item) {
            callback.onRegulationFooterAction("playResponsiblyClick");
        } else if (id == R.id.gamble_aware_icon) {
            callback.onRegulationFooterAction("gambleAwareIconClick");
        } else if (id == R.id.ecogra_icon) {
            callback.onRegulationFooterAction("ecograIconClick");
        } else if (id == R.id.essa_icon) {
            callback.onRegulationFooterAction("essaIconClick");
        } else if (id == R.id.game_care_icon) {
            callback.onRegulationFooterAction("gamecareIconClick");
        } else if (id == R.id.gam_stop_icon) {
            callback.onRegulationFooterAction("gamstopIconClick");
        } else {
            return false;
        }

        return true;
    }

    public void setCallback(IRegulationFooterListener callback) {
        // Passing null stores a reference whose get() is null, which onClick treats as no
        // listener.
        this.mIRegulationFooterListener = new WeakReference<>(callback);
    }

    @JavascriptInterface
    public void resize(float height1, float height2, float height3, float height4, float height5) {
        post(() -> {
            Float mMaxHeight = ArrayUtils.findMax(new Float[]{height1, height2, height3, height4, height5});
            if (mMaxHeight != null) {
                ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                // The largest CSS-pixel measure is scaled by display density and truncated, so 150
                // at density 2.0 gives a height of 300 pixels.
                layoutParams.height = (int)(mMaxHeight * getResources().getDisplayMetrics().density);
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mWebView.requestLayout();
            }
        });
    }

    public void update() {
        // Starts a load if none has completed, which loadOfferRules ignores while one is in
        // flight. Otherwise it only re-measures the page that is already loaded.
        if (!mOfferRulesLoadFinished) {
            loadOfferRules();
        } else {
            requestOfferRulesViewSize();
        }
    }

    public void onPause() {
        // The host must forward its lifecycle pause and resume here; resume also retries the load
        // or re-measures through update.
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
        update();
    }

    @Override
    public void onAppConfigUpdate(@Nullable AppConfig oldAppConfig, @Nonnull AppConfig newAppConfig) {
        // Posted to the web view's queue so the load runs on the UI thread. Unlike update, it
        // reloads even after a page has finished, unless a load is still in progress.
        mWebView.post(this::loadOfferRules);
    }

    /**
     * Loads one icon drawable off the main thread; the view id selects the resource from the
     * shared map.
     */
    private static class BitmapLoader extends AsyncTaskLoader<Drawable> {
        int id;
        SparseIntArray sparseIntArray;

        BitmapLoader(Context context, int id, SparseIntArray ids) {
            super(context);
            this.id = id;
            sparseIntArray = ids;
        }

        @Override
        public Drawable loadInBackground() {
            int revId = sparseIntArray.get(id);
            // SparseIntArray returns 0 for a missing key, which yields a null drawable and so an
            // empty icon.
            if (revId != 0) return ContextCompat.getDrawable(getContext(), revId);

            return null;
        }
    }
}
