/*
 * Full-screen user menu page whose rows and title come from the presenter through applyItems. Each
 * menu component is wrapped in a recycler row that reports clicks back to this fragment. Clicks on
 * logout, bonus history and betting history first send their tracking events, and then every click
 * goes to the presenter. The back button, a swipe and the activity back press all call the
 * presenter's onBackClick. The page slides in from its right edge and out again, using its own
 * width.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.animation.interpolator.BezInterpolator;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemUserMenu;
import velnedex.corp.sportsbook.client.ui.view.SwipeLayout;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.user_menu.IUserMenuView;
import velnedex.corp.sportsbook.core.user_menu.UserMenuPresenter;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;
import velnedex.corp.sportsbook.core.user_menu.menu.IUserMenuComponent;
import velnedex.corp.sportsbook.core.user_menu.menu.UserMenuItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class UserMenuFragment extends AbstractFragment<UserMenuPresenter, IUserMenuView>
        implements IUserMenuView,
        RecyclerItemUserMenu.Listener
{
    private RecyclerImpl mRecycler;
    private TextView mTitleView;

    @Override
    public boolean isOpenAfterSessionExpired()
    {
        return true;
    }

    @Override
    public boolean isLoginRequired()
    {
        return false;
    }

    @Override
    public PageType getType()
    {
        return PageType.USER_MENU;
    }

    @Override
    protected UserMenuPresenter createPresenter(IClientContext clientContext)
    {
        return new UserMenuPresenter(clientContext);
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_user_menu, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The fragment is the click listener, and onViewClick routes this id to the presenter.
        view.findViewById(R.id.menu_button_back).setOnClickListener(this);

        mTitleView = view.findViewById(R.id.menu_title_view);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        mRecycler = new RecyclerImpl(recyclerView);

        SwipeLayout swipeLayout = view.findViewById(R.id.menu_swipe_layout);
        swipeLayout.setSwipeEnabled(true);
        // Swiping counts as pressing back and goes to the same presenter call.
        swipeLayout.setSwipeListener(() -> mPresenter.onBackClick(UserMenuFragment.this));
    }

    @Override
    public void onViewClick(View view)
    {
        super.onViewClick(view);
        switch (view.getId())
        {
            case R.id.menu_button_back:
                mPresenter.onBackClick(this);
        }
    }

    @Override
    protected void onBecomeActive()
    {
        super.onBecomeActive();
        // Reports each activation to the tracking dispatcher after the base handling.
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    @Override
    public boolean onActivityBackPressed()
    {
        // The presenter's boolean result goes back to the activity as the back-press result.
        return mPresenter.onBackClick(this);
    }

    @Override
    public void applyItems(UserMenuItems items)
    {
        final List<RecyclerItem> recyclerItems = new ArrayList<>();
        for (IUserMenuComponent component : items.getItems())
        {
            recyclerItems.add(new RecyclerItemUserMenu(component, this));
        }

        // The last row's divider is hidden so no line is drawn below the final item. An empty item
        // list makes size() - 1 equal -1, and get throws IndexOutOfBoundsException.
        final RecyclerItemUserMenu lastRecyclerItem = (RecyclerItemUserMenu) recyclerItems.get(recyclerItems.size() - 1);
        lastRecyclerItem.setDividerVisible(false);

        mRecycler.updateItems(recyclerItems);

        // The header title value is turned into display text through ResourceIdHolder with this
        // context.
        mTitleView.setText(ResourceIdHolder.stringFromEnum(items.getHeaderTitle(), getContext()));
    }

    @Override
    public void onNewArguments(Bundle bundle)
    {
        super.onNewArguments(bundle);
        // The value is read under the UserMenuStringIds class name as key; if the bundle lacks
        // that key, getString passes null.
        mPresenter.onNewArguments(this, bundle.getString(UserMenuStringIds.class.getName()));
    }

    @Override
    public void onItemClicked(IUserMenuComponent component)
    {
        // Only these three entries send a specific tracking event before the shared presenter
        // call.
        if (component.getDisplayingName() == UserMenuStringIds.LOGOUT)
        {
            UITrackDispatcher.IMPL.onUserMenuLogoutClick();
        } else if (component.getDisplayingName() == UserMenuStringIds.BONUS_HISTORY){
            UITrackDispatcher.IMPL.onUserMenuBonusHistoryClick();
        } else if (component.getDisplayingName() == UserMenuStringIds.BETTING_HISTORY){
            UITrackDispatcher.IMPL.onUserMenuBetHistoryClick();
        }
        mPresenter.onItemClicked(this, component);
    }

    @Override
    Animator getEnterAnimator()
    {
        // Slides the root from its full width at X back to 0, entering from the right with the
        // page interpolator and the shared fragment duration; the width is read when the animator
        // is built.
        final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X, mRootView.getWidth(), 0);
        translationAnimator.setInterpolator(BezInterpolator.getPageInterpolator());
        translationAnimator.setDuration(mFragmentAnimationDuration);
        return translationAnimator;
    }

    @Override
    Animator getInternalExitAnimator()
    {
        // Mirror of the enter animation: moves from 0 to the full width, leaving to the right.
        final ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X, 0, mRootView.getWidth());
        translationAnimator.setInterpolator(BezInterpolator.getPageInterpolator());
        translationAnimator.setDuration(mFragmentAnimationDuration);
        return translationAnimator;
    }

    @Override
    protected IUserMenuView getIView()
    {
        return this;
    }
}
