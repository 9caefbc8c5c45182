package velnedex.corp.sportsbook.client.ui.recycler.helper.scrolling;

import androidx.recyclerview.widget.RecyclerView;

import me.everything.android.ui.overscroll.IOverScrollState;
import me.everything.android.ui.overscroll.VerticalOverScrollBounceEffectDecorator;
import me.everything.android.ui.overscroll.adapters.RecyclerViewOverScrollDecorAdapter;

/**
 * Overscroll bounce that only happens at the top. It is enabled by a downward scroll and disabled
 * again once a bounce-back ends.
 */
public class RVVerticalOverScrollTopBounceEffectDecorator extends VerticalOverScrollBounceEffectDecorator {
    /**
     * Starts false, so top overscroll is not allowed until the list has been scrolled down at
     * least once.
     */
    private boolean mOverScrollAllowed = false;

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //Scroll down or not
            if (dy > 0) {
                //Allow over scroll once the list has been scrolled down
                mOverScrollAllowed = true;
            }
        }
    };

    public RVVerticalOverScrollTopBounceEffectDecorator(RecyclerView tappableView) {
        super(new RecyclerViewOverScrollTopDecorAdapter(tappableView), 2f, 1f, -2f);
        // This listener is removed in detach, which must run before the view is let go.
        tappableView.addOnScrollListener(mOnScrollListener);

        setOverScrollStateListener((decor, oldState, newState) -> {
            //if animation come to IDLE state, it means that scrolling from top finished
            if (oldState == IOverScrollState.STATE_BOUNCE_BACK &&
                    newState == IOverScrollState.STATE_IDLE) {

                //reset condition that scroll allowed, after bounce back animation finished
                mOverScrollAllowed = false;
            }
        });
    }

    public boolean isOverScrollAllowed() {
        return mOverScrollAllowed;
    }

    @Override
    public void detach() {
        // Removes the scroll listener before super.detach() releases the view.
        getView().removeOnScrollListener(mOnScrollListener);
        super.detach();
    }

    @Override
    public RecyclerView getView() {
        return (RecyclerView) super.getView();
    }

    public static class RecyclerViewOverScrollTopDecorAdapter extends RecyclerViewOverScrollDecorAdapter {

        RecyclerViewOverScrollTopDecorAdapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        //Never report the absolute end, so no over scroll from the bottom
        @Override
        public boolean isInAbsoluteEnd() {
            // Bottom overscroll can never begin because this always returns false.
            return false;
        }
    }
}
