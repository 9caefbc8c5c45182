/*
 * Builds a full-size container that stacks three children in drawing order: the slider pager at
 * the bottom, a full-width header container above it, and the promotion overlay on top, since a
 * FrameLayout draws later children over earlier ones. The view starts INVISIBLE. Every
 * setVisibility call is passed on to registered OnVisibilityChanged listeners after the view's own
 * state has changed. Package-private getters expose the pager, header and promotion view so other
 * classes in this package can drive them.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import velnedex.corp.sportsbook.client.R;

import java.util.ArrayList;
import java.util.List;

public class SliderGameView extends FrameLayout {

    private SliderPager pager;
    private FrameLayout headerContainer;
    private SliderPromotionView sliderPromotionView;

    /**
     * Listeners told of each visibility change; created in init, kept in registration order, with
     * duplicates allowed.
     */
    private List<OnVisibilityChanged> mVisibilityListeners;

    public SliderGameView(@NonNull Context context) {
        this(context, null);
    }

    public SliderGameView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderGameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SliderGameView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Listeners run after super has applied the new state, so a listener that reads
     * getVisibility() sees the new value; every call notifies, even when the value is unchanged.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        for (OnVisibilityChanged listener: mVisibilityListeners) {
            listener.onSliderVisibilityChanged(visibility);
        }
    }

    SliderPager getPager() {
        return pager;
    }

    FrameLayout getHeaderContainer() {
        return headerContainer;
    }

    SliderPromotionView getPromotionView() {
        return sliderPromotionView;
    }

    private void init() {
        // Must be created before the setVisibility call below, because setVisibility iterates this
        // list.
        mVisibilityListeners = new ArrayList<>();
        setVisibility(INVISIBLE);
        initPager();
        initHeader();
        initPromotionView();
        addView(pager);
        addView(headerContainer);
        addView(sliderPromotionView);
    }

    private void initHeader() {
        headerContainer = new FrameLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerContainer.setLayoutParams(layoutParams);
        // The header starts INVISIBLE on its own, so showing the whole slider does not show it.
        headerContainer.setVisibility(INVISIBLE);
    }

    private void initPager() {
        pager = new SliderPager(getContext());
        pager.setId(R.id.slider_pager);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(layoutParams);
    }

    private void initPromotionView() {
        sliderPromotionView = new SliderPromotionView(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sliderPromotionView.setLayoutParams(layoutParams);
    }

    public boolean addVisibilityListener(OnVisibilityChanged listener) {
        return mVisibilityListeners.add(listener);
    }

    public boolean removeVisibilityListener(OnVisibilityChanged listener) {
        return mVisibilityListeners.remove(listener);
    }

    public interface OnVisibilityChanged {
        void onSliderVisibilityChanged(int visibilityState);
    }
}
