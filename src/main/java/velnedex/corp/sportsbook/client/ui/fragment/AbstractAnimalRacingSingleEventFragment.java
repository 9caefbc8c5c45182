/*
 * Base screen for an animal racing event that combines a paged event recycler from the superclass
 * with a horizontal carousel of race-time radio buttons, one per event in the meeting.
 * updateRacingEventsCarousel builds or rebinds the carousel and hides it when there are fewer than
 * two events. Checking a button scrolls the pager to the same index, which means carousel order
 * and pager order must match. Each carousel button keeps its Event as a tag and uses its position
 * as its id, and onCheckedChanged and switchToEvent read both back.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.AutoScrollUtil;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerNavigationManager;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.view.Header;
import velnedex.corp.sportsbook.client.ui.view.HeaderHorseEvent;
import velnedex.corp.sportsbook.client.ui.view.ProgressView;
import velnedex.corp.sportsbook.client.ui.view.animation.HorseRacingTimeRadioButton;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.AbstractAnimalRacingSingleEventPagePresenter;
import velnedex.corp.sportsbook.core.single_event.AbstractAnimalRacingSingleEventPresenter;
import velnedex.corp.sportsbook.core.single_event.IAnimalRacingSingleEventPageView;
import velnedex.corp.sportsbook.core.single_event.IAnimalRacingSingleEventView;
import velnedex.corp.sportsbook.core.util.HorseRacingDataFormatter;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Animal racing Single Event screen (e.g. Horse/Greyhound screen)
 */
public abstract class AbstractAnimalRacingSingleEventFragment<P extends AbstractAnimalRacingSingleEventPresenter<F>, F extends AbstractAnimalRacingSingleEventPagePresenter>
        extends SingleEventBaseFragment<P, IAnimalRacingSingleEventView, F, IAnimalRacingSingleEventPageView>
        implements IAnimalRacingSingleEventView, RadioGroup.OnCheckedChangeListener {

    private FrameLayout mContentView;
    private ProgressView mProgressView;
    private View mNoDataView;

    private HorizontalScrollView mTimeCarouselScroll;
    private RadioGroup mTimeCarousel;

    /**
     * This margin pushes the pager below the carousel while the carousel is shown.
     * onCreateContentView resets it from a dimension, so a setTopMargin call only lasts if it
     * comes after that.
     */
    private int mTopMargin;

    @Override
    public PageType getType() {
        return PageType.RACING_SINGLE_EVENT;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root wraps the superclass content view and later gets the progress view
        // added on top.
        mContentView = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_horse_racing_sev, null);
        mContentView.setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.recycler_background));

        mTopMargin = getResources().getDimensionPixelSize(R.dimen.horse_racing_sev_carousel_height);

        FrameLayout contentView = (FrameLayout) super.onCreateContentView(inflater, container, savedInstanceState);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        mContentView.addView(contentView);

        // The progress view is added last so it draws above the content. It is centred and starts
        // INVISIBLE.
        mProgressView = new ProgressView(getActivity());
        mProgressView.setVisibility(View.INVISIBLE);
        mProgressView.setColor(ContextCompat.getColor(container.getContext(), R.color.sb_colour8));
        int size = getResources().getDimensionPixelSize(R.dimen.progress_size);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(size, size);
        progressParams.gravity = Gravity.CENTER;
        mProgressView.setLayoutParams(progressParams);
        mContentView.addView(mProgressView);

        mNoDataView = mContentView.findViewById(R.id.horse_racing_sev_empty);

        return mContentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Navigation is attached on start and detached in onStop, so the two calls stay paired
        // across the visible lifetime.
        attachViewForNavigation(RecyclerNavigationManager.Type.ANIMAL_RACING, mContentView);
    }

    @Override
    public void onStop() {
        super.onStop();
        detachViewForNavigation(mContentView);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTimeCarouselScroll = view.findViewById(R.id.racing_events_carousel_scroll);
        mTimeCarousel = view.findViewById(R.id.racing_events_carousel);
        // The listener is set here, and updateRacingEventsCarousel removes and re-adds it around
        // programmatic checks.
        mTimeCarousel.setOnCheckedChangeListener(this);
    }

    @Override
    protected Header createHeader(FragmentActivity activity) {
        HeaderHorseEvent headerHorseEvent = new HeaderHorseEvent(activity);
        headerHorseEvent.getTitleView().setOnClickListener(view -> {
            togglePanel();
        });
        // The fragment itself handles clicks for both the close and collapse header buttons.
        headerHorseEvent.setViewOnClickListener(this, R.id.button_close);
        headerHorseEvent.setViewOnClickListener(this, R.id.header_icon_collapse);
        return headerHorseEvent;
    }

    @Override
    public void updateHeader(String id, Event event) {
        ((HeaderHorseEvent) getHeaderLayout()).getTitleView().setEvent(event);
    }

    @Override
    public void updateRacingEventsCarousel(Event selectedEvent, List<Event> events, boolean isUserAction) {
        final ViewGroup.MarginLayoutParams pagerLayoutParams = (ViewGroup.MarginLayoutParams) mPagerRecycler.getRecyclerView().getLayoutParams();
        // The carousel is hidden when there is no selection or at most one event, and the margin
        // is dropped so the pager fills the freed space.
        if (selectedEvent == null || events.size() <= 1) {
            mTimeCarousel.setVisibility(View.GONE);
            mTimeCarouselScroll.setVisibility(View.GONE);
            pagerLayoutParams.topMargin = 0;
            mPagerRecycler.getRecyclerView().requestLayout();
            return;
        }

        pagerLayoutParams.topMargin = mTopMargin;
        mPagerRecycler.getRecyclerView().requestLayout();

        mTimeCarousel.setVisibility(View.VISIBLE);
        mTimeCarouselScroll.setVisibility(View.VISIBLE);

        // The listener is removed so that setChecked inside setupCarouselItem does not fire
        // onCheckedChanged and scroll the pager.
        mTimeCarousel.setOnCheckedChangeListener(null);
        // If no event matches, checkedId stays 0, which is also the id of the first button. A
        // scrollTo of -1 means no target.
        int checkedId = 0;
        int scrollTo = -1;
        // When the count is unchanged, the existing buttons are rebound by position. scrollTo is
        // never set in this branch, so the carousel only smooth-scrolls to the checked button.
        if (events.size() == mTimeCarousel.getChildCount()) {
            for (int i = 0; i < events.size(); ++i) {
                Event event = events.get(i);
                HorseRacingTimeRadioButton horseRacingTimeRadioButton = (HorseRacingTimeRadioButton) mTimeCarousel.getChildAt(i);
                boolean isChecked = selectedEvent.getId().equals(event.getId());
                setupCarouselItem(horseRacingTimeRadioButton, event, i, isChecked);
                if (isChecked) {
                    checkedId = horseRacingTimeRadioButton.getId();
                }
            }
        } else {
            mTimeCarousel.removeAllViews();
            int width = getResources().getDimensionPixelOffset(R.dimen.horse_racing_meeting_sub_item_width);
            int margin = getResources().getDimensionPixelOffset(R.dimen.horse_racing_time_item_padding);
            for (int i = 0; i < events.size(); ++i) {
                Event event = events.get(i);

                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.HorseRacingTimeButton);
                HorseRacingTimeRadioButton rb = new HorseRacingTimeRadioButton(contextThemeWrapper, null, 0);
                rb.setClickable(true);

                boolean isChecked = selectedEvent.getId().equals(event.getId());
                setupCarouselItem(rb, event, i, isChecked);
                if (isChecked) {
                    checkedId = rb.getId();
                }
                // The last finished event wins: with finished races at indices 0, 1 and 2,
                // scrollTo ends at 2.
                if (isUserAction && event.isFinished()) {
                    scrollTo = i;
                }

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                // Margins go only on the outer ends. Since this path runs only with two or more
                // events, the first and last items are always different buttons.
                if (i == 0) {
                    param.leftMargin = margin;
                } else if (i == events.size() - 1) {
                    param.rightMargin = margin;
                }
                mTimeCarousel.addView(rb, param);
            }
        }
        mTimeCarousel.setOnCheckedChangeListener(this);

        // After a user action, the carousel jumps to the latest finished race. Otherwise it brings
        // the checked button into view.
        if (isUserAction && scrollTo >= 0) {
            AutoScrollUtil.scrollViewScrollToItem(mTimeCarouselScroll, mTimeCarousel, scrollTo);
        } else {
            AutoScrollUtil.makeRadioButtonHorizontalVisibleSmoothly(mTimeCarouselScroll, mTimeCarousel, checkedId);
        }
    }

    private void setupCarouselItem(HorseRacingTimeRadioButton horseRacingTimeRadioButton, Event event, int i, boolean isChecked) {
        horseRacingTimeRadioButton.setTag(event);
        horseRacingTimeRadioButton.setTitle(HorseRacingDataFormatter.formatRaceHourName(event));
        horseRacingTimeRadioButton.showIndicator(event.isFinished());
        horseRacingTimeRadioButton.setLive(showCarouselLiveIndicator(event));
        // The id equals the position, so switchToEvent and onCheckedChanged can map an id back to
        // a carousel slot.
        horseRacingTimeRadioButton.setId(i);
        horseRacingTimeRadioButton.setChecked(isChecked);
    }

    /**
     * Subclasses may override this rule; by default the live marker follows the race-off state.
     */
    protected boolean showCarouselLiveIndicator(Event event) {
        return event.isRaceOff();
    }

    /**
     * Switches rendered event page to specified eventId. If marketGroupId is given and the
     * corresponding page exists, switches that page to marketGroupId.
     *
     * @param eventId: id of event of corresponding page
     * @param marketGroupId: id of marketGroup which should be focused
     */
    public void switchToEvent(String eventId, String marketGroupId) {
        // The tab is found by matching the Event tag's id. Checking it while the listener is
        // attached goes through onCheckedChanged, which scrolls the pager.
        for (int i = 0; i < mTimeCarousel.getChildCount(); ++i) {
            View tab = mTimeCarousel.getChildAt(i);
            Event eventTag = (Event) tab.getTag();
            if (eventTag != null && eventId.equals(eventTag.getId())) {
                int checkedId = tab.getId();
                mTimeCarousel.check(checkedId);
                break;
            }
        }

        // The market group switch is skipped when no page view exists for the event.
        if (marketGroupId != null) {
            IAnimalRacingSingleEventPageView pageView = getPageView(eventId);
            if (pageView != null) {
                mPresenter.switchToMarketGroup(pageView, eventId, marketGroupId);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The tag holds the Event set in setupCarouselItem.
        View selectedRadioButton = group.findViewById(checkedId);
        Event newEvent = (Event) selectedRadioButton.getTag();
        // Nothing happens when the presenter already shows this event, which avoids a redundant
        // scroll and rebind.
        boolean isAlreadyDisplayed = ObjectUtils.equals(newEvent.getId(), mPresenter.getCurrentEventId());
        if (!isAlreadyDisplayed) {
            AutoScrollUtil.makeRadioButtonHorizontalVisibleSmoothly(mTimeCarouselScroll, mTimeCarousel, checkedId);
            // The button's position in the carousel is used as the pager position.
            int index = group.indexOfChild(group.findViewById(checkedId));
            mPagerRecycler.scrollToPosition(index, 0);
            mPagerRecycler.notifyDataSetChanged();
        }
    }

    @Override
    public void toggleRacingPost(String eventId, boolean forceState) {
        // The toggle is forwarded only when a page view exists for that event.
        IAnimalRacingSingleEventPageView pageView = getPageView(eventId);
        if (pageView != null) {
            mPresenter.onRacingPostToggle(pageView, eventId, forceState);
        }
    }


    @Override
    protected abstract RecyclerItemType getEventPageRecyclerType();

    @Override
    protected IAnimalRacingSingleEventView getIView() {
        return this;
    }

    @Override
    public void setProgressVisibility(boolean visible) {
        // Hiding uses GONE here, whereas the initial state is INVISIBLE.
        mProgressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoDataView() {
        mNoDataView.setVisibility(View.VISIBLE);
    }

    /**
     * When the gateway comes back, the empty view is cleared and progress is shown until data
     * arrives.
     */
    @Override
    public void onGatewayAlive() {
        super.onGatewayAlive();
        mNoDataView.setVisibility(View.GONE);
        setProgressVisibility(true);
    }

    /**
     * The presenter supplies this map directly.
     */
    public Map<String, Event> getEvents() {
        return mPresenter.getEvents();
    }

    public void setTopMargin(int topMargin) {
        mTopMargin = topMargin;
    }
}
