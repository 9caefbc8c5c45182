/*
 * Shows the outright and special selections of one event as a pane that slides in from the right
 * over the previous page. The presenter is chosen from the page description in the arguments: an
 * animal-racing sport gets the animal-racing presenter, and any other sport gets the standard one.
 * The presenter sends list data to showListItems, which turns it into recycler rows.
 * updateDescriptionArguments writes a changed description back into the arguments and the
 * navigation, so the pane is rebuilt from the latest one when it is reopened.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorseRacingEwHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMEVHorseRacingSelection;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMEVSelection;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.IOutrightSpecialView;
import velnedex.corp.sportsbook.core.bet_browser.animal_racing.AnimalRacingOutrightPresenter;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.OutrightSpecialsEventPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.ListItemMevSelection;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.data.HorseRacingEwHeaderListItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class OutrightSpecialSEVFragment extends BetContentFragment<OutrightSpecialsEventPresenter, IOutrightSpecialView, SportsBrowserTabs, TimeFilter> implements IOutrightSpecialView {

    @Override
    protected OutrightSpecialsEventPresenter createPresenter(IClientContext clientContext) {
        Bundle args = getArguments();
        BetBrowserModel.PageDescription description = null;
        boolean animalRacing = false;

        if (args != null) {
            description = (BetBrowserModel.PageDescription) args.getSerializable("page_description_key");
            animalRacing = description.dataDescription.sport.isAnimalRacing;
        }

        return animalRacing
                ? new AnimalRacingOutrightPresenter(clientContext, description)
                : new OutrightSpecialsEventPresenter(clientContext, description);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checking for the id keeps a second shadow from being added when the root already holds
        // one. The shadow is 8 dp wide and is shifted left by its own width, so it sits just
        // outside the left edge of the pane. At a density of 2, for example, it is 16 px wide and
        // placed at -16.
        if (view.findViewById(R.id.bet_browser_drop_shadow) == null) {
            int shadowWidth = UiTools.getPixelForDp(getActivity(), 8.0F);
            View fragmentDropShadow = new View(getActivity());
            fragmentDropShadow.setId(R.id.bet_browser_drop_shadow);
            fragmentDropShadow.setLayoutParams(new ViewGroup.LayoutParams(shadowWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            fragmentDropShadow.setTranslationX(-shadowWidth);
            fragmentDropShadow.setBackgroundResource(R.drawable.shadow_left);
            mRootView.addView(fragmentDropShadow);
        }

        // Resets the translation and the alphas that an earlier animation may have changed, then
        // shows the back button while hiding the tabs and filters.
        setSwipeEnabled(true);
        mRootView.setTranslationX(0f);
        mHeaderLayout.setAlpha(1f);
        mFiltersLayout.setAlpha(1f);
        mTabLayout.setAlpha(1f);
        setTabsVisibility(false);
        setFiltersVisibility(false);
        setBtnBackVisibility(true);
    }

    @Override
    Animator getEnterAnimator() {
        // Slides the pane from one full width to the right back to 0 over 400 ms. The width is
        // read when this is called, so before layout it is 0 and the pane does not move.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X, mRootView.getWidth(), 0f);
        animator.setInterpolator(PAGE_INTERPOLATOR);
        animator.setDuration(400L);
        return animator;
    }

    @Override
    Animator getInternalExitAnimator() {
        // Mirrors the enter animation, sliding the pane from 0 out to its full width on the right.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X, 0f, mRootView.getWidth());
        animator.setInterpolator(PAGE_INTERPOLATOR);
        animator.setDuration(400L);
        return animator;
    }

    @Override
    public void onDestroyView() {
        // The listeners are cleared before the base class tears the view down, so the recycler and
        // the container stop calling into this fragment.
        mRecycler.setSwapListener(null);
        mContainerLayout.setSwipeListener(null);
        super.onDestroyView();
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        // Tracking runs after the base activation, using the presenter's page type and current
        // tab.
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this, mPresenter.getType(), mPresenter.getCurrentTab());
    }

    @Override
    protected void onFilterSelect(IOutrightSpecialView view, TimeFilter item) {
        // The click is tracked before the base class applies the filter.
        mPresenter.trackOnTimeFilterClick(item);
        super.onFilterSelect(view, item);
    }

    @Override
    public void onRecyclerViewBlocked(boolean block) {
        mRecycler.onBlockDataUpdates(block);
    }

    @Override
    public void showListItems(List<ListItemData> list, UpdateAnimation anim) {
        // Rebuilds the whole list on each call. Each-way headers become header rows, and
        // selections become horse-racing or plain rows based on the event's sport. Every other
        // item type is dropped.
        List<RecyclerItem> uiList = new ArrayList<>();
        for (ListItemData listData : list) {
            if (listData.getType() == ListItemData.Type.HORSE_RACING_EW_HEADER) {
                uiList.add(new RecyclerItemHorseRacingEwHeader((HorseRacingEwHeaderListItem) listData));
            } else if (listData.getType() == ListItemData.Type.SELECTION_MEV) {
                ListItemMevSelection mevSelection = (ListItemMevSelection) listData;
                if (mevSelection.getEvent().getSport().isAnimalRacing) {
                    uiList.add(new RecyclerItemMEVHorseRacingSelection(mevSelection, mEventCallbacks));
                } else {
                    uiList.add(new RecyclerItemMEVSelection(mevSelection, mEventCallbacks));
                }
            }
        }
        mRecycler.updateItems(uiList, anim);
    }

    @Override
    public void showDefaultHeader() {
        // Do nothing
    }

    @Override
    public void updateDescriptionArguments(BetBrowserModel.PageDescription description) {
        // Storing the description in the arguments means a recreated fragment's createPresenter
        // reads the updated description and not the original one.
        getArguments().putSerializable("page_description_key", description);
        getNavigation().updateAzDescription(description);
    }

    @Override
    public PageType getType() {
        return PageType.AZ;
    }

    @Override
    public boolean canBeReopened() {
        return true;
    }

    @Override
    public IOutrightSpecialView getIView() {
        return this;
    }
}
