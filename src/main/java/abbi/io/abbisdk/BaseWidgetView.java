/*
 * Shows one promotion, survey, launcher or walkthrough step as a fragment laid over the host
 * activity. createForPromotion picks the concrete subclass, and onCreateView builds a full-screen
 * layout, parses the step JSON, lets the subclass add its layer, then hooks the step's target
 * view: keyboard, editor, focus, attach-state, pre-draw, touch and event-bus listeners. User
 * actions and lifecycle signals end up either in dispatchCallback, which reports an action URL and
 * button id, or in onPromotionDismissed on the PromotionListener given to setListener. Teardown
 * runs dismiss, then hideAnimated, then removeFragment, and onDestroyView undoes the hooks and
 * broadcasts the destroy event. The static promotionVisible is shared by every instance.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.jsbridge.WMJsBridgeInterface;
import abbi.io.abbisdk.model.WMPromotionObject;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base fragment for a promotion or walkthrough step. One instance receives bus events, CTA clicks,
 * tooltip, keyboard, bridge, pre-draw and editor callbacks. Subclasses supply createBackground and
 * addLayer.
 */
public abstract class BaseWidgetView extends Fragment implements EventBus.BroadcastListener, CtaEvent.ClickHandler, Tooltip.TooltipCallback, Tooltip.TooltipCloseListener, KeyboardUtils.KeyboardListener, WMJsBridgeInterface.BridgeListener, WMJsBridgeInterface.ViewListener, ViewTreeObserver.OnPreDrawListener, TextView.OnEditorActionListener {

    /**
     * Shared by all instances and read by isShowing. onCreateView sets it before any check;
     * removeFragment, onDestroyView and a configuration-change broadcast clear it.
     */
    protected static boolean promotionVisible;
    /**
     * Static like promotionVisible. A shown launcher clears it, so a launcher on screen does not
     * hold back the rest of the SDK.
     */
    protected static boolean forceSuppressSDKGlobally;
    /**
     * Set by addPromotion and showPromotion. While it is null, dismiss removes the fragment
     * without the exit animator, which is why the configuration-change path nulls it first.
     */
    protected PromotionView promotionView;
    protected int[] anchorLocation;
    /**
     * Assigned by create right after construction. Most methods cast it to PromotionConfig
     * whenever the current step is a walkthrough step.
     */
    protected WMPromotionObject promotion;
    /**
     * Computed in create only for a current walkthrough step. When true, highlight and touch
     * checks use the clicked web element's bounds instead of the target view's rectangle.
     */
    protected boolean webBased = false;
    /**
     * Parsed from the step JSON in onCreateView. setTooltipPosition rewrites its position and
     * showTooltip writes its value, so later readers see the edited fields.
     */
    protected WidgetConfig promotionData;
    protected FullScreenLayout promotionLayout;
    /**
     * Assigned in onCreateView only on the web-based path, from the clicked element's data.
     */
    protected ElementData targetConfig;
    protected Tooltip.TooltipView tooltip;
    /**
     * Starts at TOP. updateTooltipGravity can only switch it to BOTTOM, and setupTooltip then
     * overrides it with promotionData's position when one is set.
     */
    protected Tooltip.TooltipGravity tooltipGravity = Tooltip.TooltipGravity.TOP;
    protected PromotionListener listener;
    /**
     * Filled lazily by animateIn and also by showTooltipView. hideAnimated reuses it for the exit
     * animation.
     */
    protected AnimationConfig animationConfig;
    /**
     * The step's target view, which carries the attach-state and pre-draw listeners.
     * detachListeners removes them from it and clears the field.
     */
    protected View attachedView;
    /**
     * editorDone turns true once an editor action has advanced the step, so a later loss of focus
     * or step-finish does not advance it a second time.
     */
    protected boolean editorDone = false, editorActionReceived = true;
    /**
     * Set once a keyboard hide has been handled for the step, and cleared when the keyboard shows
     * again, so one hide acts once.
     */
    protected boolean keyboardDismissed = false;
    /**
     * Holds the drawable from createBackground. applyMask sets it as the panel background even
     * when no new one was created.
     */
    protected SpotlightDrawable maskView;
    /**
     * Holds the editor listener the input had before this fragment replaced it. onEditorAction
     * forwards to it and onDestroyView puts it back. It is also held in originalEditorListener,
     * because the input no longer references it once replaced.
     */
    private WeakReference<TextView.OnEditorActionListener> editorListener;
    private TextView.OnEditorActionListener originalEditorListener;
    /**
     * One-shot guard for triggerTooltip, so only the first of several advance triggers dispatches
     * the step's CTA.
     */
    private boolean ctaPending = true;
    /**
     * Registered with TouchEventDispatcher only for auto-advance walkthrough steps.
     * detachListeners unregisters it.
     */
    private TouchEventDispatcher.TouchListener visibilityListener;
    private View.OnAttachStateChangeListener attachListener;

    public BaseWidgetView() {
    }

    /**
     * Builds the subclass first, then stores the promotion. A null promotion yields a
     * WalkthroughView with no promotion, and its onCreateView dismisses it at once. webBased is
     * checked only for a current walkthrough step, because only there is the cast to
     * PromotionConfig made.
     */
    public static BaseWidgetView create(WMPromotionObject object) {
        BaseWidgetView widget = createForPromotion(object);
        widget.promotion = object;
        if (object != null && object.isCurrentStepWT()){
            widget.webBased = ((PromotionConfig)object).getHighlightShape().getTargetView() instanceof WebView;
        }
        return widget;
    }

    /**
     * Picks the text component and an optional container before the tooltip is built. With
     * promotions enabled, a container view is created and the first component typed "text" is
     * used, which stays null if there is none. Otherwise the group's first component is used with
     * no container.
     */
    private void showTooltip(ProgressStep promotion, int group) {
        // The non-empty value makes a later setTooltipPosition call leave an empty position unset
        // instead of defaulting it to bottom.
        promotionData.setValue("false");
        PromotionView layout = null;
        ComponentGroup componentGroup = promotion.getComponentGroups().get(group);
        StepComponent textComponent = null;
        if (ActivityTracker2.getInstance().getConfig().isPromotionEnabled()) {
            layout = createPromotionView();
            for (StepComponent c : componentGroup.getComponents()) {
                if (c.getType().equals("text")){
                    textComponent = c;
                    break;
                }
            }
        }
        else {
            textComponent = componentGroup.getComponents().get(0);
        }
        // Gravity is computed before setupTooltip, so a non-empty position in promotionData still
        // wins over it.
        updateTooltipGravity();
        setupTooltip(componentGroup.getJson(), textComponent, layout);
    }

    /**
     * The widget view is added only when the config enables the overlay. Otherwise the container
     * stays empty.
     */
    private void addPromotionView(final PromotionView promoLayout, final WidgetConfig data) {
        if (data.isOverlayEnabled()) {
            promoLayout.addView(ComponentViewFactory.createWidgetView(promotion, this));
        }
    }

    /**
     * On the animated path the fragment is removed only after the exit animation ends. With no
     * animator the fragment is removed at once with withAnim true. After an exception it is
     * removed with the caller's flag. removeFragment adds the fade transition only when that flag
     * is false.
     */
    private void hideAnimated(View view, final boolean withAnim) {
        try {
            ObjectAnimator exitAnimator = AnimationHelper.createAnimator(view, animationConfig, false);
            if (exitAnimator != null) {
                exitAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeFragment(withAnim);
                    }
                });
                exitAnimator.start();
            } else {
                removeFragment(true);
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
            removeFragment(withAnim);
        }
    }

    /**
     * Merges component style with group style: a zero or null field in the component takes the
     * overlay's value. For example, component size 0 with overlay size 80 gives 60, because the
     * cap of 60 applies only on that fallback path. Component size 80 is kept as 80. Any failure,
     * including an unknown position name, is logged and no tooltip is shown.
     */
    private void setupTooltip(final JSONObject overlay, final StepComponent component, final PromotionView overlyView) {
        final boolean hasContainer = overlyView != null;
        // Plain text is passed only when there is no container, since a container already renders
        // the component's content.
        final String fallback = hasContainer ? null : component.getText();
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final View textView = ComponentViewFactory.createComponentView(ActivityTracker2.getInstance().getCurrentActivity(), promotion, component, textParams, true, null);
        Typeface typeface = null;
        int textSize;
        if (textView instanceof android.widget.TextView) {
            typeface = ((android.widget.TextView) textView).getTypeface();
        }
        try {
            // When no text component was found, the group JSON supplies the style fields as well.
            JSONObject componentJson = component != null ? component.getJson() : overlay;
            WidgetConfig componentConfig = WidgetConfigParser.parse(componentJson);
            WidgetConfig overlayConfig = WidgetConfigParser.parse(overlay);
            textSize = componentConfig.getTextSize();
            if (textSize == 0 && overlayConfig.getTextSize() != 0){
                textSize = overlayConfig.getTextSize();
                if (textSize > 60) {
                    textSize = 60;
                }
            }
            double dimAmount = componentConfig.getOpacity();
            if (dimAmount == 0 && overlayConfig.getOpacity() != 0){
                dimAmount = overlayConfig.getOpacity();
            }
            Integer fontColor = componentConfig.getTextColor();
            if (fontColor == null && overlayConfig.getTextColor() != null) {
                fontColor = overlayConfig.getTextColor();
            }
            String fontName = componentConfig.getFontName();
            if (fontName == null && overlayConfig.getFontName() != null){
                fontName = overlayConfig.getFontName();
            }
            final String position = promotionData.getPosition();
            if (!TextUtils.isEmpty(position)) {
                // The position is upper-cased to match the enum names, so "bottom" becomes BOTTOM.
                // A name with no matching constant throws, and the catch below skips the tooltip.
                tooltipGravity = Tooltip.TooltipGravity.valueOf(position.toUpperCase());
            }
            showTooltipView(hasContainer, fallback, textSize, fontColor, dimAmount, fontName, overlyView, typeface, promotionData.getOffset());
        }
        catch (Exception e) {
            Logger2.error(e.toString());
        }
    }


    /**
     * Exits when the fragment has no activity, then builds and shows the tooltip on the UI thread.
     * A WebView target is passed as a null anchor, so only the highlight rectangle locates it.
     * That rectangle comes from the web element's bounds, rounded to whole pixels, or from the
     * view's on-screen rectangle.
     */
    private void showTooltipView(final boolean hasContainer, final String text, final int textSize, final Integer fontColor, final double dimAmount, final String fontName, final PromotionView overlyView, final Typeface typeface, final Integer offset) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PromotionConfig wrapper = (PromotionConfig) promotion;
                final View target = wrapper.getHighlightShape().getTargetView();
                View realTarget = target instanceof WebView ? null : target;
                Rect targetRect = null;
                if (webBased && wrapper.isWebElement() && wrapper.getClickedElement().getElementData() != null) {
                    RectF spotlightRect = wrapper.getClickedElement().getElementData().getBounds();
                    targetRect = new Rect();
                    // RectF.round rounds each edge, so bounds of 10.4 and 20.6 become 10 and 21.
                    spotlightRect.round(targetRect);
                } else if (realTarget != null) {
                    targetRect = ViewUtils2.getViewRect(target);
                }
                tooltip = Tooltip.create(getActivity(), new Tooltip.TooltipBuilder(101)
                        .setContainer(hasContainer ? overlyView : null, true)
                        .setTarget(realTarget, tooltipGravity, offset)
                        .setHighlight(targetRect)
                        .setAnimation(new Tooltip.TooltipAnimation().setEnabled(true, true), 0L)
                        .setDismissible(false)
                        .setPromotion(wrapper)
                        .setText(text)
                        .setTypeface(typeface)
                        .setTextSize(textSize)
                        .setDimAmount(dimAmount)
                        .setFontName(fontName)
                        .setTextColor(fontColor)
                        .setDuration(300L)
                        .setCancelable(true)
                        .setArrow(wrapper.getHighlightShape().getArrow())
                        .setHideDuration(400L)
                        .setCloseListener(BaseWidgetView.this)
                        .setCallback(BaseWidgetView.this)
                        .build());
                // The step's own animation, or the walkthrough default if it has none, is stored
                // so that hideAnimated can play the matching exit.
                animationConfig = wrapper.getCurrentStep().getAnimationConfig();
                if (animationConfig == null)
                    animationConfig = wrapper.getDefaultAnimationConfig();
                tooltip.show(promotionLayout, animationConfig);
            }
        });
    }

    /**
     * Walkthroughs choose by the current step's display type: 0 gives SpotlightFragment, 1 gives
     * WalkthroughFragment, 2 gives WalkthroughView, and any other value falls back to
     * SpotlightFragment. Other promotions become a LauncherPromotionView, a SurveyFragment, or
     * else a WalkthroughView, which also covers a null promotion.
     */
    public static BaseWidgetView createForPromotion(WMPromotionObject promotion) {
        BaseWidgetView view;
        if (promotion != null && promotion.isWalkthrough()){
            int displayType = ((PromotionConfig) promotion).getCurrentStep().getDisplayType();
            switch (displayType) {
                case 0:
                    view = new SpotlightFragment();
                    break;
                case 1:
                    view = new WalkthroughFragment();
                    break;
                case 2:
                    view = new WalkthroughView();
                    break;
                default:
                    view = new SpotlightFragment();
            }
        }
        else {
            if (promotion != null && promotion.isLauncher()) {
                view = new LauncherPromotionView();
            }
            else if (promotion != null && promotion.isNativeSurvey()) {
                view = new SurveyFragment();
            }
            else {
                view = new WalkthroughView();
            }
        }
        return view;
    }

    /**
     * Supplies the drawable that configureGroup and applyMask install as the panel background for
     * custom-background walkthrough steps. The result is also kept in maskView.
     */
    abstract SpotlightDrawable createBackground(WidgetConfig config);

    /**
     * Called from onCreateView once promotionData is parsed, to build the subclass's content
     * inside the full-screen layout.
     */
    abstract void addLayer(RelativeLayout layout, WidgetConfig config);

    /**
     * Posted to the main thread, so the background changes after the current call returns. The
     * default overlay colour stays whenever the colour or alpha text fails to parse. The colour
     * and mask are applied only for a current walkthrough step.
     */
    private void applyMask(final RelativeLayout promotionView, final WidgetConfig bgdata) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int backgroundColor = BubbleColors.overlayColor;

                if (bgdata != null && bgdata.getBackgroundColor() != null) {
                    try {
                        int color = Color.parseColor(bgdata.getBackgroundColor());
                        float alpha = Float.parseFloat(bgdata.getBackgroundAlpha());
                        backgroundColor = ViewUtils2.withAlpha(color, alpha);
                    } catch (Exception ignored) {
                    }
                }
                if (promotion.isCurrentStepWT()) {
                    promotionView.setBackgroundColor(backgroundColor);
                    if (bgdata != null && bgdata.isCustomBackground()) {
                        maskView = createBackground(bgdata);
                    }

                    ViewUtils2.setViewBackground(promotionView, maskView);
                }
            }
        });

    }

    /**
     * Listeners are detached first so that no callback reaches a fragment on its way out. The
     * transaction runs only while the activity is neither finishing nor destroyed, and isDestroyed
     * is checked only on API 17 and up, where it exists. commitAllowingStateLoss avoids the
     * exception a plain commit throws after the state has been saved.
     */
    protected void removeFragment(boolean withAnim) {
        try {
            detachListeners();
            if (!getActivity().isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                if (!withAnim) {
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                }
                ft.remove(this);
                ft.commitAllowingStateLoss();
            }
            promotionVisible = false;
        } catch (Exception e) {
            Logger2.error("onBroadcastEvent() trying to remove promotion error: %s", e.getMessage());
        }
    }

    /**
     * Builds a new promotion view and adds it only if canShow accepts it. SpotlightFragment skips
     * the entry animation here.
     */
    private void addPromotion(final RelativeLayout promotionView, final WidgetConfig data) {
        this.promotionView = createPromotionView();
        if (!canShow(this.promotionView)) {
            return;
        }
        addPromotionView(this.promotionView, data);
        promotionView.addView(this.promotionView);
        if (!(this instanceof SpotlightFragment)){
            animateIn(this.promotionView);
        }
    }

    public static boolean isShowing() {
        return promotionVisible;
    }

    /**
     * Works only when attachedView is set. Detaching the target from its window schedules the
     * delayed advance-or-dismiss check. This fragment is also registered as the target's pre-draw
     * listener.
     */
    private void attachListeners(View view){
        if (attachedView != null){
            attachListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) { }

                @Override
                public void onViewDetachedFromWindow(View v) { scheduleTooltipCheck(v); }
            };
            view.addOnAttachStateChangeListener(attachListener);
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnPreDrawListener(this);
        }
    }

    /**
     * Does nothing unless the target is an EditText, and any exception is dropped. If the step
     * asks for the keyboard, the input takes focus, the window is set to show the soft input, and
     * the IME is asked to open. The existing editor listener is saved before this fragment
     * replaces it, so editor actions can be forwarded and the listener restored later.
     */
    private void setupEditText(View view) {
        try {
            if (view instanceof EditText){
                EditText input = (EditText)view;
                boolean t2 = promotion instanceof PromotionConfig && ((PromotionConfig) promotion).getCurrentStep().getSettings().isShowKeyboard();
                if (t2) {
                    input.requestFocus();
                    Activity act = input.getContext() instanceof Activity ? (Activity) input.getContext() : ActivityTracker2.getInstance().getCurrentActivity();
                    act.getWindow().getAttributes().softInputMode =
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
                    InputMethodManager imm = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                }
                originalEditorListener = ViewUtils2.getEditorActionListener(input);
                editorListener = new WeakReference<>(originalEditorListener);
                input.setOnEditorActionListener(this);
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Advances only on loss of focus, only for an input step that advances on
                        // focus loss, and only if no editor action has already advanced it.
                        boolean shouldAdvance = !hasFocus && ((PromotionConfig) promotion).getCurrentStep().getSettings().isInputStep() && ((PromotionConfig) promotion).getCurrentStep().getSettings().isAdvanceOnFocusLost();
                        if (shouldAdvance && !editorDone){
                            triggerTooltip();
                        }
                    }
                });
            }
        } catch (Exception e){
        }
    }

    private FullScreenLayout createPromotionLayout() {
        return new FullScreenLayout(getActivity());
    }

    @Override
    public void onTooltipFailed() {
        Logger2.error("TargetView: onTooltipFailed callback");
    }

    /**
     * Forwards slide clicks to PromotionManager. A failure is logged and not rethrown.
     */
    @Override
    public void onSlideClicked(int promotionID, Integer index, int widget) {
        try {
            PromotionManager.getInstance().sendSlideClick(promotion, promotionID, index,  widget);
        }
        catch(Exception e){
            Logger2.error("failed to send slide clicked "+e);
        }
    }

    /**
     * Switches the tooltip to BOTTOM when there is too little room above the target. The threshold
     * is 177 px unless the current tooltip reports a positive offset. Example: the target starts
     * at y 300 under a 168 px bar, and 300 - 168 = 132 < 177, so it is BOTTOM. After a move from y
     * 500 to 300, the rise of 200 ≥ 177 keeps the gravity, while a move to 450 (rise 50) gives
     * BOTTOM.
     */
    private void updateTooltipGravity(){
        PromotionConfig wrapper = ((PromotionConfig) promotion);
        int[] initialLocation = wrapper.getInitialLocation();
        int offset = 177;
        if (tooltip != null && tooltip.getOffset() > 0){
            offset = tooltip.getOffset();
        }
        if (wrapper.isLocationUpdated()){
            int[] updatedLocation = wrapper.getUpdatedLocation();
            boolean condition2 = (Math.abs(updatedLocation[1] - initialLocation[1]) >= offset) && (updatedLocation[1] - initialLocation[1]) <= 0;
            if (condition2){
                return;
            }
        }
        else {
            // Without a default action bar, only the target's top position is compared with the
            // threshold.
            if (!DimensionUtils.hasDefaultActionBar(getActivity())) {
                if (initialLocation[1] < offset) {
                    tooltipGravity = Tooltip.TooltipGravity.BOTTOM;
                }
                return;
            }
            int titlebarHeight = 0;
            ViewGroup view = ViewUtils2.getActionBarView(getActivity());
            if (view != null){
                titlebarHeight = view.getHeight();
            }
            // Falls back to the support action bar, and the cast fails with a Throwable when the
            // activity is not an AppCompatActivity. After that, 56 dp is used as the bar height.
            if (titlebarHeight == 0) {
                try {
                    AppCompatActivity activity = (AppCompatActivity)getActivity();
                    int h1 = activity.getSupportActionBar().getHeight();
                    titlebarHeight = h1 != 0 ? h1 : titlebarHeight;
                } catch (Throwable cast) {
                    Logger2.error("setInitialTooltipGravity: Type cast exception: "+cast);
                }
            }
            if (titlebarHeight == 0) {
                titlebarHeight = ViewUtils2.dpToPx(getActivity(), 56.0);
            }
            boolean condition1 =  (initialLocation[1] - titlebarHeight) >= offset;
            if (condition1) {
                return;
            }
        }
        tooltipGravity = Tooltip.TooltipGravity.BOTTOM;
    }

    /**
     * Each reference is cleared after removal, so a second call, such as removeFragment followed
     * by onDestroyView, does no further work.
     */
    private void detachListeners() {
        if (attachedView != null){
            if (attachListener != null) {
                attachedView.removeOnAttachStateChangeListener(attachListener);
            }
            ViewTreeObserver vto = attachedView.getViewTreeObserver();
            vto.removeOnPreDrawListener(this);
            attachedView = null;
        }
        attachListener = null;
        if (visibilityListener != null){
            TouchEventDispatcher.getInstance().removeListener(visibilityListener);
            visibilityListener = null;
        }
    }

    protected void dispatchCallback(long buttonId, String url) {
        try {
            if (listener != null) {
                listener.onPromotionAction(this, promotion, url, buttonId);
            }
        } catch (Exception e) { }
    }
    /**
     * The slide id is not passed on, and only the button id and URL reach the listener.
     */
    @Override
    public void onEvent(final long buttonId, String url, long slideId) {
        dispatchCallback(buttonId, url);
    }
    @Override
    public void onStepShown(final ElementData step) {  }

    public void setListener(PromotionListener l) {
        listener = l;
    }

    @Override
    public void onCtaClicked(final CtaEvent action) {
        dispatchCallback(action.getCtaId(), action.getCta());
    }

    /**
     * Both tap flags are ignored, and every close is reported as a dismissal.
     */
    @Override
    public void onTooltipClosed(boolean tappedTarget, boolean tappedTooltip) {
        Logger2.info("Tooltip was closed");
        if (listener != null) {
            listener.onPromotionDismissed(this, promotion);
        }
    }

    /**
     * Rejects a null view, a non-dismissible view in landscape, and a view that reports a failed
     * build. Callers then return without adding anything.
     */
    protected boolean canShow(final PromotionView promotionView) {
        if (promotionView == null) {
            Logger2.debug("onCreateView() stopped. promotion is null.");
            return false;
        }
        if (ViewUtils2.isLandscape(getActivity()) && !promotionView.isDismissible()) {
            Logger2.debug("onCreateView() stopped. promotions isn't supported in landscape (screen currently in landscape).");
            return false;
        }
        if (!promotionView.wasCreatedSuccessfully()) {
            Logger2.debug("onCreateView() stopped. %s returned false.", "promotionView.wasCreatedSuccessfully()");
            return false;
        }
        return true;
    }

    /**
     * For a WebView, the clicked element's bounds are compared with the raw screen coordinates.
     * Other views use their global visible rectangle, and the raw floats are cut to int. Any
     * failure counts as outside.
     */
    protected boolean isTouchInside(View v, MotionEvent event) {
        if (v == null) return false;
        try {
            if (v instanceof WebView){
                RectF rect = ((PromotionConfig) promotion).getClickedElement().getElementData().getBounds();
                return rect != null && rect.contains(event.getRawX(), event.getRawY());
            }
            Rect _rect = new Rect();
            v.getGlobalVisibleRect(_rect);
            return _rect.contains((int)event.getRawX(), (int)event.getRawY());
        } catch (Exception e){
        }
        return false;
    }

    @Override
    public void onTooltipShown() {
        Logger2.debug("TargetView: onTooltipShown callback");
    }

    /**
     * Reports slide impressions to PromotionManager. A failure is logged.
     */
    @Override
    public void onSlideTransferred(int promotionID, Integer index, int slideTransitionType) {
        try {
            PromotionManager.getInstance().sendSlideImpression(promotion, promotionID, index, slideTransitionType);
        }
        catch(Exception e){
            Logger2.error("failed to send transfer slide"+e);
        }
    }

    @Override
    public void onStepHidden(ElementData step) { }

    /**
     * Waits 50 ms after the target leaves its window, then advances through the step's CTA if this
     * is an auto-advance walkthrough step. Otherwise it reports a dismissal. Exceptions, including
     * a missing listener, are swallowed.
     */
    protected void scheduleTooltipCheck(View v){
        if (v != null) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (promotion == null || !promotion.isCurrentStepWT() || !((PromotionConfig) promotion).getCurrentStep().getSettings().isAutoAdvance()) {
                            listener.onPromotionDismissed(BaseWidgetView.this, promotion);
                        } else {
                            StepData step = ((PromotionConfig) promotion).getCurrentStep().getStepData();
                            dispatchCallback(step.getCtaId(), step.getCta());
                        }
                    } catch (Exception e) { }
                }
            }, 50);
        }
    }

    /**
     * No-op hook that subclasses override. onKeyboardVisibilityChanged feeds it.
     */
    public void onVisibilityChanged(boolean visible) { }

    /**
     * Keyboard changes reach the subclasses through onVisibilityChanged.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean opened) {
        onVisibilityChanged(opened);
    }

    /**
     * configureGroup runs first, so background, accessibility focus and tooltip position are set
     * before the view is built. The view itself is built from promotionData, not from the data
     * argument. Unlike addPromotion, it always animates in.
     */
    protected void showPromotion(final RelativeLayout promotionView, final WidgetConfig data) {
        configureGroup(promotionView, data);
        this.promotionView = createPromotionView();
        if (!canShow(this.promotionView)) {
            return;
        }
        addPromotionView(this.promotionView, promotionData);
        promotionView.addView(this.promotionView);
        animateIn(this.promotionView);
    }

    @Override
    public void onTooltipHidden() {
        Logger2.debug("TargetView: onTooltipHidden callback");
    }

    @Override
    public void onStepStarted(ElementData step) { }

    /**
     * Advances once when the target takes keyboard input and the step advances on focus loss,
     * unless an editor action already did. It reads targetConfig, which onCreateView assigns only
     * for web-based steps.
     */
    @Override
    public void onStepFinished(ElementData step) {
        if (targetConfig.hasKeyboardInput() && ((PromotionConfig) promotion).getCurrentStep().getSettings().isAdvanceOnFocusLost() && !editorDone){
            triggerTooltip();
        }
    }

    /**
     * Casts the target to EditText. Any other target throws, and the catch skips the whole method.
     * In landscape it forces the soft keyboard, because an implicit request may not open it there.
     * Unlike setupEditText, it does not save the previous editor listener.
     */
    protected void requestEditorFocus(View layout){
        try {
            final EditText input = (EditText)((PromotionConfig) promotion).getHighlightShape().getTargetView();
            input.requestFocus();
            input.setOnEditorActionListener(BaseWidgetView.this);
            Activity hostActivity = ViewUtils2.getHostActivity(input);
            if (hostActivity != null){
                hostActivity.getWindow().getAttributes().softInputMode =
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            }
            InputMethodManager imm = (InputMethodManager) AppContext.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, ViewUtils2.isLandscape(layout.getContext()) ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
        }
    }

    /**
     * Acts only on steps of type 8. It registers this fragment with ElementLoader for the element,
     * then either advances through the step's CTA for auto-advance walkthroughs or dismisses with
     * animation and notifies the listener.
     */
    @Override
    public void onStepSkipped(ElementData step) {
        if (step != null && step.getType() == 8) {
            ElementLoader.getInstance().register(step.getId(), this);
            if (promotion != null && promotion.isCurrentStepWT() && ((PromotionConfig) promotion).getCurrentStep().getSettings().isAutoAdvance()) {
                StepData stepData = ((PromotionConfig) promotion).getCurrentStep().getStepData();
                dispatchCallback(stepData.getCtaId(), stepData.getCta());
            }
            else {
                dismiss(true);
                if (listener != null) {
                    listener.onPromotionDismissed(this, promotion);
                }
            }
        }
    }

    @Override
    public void onScreenElementsChangedVisibility(HashMap<String, WMJsBridgeInterface.ScreenElement> screenElements) {
        Logger2.debug("onScreenElementsChangedVisibility");
    }

    @Override
    public void onViewReady(View view) {

    }

    /**
     * The factory receives this fragment as well as promotionData, so promotionData must already
     * be parsed.
     */
    protected PromotionView createPromotionView() {
        return WidgetLayoutFactory.create(getActivity(), promotion, promotionData, this);
    }

    /**
     * With no promotion view there is nothing to animate, and the fragment is removed directly.
     */
    public void dismiss(boolean withAnim) {
        if (promotionView == null) {
            removeFragment(withAnim);
        } else {
            hideAnimated(promotionView, withAnim);
        }
    }

    /**
     * Advances an active walkthrough step on a screen change only when auto-advance is on. It
     * marks the event as auto-advanced before dispatching. Failures, such as a null promotion, are
     * logged.
     */
    @Override
    public void onScreenChange(String newScreen) {
        try {
            if (promotion.isWalkthrough() && ((PromotionConfig) promotion).getCurrentStep().isWalkthroughActive()) {
                if (((PromotionConfig) promotion).getCurrentStep().getSettings().isAutoAdvance()){
                    ((PromotionConfig) promotion).getCurrentStep().getPromotionEventsData().setAutoAdvanced(true);
                    dispatchCallback(0, "abbi://wt/step");
                }
            }
        } catch (Exception e) {
            Logger2.error("Failed to handle with screenChange "+e.getMessage());
        }
    }

    @Override
    public void onScreenElementClicked(String element) {
        Logger2.debug("onScreenElementClicked");
    }

    /**
     * Handles the three keys registered in onCreateView and ignores any other. On a configuration
     * change that happens while visible, the flag is cleared. Web-based steps and steps in an
     * active tour are dismissed on the main thread with promotionView nulled, so that removal
     * skips the exit animator.
     */
    @Override
    public void onBroadcast(String key, Bundle data) {
        try {
            Logger2.debug("onBroadcastEvent() called with key: %s", key);

            switch (key) {
                case "walkme.sdk.PROMOTION_CALL_DISMISS":
                    dismiss(false);
                    break;
                case "walkme.sdk.BACK_BUTTON_PRESSED":
                    dispatchCallback(-1, "abbi://cancel");
                    break;
                case "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED":
                    if (promotionVisible) {
                        promotionVisible = false;
                        if (webBased || ElementLoader.getInstance().isTourActive()){
                            promotionView = null;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dismiss(true);
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Runs on every resume, so the listener can hear onPromotionShown more than once for the same
     * step.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listener != null){
            listener.onPromotionShown(this, promotion);
        }
    }

    @Override
    public void onBridgeUnloaded() {
        Logger2.debug("onBridgeUnloaded");
    }

    /**
     * Normalises the position to "top" or "bottom". "TOP" becomes "top", while "left" or any other
     * text becomes "bottom". An empty position becomes "bottom" only while the value is empty too.
     * After showTooltip has written "false" to the value, an empty position stays empty.
     */
    protected void setTooltipPosition(HighlightShape shape){
        if (TextUtils.isEmpty(promotionData.getPosition())){
            if (!TextUtils.isEmpty(promotionData.getValue())) return;
            promotionData.setPosition("bottom");
        }
        else if (promotionData.getPosition().equalsIgnoreCase("top")){
            promotionData.setPosition("top");
        }
        else {
            promotionData.setPosition("bottom");
        }
    }

    /**
     * Loads the animation config on first use. A null animator means no entry animation, and
     * failures are only logged.
     */
    protected void animateIn(final View promotionView) {
        try {
            if (animationConfig == null) {
                loadAnimationConfig();
            }
            ObjectAnimator objectAnimator = AnimationHelper.createAnimator(promotionView, animationConfig, true);
            if (objectAnimator != null) {
                objectAnimator.start();
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Requests accessibility focus when accessibility is on, the promotion's own flag (or the
     * global default) allows it, and the focus mode is "enabled". Input steps are skipped so the
     * input keeps focus. It then sets the panel background: the mask drawable for walkthrough
     * steps, an overlay colour otherwise, or transparent when there is no custom background or
     * this is a WalkthroughFragment.
     */
    protected void configureGroup(ViewGroup panel, WidgetConfig data) {
        final Boolean focusRequested = promotion.getIsRequestAccessibilityFocus() != null ? promotion.getIsRequestAccessibilityFocus() : ActivityTracker2.getInstance().getConfig().isAccessibilityFocusEnabled();
        try {
            if (ActivityTracker2.getInstance().getConfig().isAccessibilityEnabled() && focusRequested && SdkState.getInstance().getAccessibilityFocusMode().equals("enabled")) {
                PromotionConfig wrapper = this.promotion.isCurrentStepWT() ? (PromotionConfig) this.promotion : null;
                if (wrapper == null || !wrapper.getCurrentStep().getSettings().isInputStep()) {
                    panel.setFocusable(true);
                    panel.setFocusableInTouchMode(true);
                    panel.requestFocus();
                    panel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    // The live-region call is made only above API 19.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        panel.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE);
                    }
                    panel.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }
        catch (Exception e){
            Logger2.error("can't requestfocus in accessibility" + e.getMessage());
        }

        if (promotionData.isCustomBackground() && !(this instanceof WalkthroughFragment)) {
            if (promotion.isCurrentStepWT()) {
                ViewUtils2.setViewBackground(panel, maskView = createBackground(data));
            } else {
                int backgroundColor = BubbleColors.overlayColor;
                if (data.getBackgroundColor() != null) {
                    try {
                        int color = Color.parseColor(data.getBackgroundColor());
                        float alpha = Float.parseFloat(data.getBackgroundAlpha());
                        backgroundColor = ViewUtils2.withAlpha(color, alpha);
                    }
                    catch (Exception ignored){
                    }
                }
                panel.setBackgroundColor(backgroundColor);
            }
        }
        else {
            // Zero is fully transparent, so the host screen shows through the panel.
            panel.setBackgroundColor(0);
        }

        if (promotion.isCurrentStepWT()){
            setTooltipPosition(((PromotionConfig)promotion).getHighlightShape());
        }
    }

    /**
     * Walkthroughs read the current step, and other promotions are cast to ProgressStep directly.
     * Only walkthroughs fall back to a default animation when the step has none.
     */
    protected void loadAnimationConfig() {
        try {
            ProgressStep step = promotion.isWalkthrough() ? ((PromotionConfig) promotion).getCurrentStep() : (ProgressStep)promotion;
            animationConfig = step.getAnimationConfig();
            if (animationConfig == null) {
                if (promotion.isWalkthrough()) {
                    animationConfig = ((PromotionConfig) promotion).getDefaultAnimationConfig();
                }
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * configureGroup gets null data here. Each step-data entry names a component group by index,
     * which is parsed and routed by type to addPromotion, applyMask or showTooltip. An exception
     * stops the remaining entries.
     */
    protected void buildPromotion(RelativeLayout panel) {
        try {
            configureGroup(panel, null);
            PromotionConfig wrapper = (PromotionConfig) promotion;
            for (StepData data : wrapper.getCurrentStep().getStepDataList()) {
                // This local promotion is the current step and shadows the field, so showTooltip
                // receives the step.
                ProgressStep promotion = wrapper.getCurrentStep();
                int index = data.getIndex();
                ComponentGroup cg =  promotion.getComponentGroups().get(index);
                WidgetConfig stepData = WidgetConfigParser.parse(cg.getJson());
                switch (data.getType()){
                    case COMPONENT_TYPE_PROMOTION:
                        addPromotion(panel, stepData);
                        break;
                    case COMPONENT_TYPE_MASK:
                        applyMask(panel, stepData);
                        break;
                    case COMPONENT_TYPE_TOOLTIP:
                        showTooltip(promotion, index);
                        break;
                }
            }
        } catch (Exception e){
            Logger2.error(e.toString());
        }
    }

    @Override
    public boolean onPreDraw() {
        return true;
    }

    /**
     * super returns null for a plain Fragment, so both the null-promotion path and the error path
     * return no view. promotionVisible is set before any check. Listener setup happens after
     * addLayer, so subclasses build their content before any callback can arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = super.onCreateView(inflater, container, savedInstanceState);
        promotionVisible = true;
        try {
            if (promotion == null) {
                dismiss(false);
                return null;
            }
            promotionLayout = createPromotionLayout();
            // New content (setContentView) clears the container and takes the promotion's view
            // with it: the view is put back over the new content.
            promotionLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) { }

                @Override
                public void onViewDetachedFromWindow(final View v) {
                    // The content container is looked up when the detach happens. The re-add is
                    // posted, so it runs after the current layout change, and only if the view
                    // still has no parent and the fragment is neither removed nor being removed.
                    final ViewGroup content = getActivity() != null ? (ViewGroup) getActivity().findViewById(android.R.id.content) : null;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if (content != null && v.getParent() == null && isAdded() && !isRemoving()) {
                                content.addView(v);
                            }
                        }
                    });
                }
            });
            ProgressStep promo = promotion != null && promotion.isWalkthrough() ? ((PromotionConfig) promotion).getCurrentStep() : (ProgressStep)promotion;
            // Parsed before addLayer because subclasses read promotionData while building.
            promotionData = WidgetConfigParser.parse(promo.getJson());
            addLayer(promotionLayout, promotionData);
            Logger2.debug("=======PROMOTION - %d - is on screen ==========", promotion.getPromotionId());
            // Web-based steps register the clicked element with ElementLoader, and add a keyboard
            // listener only when that element takes keyboard input.
            if (webBased) {
                try {
                    targetConfig = ((PromotionConfig)promotion).getClickedElement().getElementData();
                    ElementLoader.getInstance().register(targetConfig.getId(), this);
                    if (targetConfig.hasKeyboardInput()) {
                        KeyboardUtils.registerListener(new WeakReference<Activity>(getActivity()), this);
                    }
                } catch (Exception e) { Logger2.error(e.toString()); }
            } else if (ElementLoader.getInstance().isTourActive() && promo.getDisplayType() == 2) {
                ElementLoader.getInstance().addViewListener(this);
            }
            // For input steps, keyboard events are watched and the target's editor is hooked. A
            // non-null target gets the attach and pre-draw listeners and has its location
            // recorded.
            if (promotion.isCurrentStepWT()){
                PromotionConfig wrapper = ((PromotionConfig) promotion);
                View target = wrapper.getHighlightShape().getTargetView();
                if (wrapper.getCurrentStep().getSettings().isInputStep()) {
                    KeyboardUtils.registerListener(new WeakReference<Activity>(getActivity()), this);
                    setupEditText(target);
                }
                if (target != null) {
                    attachedView = target;
                    anchorLocation = ViewLocator.getLocation(target);
                    attachListeners(target);
                }
            }
            // The keys match the cases in onBroadcast, and onDestroyView unregisters them.
            EventBus.getInstance().registerListener(this, "walkme.sdk.PROMOTION_CALL_DISMISS", "walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED", "walkme.sdk.BACK_BUTTON_PRESSED");
            if (promotion != null && promotion.isCurrentStepWT() && ((PromotionConfig) promotion).getCurrentStep().getSettings().isAutoAdvance()) {
                // Advances the walkthrough once its target view is no longer on screen
                visibilityListener = new TouchEventDispatcher.TouchListener() {
                    @Override
                    public void onVisibilityChanged(boolean visible) { }

                    @Override
                    public void onTouchEvent(MotionEvent event) {
                        // Only finger-up events are checked, so the finder runs once per tap.
                        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                            return;
                        }
                        boolean shown = promotion != null && promotion.isWalkthrough() && ((PromotionConfig) promotion).getCurrentStep().getSettings().isAutoAdvance();
                        // The target counts as gone if it is missing, its window is GONE, the
                        // activity is gone, or the step's page element can no longer be found.
                        boolean hidden = shown && (attachedView == null || attachedView.getWindowVisibility() == View.GONE ||
                                getActivity() == null || new ViewFinder(getActivity(),((PromotionConfig) promotion).getCurrentStep().getSettings().getPageElement(), false, false).getView() == null);
                        if (hidden) {
                            ((PromotionConfig) promotion).getCurrentStep().getPromotionEventsData().setAutoAdvanced(true);
                            StepData stepData = ((PromotionConfig) promotion).getCurrentStep().getStepData();
                            dispatchCallback(stepData.getCtaId(), stepData.getCta());
                        }
                    }
                };
                TouchEventDispatcher.getInstance().addListener(visibilityListener);
            }
            return promotionLayout;
        } catch (Exception e) {
            // The destroy event is still broadcast so the rest of the SDK can treat the promotion
            // as ended. Here promotion is non-null, because the null case returned earlier.
            Logger2.error("Events.BUS_KEY_PROMOTION_DESTROYED sent from ABPromotionFragment onCreateView method Exception: "+e.toString());
            Bundle data = new Bundle();
            data.putLong("promotion_id", promotion.getPromotionId());
            EventBus.getInstance().send("walkme.sdk.PROMOTION_DESTROYED", data);
            return layout;
        }
    }

    /**
     * Synchronized so that focus loss, editor action and step finish cannot both dispatch. Only
     * the first successful call sends the step's CTA. If reading the step fails, the flag is
     * restored so that a later trigger can retry. Listener exceptions are swallowed in
     * dispatchCallback and do not restore it.
     */
    protected synchronized void triggerTooltip() {
        try {
            if (ctaPending) {
                ctaPending = false;
                StepData step = (((PromotionConfig) promotion).getCurrentStep()).getStepData();
                dispatchCallback(step.getCtaId(), step.getCta());
            }
        } catch (Exception e) {
            ctaPending = true;
        }
    }

    /**
     * Clears the visible flag, unregisters the keyboard listener and detaches the listeners. For
     * an EditText target it puts back the saved editor listener and clears the focus listener. It
     * then calls super, leaves the event bus, and broadcasts the destroy event, whose bundle
     * carries no id when promotion is null. The inner catch only stops Errors, and an Exception
     * there jumps to the outer catch.
     */
    @Override
    public void onDestroyView() {
        try {
            promotionVisible = false;
            KeyboardUtils.unregisterListener(this);
            detachListeners();
            try {
                if (promotion != null && promotion.isWalkthrough()) {
                    PromotionConfig wrapper = (PromotionConfig) promotion;
                    View target = wrapper.getHighlightShape() != null ? wrapper.getHighlightShape().getTargetView() : null;
                    if (target instanceof EditText) {
                        EditText input = (EditText) target;
                        input.setOnEditorActionListener(editorListener != null ? editorListener.get() : null);
                        input.setOnFocusChangeListener(null);
                    }
                }
            } catch (Error e){
            }
            super.onDestroyView();
            EventBus.getInstance().unregisterListener(this);
            Bundle data = new Bundle();
            if (promotion != null) {
                data.putLong("promotion_id", promotion.getPromotionId());
            }
            EventBus.getInstance().send("walkme.sdk.PROMOTION_DESTROYED", data);
        } catch (Exception e) {
            Logger2.error(e.toString());
        }
    }

    /**
     * Returns false so the default editor handling still runs after the original listener is
     * called.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
        {
            try {
                // Any action code advances an input step that advances on editor action. Only
                // done, next, go and search hide the keyboard, and only in landscape.
                if (((PromotionConfig) promotion).getCurrentStep().getSettings().isInputStep() && ((PromotionConfig) promotion).getCurrentStep().getSettings().isAdvanceOnEditorAction()){
                    if (ViewUtils2.isLandscape(textView.getContext()) && (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_NEXT || i == EditorInfo.IME_ACTION_GO || i == EditorInfo.IME_ACTION_SEARCH)) {
                        KeyboardUtils.hideKeyboard(textView);
                    }
                    editorDone = true;
                    triggerTooltip();
                }
                else {
                    editorActionReceived = true;
                }
            } catch (Exception e){
            }
            if (editorListener != null && editorListener.get() != null) {
                try {
                    // The original listener's return value is ignored.
                    editorListener.get().onEditorAction(textView, i, event);
                } catch (Exception e){
                    Logger2.error("failed to call onEditorAction "+e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Receives shown on each resume, action for CTAs, back presses and auto-advance, and dismissed
     * for tooltip close, skipped steps and the delayed detach check.
     */
    public interface PromotionListener {
        void onPromotionShown(BaseWidgetView view, WMPromotionObject promo);
        void onPromotionAction(BaseWidgetView view, WMPromotionObject promo, String url, long buttonId);
        void onPromotionDismissed(BaseWidgetView view, WMPromotionObject promo);
    }
}
