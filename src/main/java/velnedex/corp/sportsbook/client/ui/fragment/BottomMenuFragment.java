/*
 * Builds the bottom navigation bar from the brand's list of page types, creating one view per
 * recognised type in list order and keeping them in a map keyed by type. Item clicks send tracking
 * events and then call the matching presenter method. The presenter drives highlighting,
 * deselecting and shaking of items back through the view methods here. The selected view is
 * tracked so that only one item shows as selected at a time. The presenter receives navigation
 * events only between onStart and onStop.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.AnimationTools;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.view.betslip.BetslipBadge;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.float_menu.BottomMenuPresenter;
import velnedex.corp.sportsbook.core.float_menu.BottomMenuView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class BottomMenuFragment extends AbstractFragment<BottomMenuPresenter, BottomMenuView> implements BottomMenuView {

    /**
     * Scales applied when the current item is highlighted again or an item is deselected. Both are
     * 1, the view's natural size.
     */
    private static final float SCALE_SELECTED = 1.f;
    private static final float SCALE_UNSELECTED = 1.f;

    /**
     * Set to the first created item in onViewCreated and replaced in highlightItem. It must be
     * non-null before highlightItem(View) runs.
     */
    private View mSelectedView;
    /**
     * Non-null only while a shake runs, because the end listener clears it.
     */
    private AnimatorSet shakeAnimation;

    /**
     * Plays four scale steps one after another: shrink to 0.924, grow to 1.378, shrink to 0.93,
     * then settle at 1, so the view ends at its normal size.
     */
    private static AnimatorSet getShakeAnimation(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(
                AnimationTools.scaleAnimator(view, 0.924f, 0.924f, 80, new LinearInterpolator()),
                AnimationTools.scaleAnimator(view, 1.378f, 1.378f, 240, BezInterpolator.getCubicEaseInOutInterpolator()),
                AnimationTools.scaleAnimator(view, 0.93f, 0.93f, 240, new LinearInterpolator()),
                AnimationTools.scaleAnimator(view, 1.f, 1.f, 80, new LinearInterpolator())
        );
        return animatorSet;
    }

    /**
     * Pairs an item's view with its click action. The constructor installs the listener, so
     * creating a MenuItem wires the click.
     */
    public static class MenuItem {
        public final View mView;

        public MenuItem(final View view, final Runnable clickListener) {
            mView = view;
            view.setOnClickListener(v -> clickListener.run());
        }
    }

    /**
     * Insertion-ordered, so iteration follows the brand list. onViewCreated relies on this to pick
     * the first item.
     */
    private final Map<PageType, MenuItem> mItems = new LinkedHashMap<>();

    protected void createItems(final LayoutInflater layoutInflater, final ViewGroup container) {
        // Cleared first so that a recreated view does not keep entries pointing at old views.
        mItems.clear();
        for (PageType pageType : getItems()) {
            // Types without a case get no view. A repeated type adds a second view to the
            // container, but the map keeps only the later one.
            switch (pageType) {
                case AZ:
                    addAZItem(layoutInflater, container);
                    break;
                case LOBBY:
                    addLobbyItem(layoutInflater, container);
                    break;
                case IN_PLAY:
                    addInPlayItem(layoutInflater, container);
                    break;
                case MY_BETS:
                    addMyBetsItem(layoutInflater, container);
                    break;
                case BETSLIP:
                    addBetslipItem(layoutInflater, container);
                    break;
                case MORE:
                    addMoreItem(layoutInflater, container);
                    break;
                default:
            }
        }
    }

    private List<PageType> getItems() {
        return Brand.getUiFactory().getBottomMenuItems();
    }

    protected void addItem(final PageType key, final MenuItem item) {
        mItems.put(key, item);
    }

    protected void addLobbyItem(final LayoutInflater layoutInflater, final ViewGroup container) {
        addItem(PageType.LOBBY, new MenuItem(createMenuItemView(layoutInflater, container,  R.string.gs_icon_btm_nav_home, R.string.home), () -> {
            UITrackDispatcher.IMPL.onBottomLobbyClick(BottomMenuFragment.this);
            mPresenter.onLobbyClick();
        }));
    }

    protected void addAZItem(final LayoutInflater layoutInflater, final ViewGroup container) {
        addItem(PageType.AZ, new MenuItem(createMenuItemView(layoutInflater, container, R.string.gs_icon_btm_nav_a_z,  R.string.bottom_navigation_sports), () -> {
            UITrackDispatcher.IMPL.onBottomAZClick(BottomMenuFragment.this);
            mPresenter.onAZClick();
        }));
    }

    protected void addBetslipItem(final LayoutInflater layoutInflater, final ViewGroup container) {
        // The betslip item gets an empty click action, so tapping it runs nothing from this
        // fragment.
        addItem(PageType.BETSLIP, new MenuItem(createBetslipBadgeItemView(layoutInflater, container), () -> {}));
    }

    protected void addMyBetsItem(final LayoutInflater layoutInflater, final ViewGroup container) {
        addItem(PageType.MY_BETS, new MenuItem(createMenuItemView(layoutInflater, container, R.string.gs_icon_btm_nav_favourite, R.string.my_bets), () -> {
            UITrackDispatcher.IMPL.onMyBetsClick(BottomMenuFragment.this);
            mPresenter.onMyBetsClick();
        }));
    }

    protected void addMoreItem(final LayoutInflater layoutInflater, final ViewGroup container) {
        // Sends two tracking events, the second naming LOBBY as the page, before the presenter
        // handles the avatar click.
        addItem(PageType.MORE, new MenuItem(createMenuItemView(layoutInflater, container, R.string.gs_icon_person_up, R.string.sev_more), () -> {
            UITrackDispatcher.IMPL.onMoreClick(BottomMenuFragment.this);
            UITrackDispatcher.IMPL.onAccountIconClick(PageType.LOBBY);
            mPresenter.onAvatarClick();
        }));
    }

    protected void addInPlayItem(final LayoutInflater layoutInflater, final ViewGroup container) {
        // Unlike the other items, in-play sends no tracking event before calling the presenter.
        addItem(PageType.IN_PLAY, new MenuItem(createMenuItemView(layoutInflater, container, R.string.gs_icon_in_play,  R.string.home_sports_in_play), () -> mPresenter.onInPlayClick()));
    }

    @Override
    protected BottomMenuPresenter createPresenter(IClientContext pClientContext) {
        // The same brand list feeds item creation, so the presenter and the menu see the same
        // types in the same order.
        return new BottomMenuPresenter(pClientContext, getItems());
    }

    @Override
    public View onCreateView(@Nonnull final LayoutInflater layoutInflater, final ViewGroup container, final Bundle state) {
        ViewGroup v = (ViewGroup) layoutInflater.inflate(R.layout.fragment_bottom_menu, container, false);
        // Items are added straight into the inflated root, so the menu's children follow the brand
        // list order.
        createItems(layoutInflater, v);
        return v;
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Takes the first map entry. If the brand list yields no recognised type, the map is empty
        // and next() throws, so at least one known type is required.
        mSelectedView = mItems.entrySet().iterator().next().getValue().mView; // First item is selected by default
    }

    @Override
    public void showPupIndicator(final boolean show) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Added here and removed in onStop, so the presenter listens to navigation only while the
        // fragment is started.
        mNavigation.addNavigationListener(mPresenter);
    }

    @Override
    public void onStop() {
        super.onStop();
        mNavigation.removeNavigationListener(mPresenter);
    }

    @Override
    public void highlightItem(final PageType item) {
        MenuItem menuItem = getItem(item);
                if (menuItem != null) {
                    highlightItem(menuItem.mView);
                }
        // The presenter is told about the highlight even when the type has no item and nothing
        // changed on screen.
        mPresenter.onItemHighlighted(item);
    }

    @Override
    public void shakeItem(final PageType item) {
        MenuItem menuItem = getItem(item);
        if (menuItem != null) {
            shakeItem(menuItem.mView);
        }
    }

    @Override
    public void deselectItem(final PageType item) {
        // Does nothing for a type without an item. Otherwise it resets the scale and clears the
        // selected state.
        final View itemView = getItem(item) != null ? getItem(item).mView : null;
        if (itemView != null) {
            itemView.setScaleX(SCALE_UNSELECTED);
            itemView.setScaleY(SCALE_UNSELECTED);
            itemView.setSelected(false);
        }
    }

    protected View createMenuItemView(final LayoutInflater layoutInflater, final ViewGroup parent, final int iconCode, final int title) {
        // Inflated unattached and then added explicitly so the view can be returned. iconCode and
        // title are string resource ids.
        View view = layoutInflater.inflate(R.layout.bottom_menu_item, parent, false);
        ((TextView)view.findViewById(R.id.icon)).setText(getString(iconCode));
        ((TextView)view.findViewById(R.id.title)).setText(getString(title));
        parent.addView(view);
        return view;
    }

    protected View createBetslipBadgeItemView(final LayoutInflater layoutInflater, final ViewGroup parent) {
        final View view = layoutInflater.inflate(R.layout.bottom_menu_item_betslip, parent, false);
        BetslipBadge betslipBadge = view.findViewById(R.id.betslip_badge);
        // The badge is handed the title TextView from the same inflated item layout.
        betslipBadge.setTitleView((TextView)view.findViewById(R.id.bottom_betslip_title));
        parent.addView(view);
        return view;
    }

    @Override
    public PageType getType() {
        return PageType.NONE;
    }

    private MenuItem getItem(final PageType pageType) {
        return mItems.get(pageType);
    }

    @Override
    protected BottomMenuView getIView() {
        return this;
    }

    private void shakeItem(final View view) {
        // A shake request is ignored while another shake runs, so two quick calls produce one
        // shake. Once it ends, the listener clears the field and the next call starts a fresh
        // animation.
        if (shakeAnimation == null || !shakeAnimation.isRunning()) {
            shakeAnimation = getShakeAnimation(view);
            shakeAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    shakeAnimation = null;
                }
            });
            shakeAnimation.start();
        }
    }

    private void highlightItem(final View view) {
        // Moving to a new view clears the old selection first, so only one item is selected.
        // Highlighting the current view again instead restores its scale and selected state,
        // undoing a deselectItem on it.
        if (view != mSelectedView) {
            mSelectedView.setSelected(false);
            view.setSelected(true);
            mSelectedView = view;
        } else {
            view.setScaleX(SCALE_SELECTED);
            view.setScaleY(SCALE_SELECTED);
            view.setSelected(true);
        }
    }
}
