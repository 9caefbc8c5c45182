/*
 * Shared base for virtual animal-racing event screens, sitting between the generic animal-racing
 * fragment and the concrete greyhound and horse-racing ones. It removes the parts the virtual
 * screens do not use: sliding-panel touch, the custom header, the flat header and cached header
 * views. It forwards gateway maintenance events to the virtual sports view held by
 * VirtualSportManager. It also keeps the add-to-betslip container of the current page shifted by
 * the latest offset from the virtual view, reapplying that offset whenever the pager moves to
 * another page.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemSingleEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.VirtualHorseRacingPage;
import velnedex.corp.sportsbook.client.ui.view.Header;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.virtuals.IVirtualSportView;
import velnedex.corp.sportsbook.core.bet_browser.virtuals.IVirtualView;
import velnedex.corp.sportsbook.core.bet_browser.virtuals.VirtualSportManager;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.AbstractAnimalRacingSingleEventPagePresenter;
import velnedex.corp.sportsbook.core.single_event.AbstractAnimalRacingSingleEventPresenter;
import velnedex.corp.sportsbook.core.single_event.IAnimalRacingSingleEventPageView;

import javax.annotation.Nonnull;

/**
 * P is the event presenter and F the per-page presenter it drives; subclasses bind both to one
 * sport.
 */
public abstract class VirtualAnimalRacingFragment<P extends AbstractAnimalRacingSingleEventPresenter<F>, F extends AbstractAnimalRacingSingleEventPagePresenter>
                               extends AbstractAnimalRacingSingleEventFragment<P, F>
                               implements IVirtualView.OffsetListener {

    /**
     * Last offset from onOffsetChanged, starting at 0, so that a newly shown page can be placed at
     * once.
     */
    private float mCurrentOffset;

    /**
     * Optional; null means no page recycler is given a listener.
     */
    private RecyclerImpl.OnEmptyViewDisplayedListener emptyViewListener;

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the sliding panel already exists and its touch handling can be
        // turned off.
        mSlidingPanel.setTouchEnabled(false);
    }

    @Override
    public PageType getType() {
        return PageType.NONE;
    }

    @Override
    FrameLayout.LayoutParams createRootLayoutParams() {
        FrameLayout.LayoutParams rootLayoutParams = super.createRootLayoutParams();
        rootLayoutParams.topMargin = 0;
        // Unlike the betslip summary, this fills the parent with no top margin.
        rootLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        return rootLayoutParams;
    }

    @Override
    protected Header createHeader(FragmentActivity activity) {
        return new Header(activity);
    }

    @Override
    protected boolean isFlatHeaderSupported() {
        return false;
    }

    @Override
    public void updateHeader(String title, Event event) {
        //There is no custom header for Virtuals
    }

    @Override
    protected boolean showCarouselLiveIndicator(Event event) {
        // Uses the event's removed flag in place of a live state to decide whether the carousel
        // shows the indicator.
        return event.isRemoved();
    }

    @Override
    public <T extends View> T getCachedView(String key) {
        //We don't need a custom header
        return null;
    }

    @Override
    public void onGatewayMaintenance() {
        super.onGatewayMaintenance();
        // The virtual sports view may be null, so the call is only forwarded when one is
        // registered; the same applies on hide.
        IVirtualSportView view = VirtualSportManager.INSTANCE.getVirtualSportsView();
        if(view != null){
            view.onGatewayMaintenance();
        }
    }

    @Override
    public void hideGatewayMaintenanceView() {
        super.hideGatewayMaintenanceView();
        IVirtualSportView view = VirtualSportManager.INSTANCE.getVirtualSportsView();
        if(view != null){
            view.hideGatewayMaintenanceView();
        }
    }

    @Override
    public void onOffsetChanged(float offset) {
        // Save current offset for overriding translation Y when new page is selected
        mCurrentOffset = offset;
        // Skips the move when no page is selected yet; the stored offset is applied later in
        // onRecyclerPageChanged.
        if (mCurrentPage != null) {
            // The current page must be a VirtualHorseRacingPage, or this cast throws.
            VirtualHorseRacingPage page = (VirtualHorseRacingPage)mCurrentPage;
            View container = page.getAddToBetslipContainer();
            // Moves the container up by the offset from its default position, e.g. a default of
            // 120 px and an offset of 40 give a translationY of 80.
            container.setTranslationY(page.getDefaultAddToBetslipTransitionY(container.getContext()) - offset);
        }
    }

    public void setEmptyViewDisplayedListener(RecyclerImpl.OnEmptyViewDisplayedListener listener) {
        // Only stored here; it reaches a page's vertical recycler on the next page change, not on
        // the page already shown.
        this.emptyViewListener = listener;
    }

    @Override
    protected void onRecyclerPageChanged(RecyclerItemSingleEvent<IAnimalRacingSingleEventPageView> recyclerItem) {
        super.onRecyclerPageChanged(recyclerItem);
        // Unlike onOffsetChanged, there is no null check, so mCurrentPage must be set by the time
        // super returns.
        VirtualHorseRacingPage page = (VirtualHorseRacingPage)mCurrentPage;
        View container = page.getAddToBetslipContainer();
        // Reapplies the saved offset so the new page's container lines up with the offset already
        // in effect.
        container.setTranslationY(page.getDefaultAddToBetslipTransitionY(container.getContext()) - mCurrentOffset);
        if (emptyViewListener != null) {
            // Takes the page attached to the item just selected, which may differ from
            // mCurrentPage.
            page = (VirtualHorseRacingPage)recyclerItem.getAttachedPage();
            page.getVerticalPageRecycler().setEmptyViewDisplayedListener(emptyViewListener, true);
        }
    }
}
