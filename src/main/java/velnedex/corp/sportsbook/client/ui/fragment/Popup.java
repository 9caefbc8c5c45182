/*
 * Shows an anchored drop-down list of items over the app's content view and keeps it pinned to its
 * anchor. onCreate reads items, selection and start position from the arguments and works out the
 * lowest and rightmost positions that still fit. onCreateView builds a frame holding an optional
 * shadow view under a vertical item container. updatePopupContent rebuilds the items, places them,
 * and adds a one-shot layout listener that evens out widths and sizes the shadow. While the
 * fragment is resumed, a repeating task follows the anchor's screen position and closes the popup
 * once the anchor leaves the window.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.bet_browser.IPopup;
import velnedex.corp.sportsbook.core.bet_browser.PopupPresenter;
import velnedex.corp.sportsbook.core.graphics.Point;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class Popup<P extends PopupPresenter<V, T>, V extends IPopup<T>, T> extends AbstractFragment<P, V> implements IPopup<T> {

    /**
     * Argument keys read in onCreate; the two position keys hold floats in content-view
     * coordinates.
     */
    public static final String ARG_KEY_POSITION_X            = "positionX";
    public static final String ARG_KEY_POSITION_Y            = "positionY";
    public static final String ARG_KEY_ALIGN_WIDTH_BY_ANCHOR_VIEW = "align-width-by-anchor-view";
    public static final String ARG_KEY_ALL_FILTERS           = "all_filter";
    public static final String ARG_KEY_SELECTED_FILTER       = "selected_filter";
    public static final int    DEFAULT_ITEM_HEIGHT_RES_ID    = R.dimen.popup_item_height;

    private final Handler      mHandler                      = new Handler();

    /**
     * Screen position of the content view, filled in onViewCreated and subtracted from anchor
     * screen positions by the check task.
     */
    private int[] mAppWindowLocation = new int[2];
    private int[] mAnchorViewLocation = new int[2];
    /**
     * Polls every 10 ms while resumed, started in onResume and removed in onPause. The anchor's
     * screen position is turned into content-view coordinates, and x is capped so the shadow's
     * right edge stays inside the limit, e.g. max x 1070, shadow width 326 and padding 26 give a
     * cap of 770.
     */
    private final Runnable mPopupScreenLocationCheckTask = new Runnable() {
        @Override
        public void run() {
            if (isResumed()) {
                // A missing or detached anchor closes the popup, and the task is not posted again.
                if(mAnchorView == null || !mAnchorView.isAttachedToWindow()) {
                    exit();
                } else {
                    mAnchorView.getLocationOnScreen(mAnchorViewLocation);
                    int y = mAnchorViewLocation[1] - mAppWindowLocation[1];
                    int x = Math.min(mAnchorViewLocation[0] - mAppWindowLocation[0], (int) (mMaxPopupPositionX - mShadowDecorationView.getWidth() + mContentPaddingForShadow));
                    setPopupPositionX(x);
                    setPopupPositionY(y);
                    mHandler.postDelayed(this, 10);
                }
            }
        }
    };

    private View                        mAnchorView;
    protected T[]                      mItems;
    protected T                        mSelectedItem;
    private LinearLayout    mContentContainer;
    private View               mShadowDecorationView;
    /**
     * Largest y and x the popup may use, from calcMaxPositionXY; both depend on the content view's
     * size and the item count.
     */
    private float                     mMaxPopupPositionY;
    private float                     mMaxPopupPositionX;
    private int                         mMinBottomOffset;
    private int                         mMinRightOffset;
    private boolean                     mIgnoreRightOffset;
    private float mPopupPositionX;
    private float                     mPopupPositionY;
    private boolean mAlignWidthWithAnchorView;
    /**
     * Widest item measured so far, in pixels; it is raised only when a wider item is measured.
     */
    private int measuredWidth;
    /**
     * Extra room around the content taken by the shadow drawable: 26 dp when the brand supplies a
     * shadow, otherwise 0.
     */
    private int mContentPaddingForShadow;
    /**
     * Layout listener added by the latest rebuild and not yet fired, kept so the next rebuild can
     * remove it.
     */
    private View.OnLayoutChangeListener mPendingLayoutListener;

    /**
     * Gives the anchor's offset from the top-left corner of the activity's content view, the same
     * coordinate space the position arguments use. The anchor's context has to be an Activity, or
     * the cast fails.
     */
    public static Point locationForAnchorView(View anchorView) {
        int[] contentViewCoordinates = new int[2];;
        int[] anchorViewCoordinates = new int[2];
        Window window = ((Activity) anchorView.getContext()).getWindow();
        View windowView = window.getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        windowView.getLocationOnScreen(contentViewCoordinates);
        anchorView.getLocationOnScreen(anchorViewCoordinates);
        return new Point(anchorViewCoordinates[0] - contentViewCoordinates[0], anchorViewCoordinates[1] - contentViewCoordinates[1]);
    }

    @Override
    public PageType getType() {
        return PageType.POPUP;
    }

    public void setAnchorView(View anchorView) {
        this.mAnchorView = anchorView;
    }

    /**
     * Changing the flag moves the right-hand limit, so the limits are recomputed and the list
     * rebuilt at once.
     */
    @Override
    public void ignoreRightOffset(boolean mIgnoreRightOffset) {
        this.mIgnoreRightOffset = mIgnoreRightOffset;
        calcMaxPositionXY(mItems.length);
        updatePopupContent(Arrays.asList(mItems), mSelectedItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItems            = readItemsFromArgs();
        mSelectedItem     = readSelectedItemFromArgs();
        mAlignWidthWithAnchorView = getArguments().getBoolean(ARG_KEY_ALIGN_WIDTH_BY_ANCHOR_VIEW, false);
        mPopupPositionX   = getArguments().getFloat(ARG_KEY_POSITION_X);
        mPopupPositionY   = getArguments().getFloat(ARG_KEY_POSITION_Y);
        // Keeps the popup above the footer and bottom menu with a 4 dp gap.
        mMinBottomOffset  = getResources().getDimensionPixelSize(R.dimen.main_footer_height) + getResources().getDimensionPixelSize(R.dimen.bottom_menu_height) + UiTools.getPixelForDp(getActivity(), 4);
        mMinRightOffset   = UiTools.getPixelForDp(getActivity(), 10);
        calcMaxPositionXY(mItems.length);
    }

    /**
     * The lowest y is set so that all items still end above the bottom offset, e.g. a content view
     * 1000 px high, bottom offset 150 and 4 items of 50 px give 1000 - 150 - 200 = 650. The
     * rightmost x is the content width less the 10 dp right offset, unless that offset is ignored.
     */
    private void calcMaxPositionXY(int maxItemsCount) {

        View headerView = getActivity().getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        int itemHeight = getActivity().getResources().getDimensionPixelSize(DEFAULT_ITEM_HEIGHT_RES_ID);
        mMaxPopupPositionY  = headerView.getHeight() - mMinBottomOffset  - itemHeight * maxItemsCount;
        mMaxPopupPositionX  = headerView.getWidth()  - (mIgnoreRightOffset ? 0 : mMinRightOffset);
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());

        mShadowDecorationView = new View(inflater.getContext());
        mShadowDecorationView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The shadow view is only added to the frame when the brand returns a drawable; otherwise
        // it stays detached and translations on it have no visible effect.
        Integer shadowBackgroundDrawable = Brand.getUiFactory().getMarketFilterPopUpShadow();

        if (shadowBackgroundDrawable != null) {
            mShadowDecorationView.setBackgroundResource(shadowBackgroundDrawable);
            mContentPaddingForShadow = UiTools.getPixelForDp(inflater.getContext(), 26);
            root.addView(mShadowDecorationView);
        }

        mContentContainer = new LinearLayout(inflater.getContext());
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mContentContainer.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContentContainer.setBackgroundResource(R.drawable.popup_bg);
        // Added after the shadow, so the content is drawn above it.
        root.addView(mContentContainer);

        // Every touch on the frame is reported to the presenter, and returning false leaves the
        // event unconsumed.
        root.setOnTouchListener((v, event) -> {
            mPresenter.onRootViewTouch();
            return false;
        });
        return root;
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The context is cast to Activity, so the fragment must be hosted by one.
        Window window = ((Activity) getContext()).getWindow();
        View windowView = window.getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        windowView.getLocationOnScreen(mAppWindowLocation);
    }

    /**
     * A new x needs a full rebuild because the check against the right limit uses the item widths;
     * an unchanged value is skipped.
     */
    @Override
    public void setPopupPositionX(float x) {
        if (x == mPopupPositionX) {
            return;
        }
        mPopupPositionX = x;
        updatePopupContent(Arrays.asList(mItems), mSelectedItem);
    }

    /**
     * Y only needs a translation, capped at the lowest allowed position.
     */
    @Override
    public void setPopupPositionY(float y) {
        if (y == mPopupPositionY) {
            return;
        }
        mPopupPositionY = y;
        translatePopupByY(Math.min(y, mMaxPopupPositionY));
    }

    private void translatePopupByX(float x) {
        mContentContainer.setTranslationX(x);
        mShadowDecorationView.setTranslationX(x);
    }

    private void translatePopupByY(float y) {
        mContentContainer.setTranslationY(y);
        mShadowDecorationView.setTranslationY(y);
    }

    abstract T[] readItemsFromArgs();
    abstract T readSelectedItemFromArgs();

    @Override
    public void setOnItemSelectListener(PopupPresenter.OnItemSelectListener<T> listener) {
        mPresenter.setOnItemSelectListener(listener);
    }

    @Override
    public void setOnViewDetachListener(PopupPresenter.OnViewDetachListener listener) {
        mPresenter.setOnViewDetachListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(mPopupScreenLocationCheckTask);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mPopupScreenLocationCheckTask);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPresenter.dispatchViewDetached();
    }

    @Override
    public boolean exit() {
        return mNavigation.removePage(this, false);
    }

    @Override
    public void updatePopupContent(final List<T> items, T selectedItem) {
        mContentContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            int backgroundId;

            // The first item gets rounded top corners and the last rounded bottom corners; a
            // single item takes the top style, since index 0 is checked first.
            if (i == 0) {
                backgroundId = R.drawable.popup_item_rounded_corners_top;
            } else if (i == items.size() - 1) {
                backgroundId = R.drawable.popup_item_rounded_corners_bottom;
            } else {
                backgroundId = R.drawable.popup_item;
            }


            ViewGroup itemView = createItemView(mContentContainer, items.get(i), backgroundId);
            // Width may not exceed the right limit; height is unbounded so the text sets it.
            itemView.measure(MeasureSpec.makeMeasureSpec((int) mMaxPopupPositionX, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            if (itemView.getMeasuredWidth() > measuredWidth) {
                measuredWidth = itemView.getMeasuredWidth();
            }
            mContentContainer.addView(itemView);
        }


        // When the widest item would cross the right limit, the popup is shifted left so its right
        // edge sits on the limit, e.g. width 300 at x 900 with limit 1070 gives 1200 > 1070, so x
        // becomes 770.
        translatePopupByX(needsToPrecisionByX() ? mMaxPopupPositionX - measuredWidth : mPopupPositionX);
        translatePopupByY(mPopupPositionY);

        // A start below the lowest allowed y is shown there first and then slides up to the limit
        // over 300 ms, moving the shadow with the content.
        if (mPopupPositionY > mMaxPopupPositionY) {
            AnimatorSet popUpDownAnimationSet = new AnimatorSet();
            popUpDownAnimationSet.playTogether(
                    ObjectAnimator.ofFloat(mContentContainer, View.TRANSLATION_Y, mPopupPositionY, mMaxPopupPositionY).setDuration(300),
                    ObjectAnimator.ofFloat(mShadowDecorationView, View.TRANSLATION_Y, mPopupPositionY, mMaxPopupPositionY).setDuration(300)
            );
            popUpDownAnimationSet.start();
        }
        // This one-shot listener removes itself on the first layout. It then gives every item a
        // common width and adds dividers. Each rebuild replaces any listener still pending.
        mContentContainer.removeOnLayoutChangeListener(mPendingLayoutListener);
        mPendingLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mContentContainer.removeOnLayoutChangeListener(this);
                final int itemsMaxWidth;

                // With width alignment on and an anchor set, the container is at least as wide as
                // the anchor.
                if (mAlignWidthWithAnchorView && mAnchorView != null) {
                    int anchorWidth = mAnchorView.getWidth();
                    itemsMaxWidth = Math.max(anchorWidth, measuredWidth);
                    mContentContainer.getLayoutParams().width = itemsMaxWidth;
                } else {
                    itemsMaxWidth = Math.max(mContentContainer.getWidth(), measuredWidth);
                }
                int dividerHeight = UiTools.getPixelForDp(view.getContext(), 1);
                int dividerColor = ContextCompat.getColor(view.getContext(), R.color.popup_divider_color);
                for (int i = 0; i < mContentContainer.getChildCount(); i++) {
                    ViewGroup child = (ViewGroup) mContentContainer.getChildAt(i);
                    child.getLayoutParams().width = itemsMaxWidth;
                    // Every item except the first gets a 1 dp divider view added inside it, as
                    // wide as the items.
                    if (i != 0) {
                        View dv = new View(view.getContext());
                        dv.setLayoutParams(new ViewGroup.LayoutParams(itemsMaxWidth, dividerHeight));
                        dv.setBackgroundColor(dividerColor);
                        child.addView(dv);
                    }
                }
                // Shadow width leaves out the shadow padding when the right offset is ignored;
                // height always includes it.
                mShadowDecorationView.getLayoutParams().width = itemsMaxWidth + (mIgnoreRightOffset ? 0 : mContentPaddingForShadow);
                mShadowDecorationView.getLayoutParams().height = mContentContainer.getHeight() + mContentPaddingForShadow;
                mShadowDecorationView.requestLayout();

            }
        };
        mContentContainer.addOnLayoutChangeListener(mPendingLayoutListener);


    }

    /**
     * True when the popup's right edge, its x plus the widest item, passes the right limit.
     */
    private boolean needsToPrecisionByX() {
        return measuredWidth + mPopupPositionX > mMaxPopupPositionX;
    }

    @Override
    public void updatePopupContentByAnchorView(List<T> items, T selectedItem) {
        // The new items and selection are kept for later rebuilds, and the limits follow their
        // count.
        mItems = items.toArray(Arrays.copyOf(mItems, 0));
        mSelectedItem = selectedItem;
        calcMaxPositionXY(mItems.length);
        mPresenter.updateContent(items, selectedItem);
    }

    abstract ViewGroup createItemView(ViewGroup parent, T item, int backgroundId);

    /**
     * Builds the standard item row: fixed row height, wrapped width, and the given background. It
     * is shown as selected when it equals the stored selection, so the item must not be null. The
     * text size is in pixels and only the start padding is replaced. A click hands the item to the
     * presenter.
     */
    ViewGroup createDefaultItemView(ViewGroup parent, final T item, String text, int textSize, int paddingStart, int backgroundId) {
        // Inflated without attaching, since updatePopupContent measures the row before adding it.
        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.popup_item, parent, false);
        container.setBackgroundResource(backgroundId);
        int itemHeight = getResources().getDimensionPixelOffset(DEFAULT_ITEM_HEIGHT_RES_ID);

        container.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                itemHeight
        ));

        container.setSelected(item.equals(mSelectedItem));
        TextView textView = container.findViewById(R.id.popup_item_title);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding(paddingStart, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        container.setOnClickListener(v -> mPresenter.dispatchItemSelect(item));
        return container;
    }
}
