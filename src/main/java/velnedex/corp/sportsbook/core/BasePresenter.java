package velnedex.corp.sportsbook.core;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the view only weakly. Every view action checks isViewBound at the moment it runs.
 */
public abstract class BasePresenter<V extends ISportsbookView> implements IPresenter<V> {

    protected final Logger mLogger = LoggerFactory.getLogger(this.getClass());
    protected final IClientContext mClientContext;
    private WeakReference<V> mView;
    private boolean isViewBound;
    private boolean isClosing;
    private TrackPerformanceData mTrackPerformanceData;

    public BasePresenter(IClientContext clientContext) {
        mClientContext = clientContext;

        //Init performance counter for tracking INIT on the screen.
        mTrackPerformanceData = new TrackPerformanceData(this.getClass().getSimpleName());
        // INIT is timed from construction until onViewBound returns in bindView.
        mTrackPerformanceData.markStartTime(TrackPerformanceData.Phase.INIT);
    }

    /**
     * Binds view with presenter and calls
     * {@link #onViewBound(ISportsbookView)}
     *
     * @param view the view to be bound
     */
    @Override
    public final void bindView(@Nonnull V view) {
        mLogger.debug("bindView");

        mView = new WeakReference<>(view);
        isViewBound = true;

        mLogger.debug("onViewBound");
        onViewBound(view);

        //Set INIT performance phase has been finished.
        mTrackPerformanceData.markFinishTime(TrackPerformanceData.Phase.INIT);
    }

    /**
     * Unbinds view from presenter and call
     * {@link #onViewUnbound()}
     */
    @Override
    public final void unbindView() {
        mLogger.debug("unbindView");

        // Guard makes a repeated unbind a no-op, so the unbound hooks fire once per bind.
        if (isViewBound) {
            mLogger.debug("onViewUnbound");

            // The deprecated hook runs first. view() may already be null because the reference is
            // weak.
            onViewUnbound();
            onViewUnbound(view());

            // Cleared after the hooks, so they can still use the view. Any action queued after
            // this is dropped when it runs.
            isViewBound = false;
            mView.clear();
        }
    }

    /**
     * @return the view bound to the presenter
     */
    @Nullable
    protected final V view() {
        return mView == null ? null : mView.get();
    }

    public TrackPerformanceData getTrackPerformanceData() {
        return mTrackPerformanceData;
    }

    /**
     * Runs action on the view right away if the view is present and bound.
     *
     * @param action Action to run on view
     */
    protected boolean runViewAction(ViewActionRunnable<V> action) {
        V view = view();
        if (view != null) {
            executeRunnable(action, view);
        }
        // True only when a view exists and is bound, which is when the action actually ran.
        return view != null && isViewBound;
    }


    /**
     * Posts action to view under the given id and priority.
     * @param id - an ID for the action.
     * @param priority of the action
     * @param action to be executed
     */
    protected boolean runViewLockedAction(final String id, final int priority, ViewActionRunnable<V> action) {
        mLogger.debug("runViewLockedAction");

        V view = view();
        if (view != null) {
            // Binding is checked when the posted action runs, not when it is posted. A true result
            // means the action was posted, not that it ran.
            view.postUIAction(id,  priority, () -> executeRunnable(action, view));
        }
        return view != null;
    }

    /** Posts action to view to be executed in UI thread. If there is no view, the action is ignored.
     * @param action to be executed in UI thread
     */
    protected boolean runViewUIAction(ViewActionRunnable<V> action) {
        V view = view();
        if (view != null) {
            view.postUIThread(() -> executeRunnable(action, view));
        }
        return view != null;
    }

    /**
     * Only a delayed post returns its Runnable, so only delayed actions can be cancelled. An
     * immediate post or a missing view returns null.
     */
    protected Runnable runOnUIThread(ViewActionRunnable<V> action, long delayMillis) {
        V view = view();
        if (view != null) {
            if (delayMillis > 0) {
                Runnable runnable = () -> executeRunnable(action, view);
                view.postUIThread(runnable, delayMillis);
                return runnable;
            } else {
                view.postUIThread(() -> executeRunnable(action, view));
            }
        }
        return null;
    }

    protected Runnable runOnUIThread(ViewActionRunnable<V> action) {
        return runOnUIThread(action, 0);
    }

    /**
     * Expects the Runnable returned by runOnUIThread with a delay.
     */
    protected boolean cancelUIThreadAction(Runnable action) {
        V view = view();
        if (view != null) {
            view.cancelUIThreadAction(action);
        }
        return view != null;
    }

    /**
     * Executes an action with view as argument
     * if view is bound.
     *
     * @param view
     * @param action
     */
    private void executeRunnable(@NotNull ViewActionRunnable<V> action, @NotNull V view) {
        // Checked at run time, so actions posted before unbindView are skipped.
        if (isViewBound()) {
            action.run(view);
        }
    }



    /**
     * Called whenever presenter is bound to the view.
     *
     * @param view - the view.
     */
    protected void onViewBound(@Nonnull V view) {
    }

    /**
     * Called on presenter detach
     */
    @Deprecated
    protected void onViewUnbound() {
    }

    /**
     * Called whenever presenter is unbound to the view.
     * @param view - the view to be unbound.
     */
    protected void onViewUnbound(V view) {

    }

    @Override
    public void onNewArguments(@Nonnull V view) {

    }

    public final boolean isViewBound() {
        return isViewBound;
    }

    protected boolean isClosing() {
        return isClosing;
    }

    @Override
    public void onCloseClick(@Nonnull V view) {
        // isClosing prevents a second close. The view is unbound only when exit() returns true.
        if(!isClosing()) {
            if(view.exit()) {
                onViewClosing();
                unbindView();
            }
        }
    }

    public void onViewClosing() {
        isClosing = true;
    }

    /**
     * A callable with a view as a single argument executed at runViewAction
     *
     * @param <V>
     */
    public interface ViewActionRunnable<V extends ISportsbookView> {
        void run(V mView);
    }

    /**
     * A callable with argument V
     *
     * @param <V>
     */
    public interface ActionRunnable<V> {
        void run(V arg);
    }

}
