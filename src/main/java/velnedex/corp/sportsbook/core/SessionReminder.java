/*
 * Decides when the session reminder may be shown. It keeps a set of stopper reasons and, whenever
 * a stopper is removed or the reality check listener fires, tells every registered Callback to
 * show the reminder if no stopper is active and the reality check manager reports its limit
 * exceeded. Stoppers come from navigation page attach and detach, bet placement start, slider game
 * state callbacks and full-screen video or web widgets found on configuration change.
 * bindClientContext hooks the betslip and slider listeners and unbindClientContext removes them.
 */
package velnedex.corp.sportsbook.core;

import com.velnedex.slidergamelib.SliderEventListener;

import velnedex.corp.sportsbook.core.betting.BetPlacementMode;
import velnedex.corp.sportsbook.core.betting.BetslipState;
import velnedex.corp.sportsbook.core.betting.IBetplacementObservable;
import velnedex.corp.sportsbook.core.betting.data.bet_placement_summary.BetPlacementSummaryData;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.reality_check.IRealityCheckManager;
import velnedex.corp.sportsbook.core.reality_check.RealityCheckManager;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionReminder implements ISportsbookNavigation.Listener
{
    private static final Logger sLogger = LoggerFactory.getLogger("Sportsbook_" + SessionReminder.class.getSimpleName());

    private final IClientContext mContext;

    public enum Stopper
    {
        CASINO_GAME,
        SLIDER_GAME,
        BET_PLACEMENT,
        LOGIN,
        FULLSCREEN_WIDGET
    }

    /**
     * One entry per stopper kind: adding a kind twice has no effect, and a single removal clears
     * it however many sources added it.
     */
    private Set<Stopper> mStoppers = EnumSet.noneOf(Stopper.class);
    /**
     * Callbacks notified by tryToShowReminder; a callback added twice is stored and called once.
     */
    private Set<Callback> mListeners = new HashSet<>();
    private IRealityCheckManager mRealityCheckManager;
    private boolean isUIStarted;

    /**
     * The reality check manager is read once here, so the context must already provide it when
     * this object is created.
     */
    SessionReminder(IClientContext context)
    {
        mContext = context;
        mRealityCheckManager = context.getRealityCheckManager();
    }

    public void onStartedUI()
    {
        isUIStarted = true;
    }

    public void onStoppedUI()
    {
        isUIStarted = false;
    }

    private void addStopper(Stopper stopper)
    {
        mStoppers.add(stopper);
        sLogger.debug("addStopper() " + stopper);
    }

    /**
     * Every removal re-runs the reminder check, even when that stopper was not present.
     */
    private void removeStopper(Stopper stopper)
    {
        mStoppers.remove(stopper);
        sLogger.debug("removeStopper() " + stopper);
        tryToShowReminder();
    }

    /**
     * Runs only after a removal or a reality check update, so adding a stopper never shows the
     * reminder; callbacks are called synchronously while the live set is iterated, so they must
     * not add or remove listeners then.
     */
    private void tryToShowReminder()
    {
        if (mStoppers.isEmpty() && mRealityCheckManager.hasExceeded())
        {
            for (Callback listener : mListeners)
            {
                listener.showSessionReminder();
            }
        }
    }

    /**
     * Any betslip-layer page except the empty betslip blocks the reminder as bet placement; the
     * login page blocks it as login.
     */
    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page)
    {
        if (page.getType().layer == PageType.Layer.BETSLIP && page.getType() != PageType.BETSLIP_EMPTY)
        {
            addStopper(Stopper.BET_PLACEMENT);
        }
        else if (page.getType() == PageType.LOGIN)
        {
            addStopper(Stopper.LOGIN);
        }
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page)
    {
        // With several betslip pages stacked, the stopper stays until navigation reports the
        // betslip layer empty, so detaching one of them is not enough.
        if (page.getType().layer == PageType.Layer.BETSLIP && page.getType() != PageType.BETSLIP_EMPTY && mContext.getNavigation().isLayerEmpty(PageType.Layer.BETSLIP))
        {
            removeStopper(Stopper.BET_PLACEMENT);
        }
        else if (page.getType() == PageType.LOGIN)
        {
            removeStopper(Stopper.LOGIN);
        }
    }

    public void addListener(Callback listener)
    {
        mListeners.add(listener);
    }

    public void removeListener(Callback listener)
    {
        mListeners.remove(listener);
    }

    private IBetplacementObservable.Listener mBetplacementListener = new IBetplacementObservable.Listener()
    {
        @Override
        public void onBetPlacementStarted()
        {
            // Added only if the betslip confirms a placement is running; since the finish callback
            // does nothing, this stopper is cleared only through the betslip detach path in
            // onPageDetached.
            if (mContext.getBetslip().betPlacementInProgress())
            {
                addStopper(Stopper.BET_PLACEMENT);
            }
        }

        @Override
        public void onBetPlacementFinished(@Nullable BetPlacementSummaryData summary, @Nonnull BetslipState state, int startedBetsSize)
        {

        }

        @Override
        public void onModeChanged(BetPlacementMode newMode)
        {

        }
    };

    /**
     * Ignores the state argument and just re-runs the check; the same instance is passed to
     * restart and exposed through getRealityCheckListener.
     */
    private RealityCheckManager.Listener mRealityCheckListener = state -> tryToShowReminder();

    /**
     * True between onSliderGameStarted and onSliderGameFinished; it lets reopening the games panel
     * restore the slider stopper that closing it dropped.
     */
    private boolean mSlideGameInPlay = false;

    private SliderEventListener.StateCallback mSliderStateListener = new SliderEventListener.StateCallback()
    {
        @Override
        public void onSliderGamesOpened()
        {
            sLogger.debug("RCP: onSliderGamesOpened() ");
            if (mSlideGameInPlay)
            {
                addStopper(Stopper.SLIDER_GAME);
            }
        }

        @Override
        public void onSliderGamesClosed()
        {
            sLogger.debug("RCP: onSliderGamesClosed() ");
            // Closing the panel restarts the reality check and drops the slider stopper even
            // mid-game; mSlideGameInPlay stays set, so onSliderGamesOpened adds the stopper back.
            mRealityCheckManager.restart(mRealityCheckListener);
            removeStopper(Stopper.SLIDER_GAME);
        }

        @Override
        public void onSliderGameStarted()
        {
            sLogger.debug("RCP: onSliderGameStarted() ");
            addStopper(Stopper.SLIDER_GAME);
            mSlideGameInPlay = true;
        }

        @Override
        public void onSliderGameFinished()
        {
            sLogger.debug("RCP: onSliderGameFinished() ");
            removeStopper(Stopper.SLIDER_GAME);
            mSlideGameInPlay = false;
        }
    };

    public void onConfigurationChanged()
    {
        // Only video or web-content widgets count: full screen adds the stopper, any other state
        // removes it and re-runs the check; with no widget page nothing changes.
        IEventWidgetsView view = mContext.getNavigation().getEventWidgetPage();
        if (view != null)
        {
            AbsEventWidgetsPresenter.Type type = view.getWidgetType();
            if (type == AbsEventWidgetsPresenter.Type.VIDEO || type == AbsEventWidgetsPresenter.Type.WEB_CONTENT)
            {
                if (view.getWidgetState() == EventWidgetsPresenter.State.FULL_SCREEN)
                {
                    addStopper(Stopper.FULLSCREEN_WIDGET);
                }
                else
                {
                    removeStopper(Stopper.FULLSCREEN_WIDGET);
                }
            }
        }
    }

    /**
     * Registers the bet placement and slider listeners held by this object; unbindClientContext
     * removes these same instances.
     */
    void bindClientContext(@Nonnull IClientContext clientContext)
    {
        clientContext.getBetslip().addBetPlacementListener(mBetplacementListener);
        clientContext.getSliderGames().addSliderGamesListener(mSliderStateListener);
    }

    void unbindClientContext(IClientContext clientContext)
    {
        clientContext.getBetslip().removeBetPlacementListener(mBetplacementListener);
        clientContext.getSliderGames().removeSliderGamesListener(mSliderStateListener);
    }

    /**
     * Implemented by whatever displays the reminder and registered through addListener.
     */
    public interface Callback
    {
        void showSessionReminder();
    }

    public RealityCheckManager.Listener getRealityCheckListener()
    {
        return mRealityCheckListener;
    }
}
