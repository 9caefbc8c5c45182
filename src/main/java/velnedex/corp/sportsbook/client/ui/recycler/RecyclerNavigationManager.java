/*
 * Adds bottom spacing to scrolling content so it makes room for the small betslip, for an open
 * single event layer, or for the bet builder badge, and updates that spacing as navigation pages
 * come and go. The singleton keeps one (view, manager) pair per attachRecycler call, picks the
 * manager from the Type, and passes every page attach or detach on to every pair. List managers
 * add or remove spacer footers in the view's RecyclerAdapter, keyed by fixed strings. The racing
 * manager changes the view's bottom padding instead and also follows slide events broadcast by
 * SmallBetslipSlideHandler. Each attachRecycler needs a matching detachRecycler with the same view
 * so that layout, slide and bet builder listeners are released.
 */
package velnedex.corp.sportsbook.client.ui.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.fragment.EmptyBetSlipFragment;
import velnedex.corp.sportsbook.client.ui.fragment.QuickBetFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SportsbookAbstractFragment;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemSpace;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.betting.IBetBuilderModel;
import velnedex.corp.sportsbook.core.betting.IBetslipObservable;
import velnedex.corp.sportsbook.core.betting.IBetslipPicks;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerNavigationManager implements ISportsbookNavigation.Listener {

    /**
     * Created lazily on the first getInstance call and shared afterwards.
     */
    private static RecyclerNavigationManager sInstance;
    /**
     * Holds one entry per attachRecycler call, in attach order; attaching the same view twice
     * yields two pairs, and detach matches views by reference only.
     */
    private List<Pair<View, AbstractManager>> mAttachedViews = new ArrayList<>();


    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized RecyclerNavigationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RecyclerNavigationManager();
        }
        return sInstance;
    }

    /**
     * Each call runs attachRecycler only on the manager created for this view, with the
     * navigation passed in this call.
     */
    public void attachRecycler(Type type, ISportsbookNavigation navigation, View view) {
        AbstractManager manager;
        // A null type falls back to DEFAULT.
        if (type == null) {
            type = Type.DEFAULT;
        }
        // BET_BUILDER and DEFAULT managers are typed on RecyclerView, so for those types the view
        // must be a RecyclerView or the raw call below fails with ClassCastException;
        // ANIMAL_RACING accepts any View.
        switch (type) {
            case BET_BUILDER:
                manager = new BetBuilderManager(view.getResources());
                break;
            case ANIMAL_RACING:
                manager = new HorseRacingManager(view);
                break;
            case DEFAULT:
            default:
                manager = new DefaultManager(view.getResources());
                break;
        }
        mAttachedViews.add(new Pair(view, manager));
        manager.attachRecycler(navigation, view);
    }

    /**
     * Every pair holding this same view instance is told to detach, but only the last matching
     * pair is removed from the list; the removal waits until after the loop because removing
     * inside the for-each would throw ConcurrentModificationException. An unknown view is ignored.
     */
    public void detachRecycler(View view) {
        Pair<View, AbstractManager> pairToRemove = null;
        for (Pair<View, AbstractManager> pair : mAttachedViews) {
            if (pair.first == view) {
                pair.second.detachRecycler(view);
                pairToRemove = pair;
            }
        }
        if (pairToRemove != null) {
            mAttachedViews.remove(pairToRemove);
        }
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        if (mAttachedViews.isEmpty()) {
            return;
        }
        // Every attached manager hears every page change, whichever navigation it was attached
        // with.
        for (Pair<View, AbstractManager> pair : mAttachedViews) {
            pair.second.onPageAttached(navigation, page);
        }
    }

    /**
     * Managers then query navigation for the small betslip and single event pages still attached,
     * and tear down only when none remain.
     */
    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        if (mAttachedViews.isEmpty()) {
            return;
        }
        for (Pair<View, AbstractManager> pair : mAttachedViews) {
            pair.second.onPageDetached(navigation, page);
        }
    }

    /**
     * Selects the manager in attachRecycler: ANIMAL_RACING pads the view, and BET_BUILDER adds a
     * badge footer on top of the DEFAULT footers.
     */
    public enum Type {
        ANIMAL_RACING,
        BET_BUILDER,
        DEFAULT;
    }

    private abstract class AbstractManager<V extends View> {
        abstract void attachRecycler(ISportsbookNavigation navigation, V view);

        abstract void detachRecycler(V view);

        abstract void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page);

        abstract void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page);

        /**
         * The view keeps the listener registered until it is removed, so subscribe and unsubscribe
         * must be called on the same instance; the base callback does nothing and subclasses
         * supply the reaction.
         */
        public class LayoutListener implements View.OnLayoutChangeListener {

            private final View mBetslipContentView;

            LayoutListener(View betslipContentView) {
                mBetslipContentView = betslipContentView;
            }

            void subscribe() {
                mBetslipContentView.addOnLayoutChangeListener(this);
            }

            void unsubscribe() {
                mBetslipContentView.removeOnLayoutChangeListener(this);
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            }
        }

        /**
         * Looks only in the BETSLIP layer of the currently attached pages for a quick or empty
         * betslip; it returns null when the map has no list for that layer, and callers treat null
         * as no small betslip showing.
         */
        protected ISportsbookNavigationPage findSmallBetslipFragment(ISportsbookNavigation navigation) {
            List<ISportsbookNavigationPage> betslipPages = navigation.getAttachedPages().get(PageType.Layer.BETSLIP);
            return betslipPages == null ? null : CollectionUtils.findItem(betslipPages, navigationPage -> isSmallBetslipPage(navigationPage.getType()));
        }

        protected boolean isSmallBetslipPage(PageType pageType) {
            return pageType == PageType.BETSLIP_QUICK || pageType == PageType.BETSLIP_EMPTY;
        }

        /**
         * Only called with pages that passed isSmallBetslipPage, so one of the two casts applies;
         * any other type gives null.
         */
        protected View getSmallBetslipContentView(ISportsbookNavigationPage navigationPage) {
            switch (navigationPage.getType()) {
                case BETSLIP_EMPTY:
                    return ((EmptyBetSlipFragment) navigationPage).getContentView();
                case BETSLIP_QUICK:
                    return ((QuickBetFragment) navigationPage).getContentView();
            }
            return null;
        }
    }

    /**
     * Reserves space at the end of a RecyclerView through adapter footers: one sized to the small
     * betslip content, and one of fixed height while the single event layer is open.
     */
    protected class DefaultManager extends AbstractManager<RecyclerView> {

        /**
         * Each key string is passed to both addFooter and removeFooter, so each kind of space
         * needs its own distinct name.
         */
        private final static String RECYCLER_FOOTER_SEV = "footer_sev";
        private static final String RECYCLER_FOOTER_BETSLIP = "footer_betslip";
        protected RecyclerAdapter mAdapter;
        protected RecyclerView mRecycler;
        protected Resources mResources;
        /**
         * Non-null only while this manager follows a betslip content view's layout; it is replaced
         * on each betslip attach.
         */
        private BetslipLayoutListener mBetslipLayoutListener;
        /**
         * Read once from resources at construction.
         */
        private final int mSEVFooterHeight;

        private DefaultManager(Resources resources) {
            mResources = resources;
            mSEVFooterHeight = resources.getDimensionPixelSize(R.dimen.dialog_scoreboard_header_expanded_height);
        }

        @Override
        public void attachRecycler(ISportsbookNavigation navigation, RecyclerView recycler) {
            mRecycler = recycler;
            // The recycler must already hold a RecyclerAdapter; it is cached here for all later
            // footer changes.
            mAdapter = (RecyclerAdapter) recycler.getAdapter();

            // The page found is cast to SportsbookAbstractFragment, so small betslip pages must be
            // such fragments.
            SportsbookAbstractFragment betslipFragment = (SportsbookAbstractFragment) findSmallBetslipFragment(navigation);

            if (betslipFragment != null) {
                View betslipContentView = getSmallBetslipContentView(betslipFragment);
                // If the betslip is not laid out yet (no view, or zero height), tracking of its
                // layout starts only once it reports layout ready, and no footer is added here, so
                // the first betslip footer comes from a later layout change.
                if (betslipFragment.getView() == null || betslipFragment.getView().getHeight() == 0) {
                    betslipFragment.addLayoutReadyListener(new ISportsbookNavigationPage.LayoutReadyListener() {
                        @Override
                        public void onLayoutReady() {
                            // Removes itself first so the callback runs only once.
                            betslipFragment.removeLayoutReadyListener(this);
                            mBetslipLayoutListener = new BetslipLayoutListener(betslipContentView);
                            mBetslipLayoutListener.subscribe();
                        }
                    });
                } else {
                    // If the betslip is already laid out, the footer starts at its current height,
                    // for example a 180 px betslip gives a 180 px spacer, and the listener then
                    // keeps that height up to date.
                    mAdapter.addFooter(new RecyclerItemSpace(RECYCLER_FOOTER_BETSLIP, betslipContentView.getHeight()));
                    mBetslipLayoutListener = new BetslipLayoutListener(betslipContentView);
                    mBetslipLayoutListener.subscribe();
                }
            } else if (isSingleEventPageOpened(navigation)) {
                addSevFooterSpace();
            }
        }

        /**
         * Only stops following the betslip layout; footers already added stay in the adapter.
         */
        @Override
        public void detachRecycler(RecyclerView view) {
            if (mBetslipLayoutListener != null) {
                mBetslipLayoutListener.unsubscribe();
                mBetslipLayoutListener = null;
            }
        }

        @Override
        public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
            // A newly attached small betslip is followed once it reports layout ready, and the
            // stored listener is replaced by the new one.
            if (isSmallBetslipPage(page.getType())) {
                page.addLayoutReadyListener(new ISportsbookNavigationPage.LayoutReadyListener() {
                    @Override
                    public void onLayoutReady() {
                        page.removeLayoutReadyListener(this);
                        mBetslipLayoutListener = new BetslipLayoutListener(getSmallBetslipContentView(page));
                        mBetslipLayoutListener.subscribe();
                    }
                });
            }
            // A page in the SINGLE_EVENT layer adds the SEV spacer, subject to isSevRecyclerView.
            if (isSingleEventPage(page.getType())) {
                addSevFooterSpace();
            }
        }

        @Override
        public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
            if (isSmallBetslipPage(page.getType())) {
                ISportsbookNavigationPage betslipPage = findSmallBetslipFragment(navigation);
                // Teardown happens only when no small betslip is left in navigation, so detaching
                // one of several keeps both the tracking and the footer.
                if (betslipPage == null) {
                    if (mBetslipLayoutListener != null) {
                        mBetslipLayoutListener.unsubscribe();
                        mBetslipLayoutListener = null;
                    }

                    // When the single event layer is still open and isSevRecyclerView holds, the
                    // SEV spacer is added; otherwise the betslip footer is removed.
                    if (isSingleEventPageOpened(navigation) && isSevRecyclerView()) {
                        addSevFooterSpace();
                    } else {
                        mAdapter.removeFooter(RECYCLER_FOOTER_BETSLIP);
                    }

                }
            }
            // The SEV spacer is removed only once the whole single event layer is empty, so
            // closing one of two stacked event pages keeps it.
            if (isSingleEventPage(page.getType())) {
                if (!isSingleEventPageOpened(navigation)) {
                    mAdapter.removeFooter(RECYCLER_FOOTER_SEV);
                }
            }
        }

        /**
         * On each layout pass of the betslip content view, the betslip footer is added again with
         * v's current height, so the trailing space follows the betslip as it resizes.
         */
        private class BetslipLayoutListener extends LayoutListener {

            BetslipLayoutListener(View betslipContentView) {
                super(betslipContentView);
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mAdapter.addFooter(new RecyclerItemSpace(RECYCLER_FOOTER_BETSLIP, v.getHeight()));
            }
        }


        /**
         * Does nothing unless isSevRecyclerView holds; the height is always mSEVFooterHeight.
         */
        private void addSevFooterSpace() {
            if (isSevRecyclerView()) {
                mAdapter.addFooter(new RecyclerItemSpace(RECYCLER_FOOTER_SEV, mSEVFooterHeight));
            }
        }

        /**
         * True for every recycler whose id differs from R.id.sev_page_recycler, and false for that
         * one.
         */
        private boolean isSevRecyclerView() {
            return mRecycler.getId() != R.id.sev_page_recycler;
        }

        /**
         * The layer counts as open whenever it is non-empty, whichever page is on it.
         */
        private boolean isSingleEventPageOpened(ISportsbookNavigation navigation) {
            return !navigation.isLayerEmpty(PageType.Layer.SINGLE_EVENT);
        }

        private boolean isSingleEventPage(PageType pageType) {
            return pageType.layer == PageType.Layer.SINGLE_EVENT;
        }
    }

    /**
     * Instead of footers, sets the bottom padding of any view to follow the small betslip height
     * and its slide animation; while mSlideInProgress is set, slide events take priority over
     * layout changes.
     */
    private class HorseRacingManager extends AbstractManager<View> {

        private final int mBottomMenuHeight;
        /**
         * Subtracted from each betslip height before it becomes padding; read from padding_6.
         */
        private final int correctPx;
        private View mContentView;
        /**
         * -1 means no slide start has been captured yet; onPanelSlide records the current padding
         * on its first event, and both layout changes and detach reset it.
         */
        private int startPaddingBottom = -1;
        /**
         * True from the first slide event until onAnimationFinish; while it is true, layout
         * changes leave the padding alone.
         */
        private boolean mSlideInProgress = false;

        private HorseRacingManager(View contentView) {
            mContentView = contentView;

            mBottomMenuHeight = mContentView.getResources().getDimensionPixelSize(
                    R.dimen.secondary_footer_height);
            correctPx = mContentView.getResources().getDimensionPixelSize(R.dimen.padding_6) ;
        }

        /**
         * The padding becomes |paddingBottom - correctPx|, truncated to int: with correctPx 12,
         * 200 gives 188 and 5 gives 7. A zero argument changes nothing, and setPadding is skipped
         * when the result equals the current padding.
         */
        private void setContentPadding(float paddingBottom) {
            if (paddingBottom != 0 && paddingBottom - correctPx != mContentView.getPaddingBottom()) {
                mContentView.setPadding(mContentView.getPaddingLeft(), mContentView.getPaddingTop(), mContentView.getPaddingRight(), (int) Math.abs(paddingBottom - correctPx));
            }
        }

        @Override
        public void attachRecycler(ISportsbookNavigation navigation, View view) {
            // Registers with the process-wide handler; the handler's list holds this listener, and
            // through it this manager, until detachRecycler unsubscribes.
            SmallBetslipSlideHandler.getInstance().subscribeSlide(mBetslipSlideListener);

            SportsbookAbstractFragment betslipFragment = (SportsbookAbstractFragment) findSmallBetslipFragment(navigation);

            if (betslipFragment != null) {
                View betslipContentView = getSmallBetslipContentView(betslipFragment);
                // If the betslip is not laid out yet, the padding is set from its height once it
                // reports layout ready.
                if (betslipFragment.getView() == null || betslipFragment.getView().getHeight() == 0) {
                    betslipFragment.addLayoutReadyListener(new ISportsbookNavigationPage.LayoutReadyListener() {
                        @Override
                        public void onLayoutReady() {
                            betslipFragment.removeLayoutReadyListener(this);
                            setContentPadding(betslipContentView.getHeight());
                            mLayoutListener = new SmallBetslipLayoutListener(betslipContentView);
                            mLayoutListener.subscribe();
                        }
                    });
                } else {
                    setContentPadding(betslipContentView.getHeight());
                    mLayoutListener = new SmallBetslipLayoutListener(betslipContentView);
                    mLayoutListener.subscribe();
                }
            } else {
                setContentPadding(0);
            }

        }

        @Override
        void detachRecycler(View view) {
            SmallBetslipSlideHandler.getInstance().unsubscribe(mBetslipSlideListener);
            if (mLayoutListener != null) {
                mLayoutListener.unsubscribe();
                mLayoutListener = null;
            }
            // The next slide then starts from a freshly captured padding.
            startPaddingBottom = -1;
        }

        @Override
        void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
            // A newly attached betslip only starts being followed here; the padding changes on its
            // later layout changes or slide events.
            if (isSmallBetslipPage(page.getType())) {
                page.addLayoutReadyListener(new ISportsbookNavigationPage.LayoutReadyListener() {
                    @Override
                    public void onLayoutReady() {
                        page.removeLayoutReadyListener(this);
                        mLayoutListener = new SmallBetslipLayoutListener(getSmallBetslipContentView(page));
                        mLayoutListener.subscribe();
                    }
                });
            }
        }

        @Override
        void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
            // Stops following once no small betslip remains; the padding is left at its last
            // value.
            if (isSmallBetslipPage(page.getType())) {
                ISportsbookNavigationPage betslipPage = findSmallBetslipFragment(navigation);
                if (betslipPage == null) {
                    if (mLayoutListener != null) {
                        mLayoutListener.unsubscribe();
                        mLayoutListener = null;
                    }
                }
            }
        }

        /**
         * Null when no betslip content view is being followed.
         */
        private SmallBetslipLayoutListener mLayoutListener;

        private class SmallBetslipLayoutListener extends LayoutListener {

            SmallBetslipLayoutListener(View betslipContentView) {
                super(betslipContentView);
            }

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                super.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                // Any betslip relayout invalidates the captured slide start; the padding follows
                // the new height unless a slide animation is running.
                startPaddingBottom = -1;
                if (!mSlideInProgress) {
                    setContentPadding(v.getHeight());
                }
            }
        }


        /**
         * Kept in a field so that the same instance can later be unsubscribed.
         */
        private SmallBetslipSlideListener mBetslipSlideListener = new SmallBetslipSlideListener() {
            @Override
            public void onPanelSlide(float value) {
                mSlideInProgress = true;
                if (startPaddingBottom == -1) {
                    startPaddingBottom = mContentView.getPaddingBottom();
                }
                // Sliding down subtracts the offset from the padding captured at slide start,
                // clamped at zero: a start of 300 with value 120 gives 180, and value 350 gives 0.
                float paddingBottom = startPaddingBottom - value;
                paddingBottom = paddingBottom <= 0 ? 0 : paddingBottom;
                mContentView.setPadding(mContentView.getPaddingLeft(), mContentView.getPaddingTop(), mContentView.getPaddingRight(), (int) paddingBottom);
            }

            @Override
            public void onPanelEnterWithSlideUp(int prevOfsset, float newOffset) {
                mSlideInProgress = true;
                // The padding is the distance between the two offsets: prev 400 and new 150 give
                // 250, applied as 250 - correctPx, but only when it exceeds mBottomMenuHeight.
                float paddingBottom = prevOfsset - newOffset;
                if (paddingBottom > mBottomMenuHeight) {
                    setContentPadding(paddingBottom);
                }
            }

            @Override
            public void onAnimationFinish() {
                // Lets layout changes set the padding again.
                mSlideInProgress = false;
            }
        };
    }

    /**
     * Adds a badge spacer to the default footers while the bet builder holds picks and no small
     * betslip is attached.
     */
    private class BetBuilderManager extends DefaultManager {
        private static final String RECYCLER_FOOTER_BET_BUILDER_BADGE = "footer_bet_builder_badge";
        private IBetBuilderModel mBetBuilder;
        private int mBetBuilderBadgeHeight;
        private IBetslipObservable.Listener mBetBuilderListener;

        private BetBuilderManager(Resources resources) {
            super(resources);
            mBetBuilder = ClientContext.getInstance().getBetBuilder();
            // The spacer height is the badge height plus padding_12, read once.
            mBetBuilderBadgeHeight = resources.getDimensionPixelSize(R.dimen.bet_builder_badge_height) + resources.getDimensionPixelSize(R.dimen.padding_12);
        }

        @Override
        public void attachRecycler(ISportsbookNavigation navigation, RecyclerView recycler) {
            // Calls super first because it sets mAdapter, which updateBetBuilderFooter needs.
            super.attachRecycler(navigation, recycler);

            updateBetBuilderFooter(mBetBuilder.size(), navigation);

            // Captures this attach call's navigation; each change in the pick count re-evaluates
            // the badge footer.
            mBetBuilderListener = new IBetslipObservable.SimpleListener() {
                @Override
                public void onNumberChanged(IBetslipPicks model, int number, int prevNumber) {
                    super.onNumberChanged(model, number, prevNumber);
                    updateBetBuilderFooter(number, navigation);
                }
            };

            mBetBuilder.addListener(mBetBuilderListener);
        }

        @Override
        public void detachRecycler(RecyclerView view) {
            super.detachRecycler(view);
            // Paired with addListener in attachRecycler.
            mBetBuilder.removeListener(mBetBuilderListener);
        }

        @Override
        public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
            super.onPageDetached(navigation, page);
            // Re-evaluated after any page leaves; for example, when the small betslip closes and
            // picks remain, the badge spacer is added.
            updateBetBuilderFooter(mBetBuilder.size(), navigation);
        }

        /**
         * A count of 3 with no small betslip adds the badge spacer and a count of 0 removes it; a
         * positive count while a small betslip is attached leaves the footer as it was.
         */
        private void updateBetBuilderFooter(int size, ISportsbookNavigation navigation) {
            if (size > 0) {
                if (findSmallBetslipFragment(navigation) == null) {
                    mAdapter.addFooter(new RecyclerItemSpace(RECYCLER_FOOTER_BET_BUILDER_BADGE, mBetBuilderBadgeHeight));
                }
            } else {
                mAdapter.removeFooter(RECYCLER_FOOTER_BET_BUILDER_BADGE);
            }
        }
    }

    /**
     * Process-wide broadcaster of small betslip slide events: each notify method calls the
     * matching callback on every subscriber, in subscription order. The list is not synchronized
     * and is iterated with for-each, so subscribing or unsubscribing from inside a callback throws
     * ConcurrentModificationException.
     */
    public static class SmallBetslipSlideHandler {

        private static SmallBetslipSlideHandler sInstance;
        private List<SmallBetslipSlideListener> mSlideListeners = new ArrayList<>();

        public static synchronized SmallBetslipSlideHandler getInstance() {
            if (sInstance == null) {
                sInstance = new SmallBetslipSlideHandler();
            }
            return sInstance;
        }

        public void notifyPanelSlideDown(float value) {
            for (SmallBetslipSlideListener listener : mSlideListeners) {
                listener.onPanelSlide(value);
            }
        }

        public void notifyPanelSlideUp(int prevOfsset, float newOffset) {
            for (SmallBetslipSlideListener listener : mSlideListeners) {
                listener.onPanelEnterWithSlideUp(prevOfsset, newOffset);
            }
        }

        public void notifySlideAnimFisnish(){
            for (SmallBetslipSlideListener listener : mSlideListeners) {
                listener.onAnimationFinish();
            }
        }

        /**
         * Duplicates are allowed, and each added copy receives every event.
         */
        public void subscribeSlide(SmallBetslipSlideListener slideListener) {
            mSlideListeners.add(slideListener);
        }

        /**
         * Removes one occurrence; a listener that was never added is ignored.
         */
        public void unsubscribe(SmallBetslipSlideListener slideListener) {
            mSlideListeners.remove(slideListener);
        }
    }

    /**
     * Callbacks from SmallBetslipSlideHandler; HorseRacingManager implements them to drive the
     * bottom padding.
     */
    interface SmallBetslipSlideListener {

        void onPanelSlide(float value);

        void onPanelEnterWithSlideUp(int prevOfsset, float newOffset);

        void onAnimationFinish();
    }
}
