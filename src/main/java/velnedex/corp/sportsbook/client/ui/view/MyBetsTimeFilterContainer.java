/*
 * Header control that shows the current My Bets time filter and opens a popup to pick another.
 * updateFilters stores the current filter, builds the available list from every MyBetsTimeFilter
 * value except ALL, hides the arrow when one or none remain, and updates or closes a popup that is
 * already open. A tap on the title or arrow opens the popup only when none is open and more than
 * one filter is available, and each such tap is reported to UITrackDispatcher. The popup reference
 * is cleared through the detach callback, and an open popup is exited when this view leaves the
 * window.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.fragment.MyBetsTimeFilterPopup;
import velnedex.corp.sportsbook.client.ui.fragment.Popup;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.bet_browser.IMyBetsTimeFilterPopup;
import velnedex.corp.sportsbook.core.bet_browser.PopupPresenter;
import velnedex.corp.sportsbook.core.graphics.Point;
import velnedex.corp.sportsbook.core.my_bets.MyBetsTimeFilter;
import velnedex.corp.sportsbook.core.navigation.Navigation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyBetsTimeFilterContainer extends LinearLayout implements PopupPresenter.OnViewDetachListener {
    private ViewGroup mNameContainer;
    private TextView mTitle;
    private TextView mArrow;
    private MyBetsTimeFilter mCurrentFilter;
    private List<MyBetsTimeFilter> mAvailableFilters;

    private IMyBetsTimeFilterPopup mSelectionPopup;
    /**
     * Weak reference, so the caller must hold the listener strongly. setListener must run before
     * the first open, because the reference is dereferenced without a check.
     */
    private WeakReference<Listener> mListenerRef;

    public MyBetsTimeFilterContainer(Context context) {
        super(context);
    }

    public MyBetsTimeFilterContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyBetsTimeFilterContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNameContainer = findViewById(R.id.time_filter_name_container);
        mTitle = findViewById(R.id.time_filter_title);
        mArrow = findViewById(R.id.time_filter_arrow);
        // Checking mSelectionPopup stops repeated taps from stacking popups. mAvailableFilters
        // stays null until the first updateFilters, so earlier taps are ignored. The tracking call
        // runs even when the navigation lock turns the open into a no-op.
        OnClickListener listener = view -> {
            if (null == mSelectionPopup && null != mAvailableFilters && mAvailableFilters.size() > 1) {
                openMyBetsTimeFilterPopup();
                UITrackDispatcher.IMPL.onMyBetTimeFilterClick();
            }
        };
        mTitle.setOnClickListener(listener);
        mArrow.setOnClickListener(listener);
    }

    public void updateFilters(MyBetsTimeFilter currentFilter) {
        mCurrentFilter = currentFilter;
        // Rebuilt on every call. For example, an enum with ALL and three other values yields three
        // entries, so the arrow is VISIBLE.
        mAvailableFilters = new ArrayList<>();
        for (MyBetsTimeFilter filter : MyBetsTimeFilter.values()) {
            if (filter != MyBetsTimeFilter.ALL) {
                mAvailableFilters.add(filter);
            }
        }

        mArrow.setVisibility(mAvailableFilters.size() <= 1 ? GONE : VISIBLE);
        mTitle.setText(getResources().getString(MyBetsTimeFilterPopup.getTextIdForItem(currentFilter)));
        // Keeps an open popup in sync: with one or no filters it is closed, otherwise its content
        // is refreshed for the new selection.
        if (null != mSelectionPopup) {
            if (mAvailableFilters.size() <= 1) {
                mSelectionPopup.exit();
            } else {
                mSelectionPopup.updatePopupContentByAnchorView(mAvailableFilters, currentFilter);
            }
        }
    }

    public void setListener(Listener listener) {
        mListenerRef = new WeakReference<>(listener);
    }

    private void openMyBetsTimeFilterPopup() {
        Navigation navigation = Core.getInstance().getNavigation();
        // Skips opening while the navigation-priority lock is held.
        if (LockExecutor.getInstance().isLocked(ISportsbookView.ACTION_PRIORITY_NAVIGATION)) {
            return;
        }

        Point point = Popup.locationForAnchorView(this);
        // Only the current filter and position are passed here; the list of choices reaches the
        // popup through updatePopupContentByAnchorView.
        mSelectionPopup = navigation.openMyBetsTimeFilterPopup(mCurrentFilter, point);
        // Navigation may return null, in which case nothing is wired and the next tap may try
        // again.
        if (null != mSelectionPopup) {
            mSelectionPopup.setOnViewDetachListener(this);
            mSelectionPopup.setOnItemSelectListener(mListenerRef.get());
            ((MyBetsTimeFilterPopup) mSelectionPopup).setAnchorView(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSelectionPopup != null) {
            mSelectionPopup.exit();
        }
    }

    @Override
    public void onPopupViewDetached() {
        // Clearing the reference re-enables the click handler's open path.
        mSelectionPopup = null;
    }

    /**
     * Narrows the generic select listener to time filters, so callers implement one named type.
     */
    public interface Listener extends PopupPresenter.OnItemSelectListener<MyBetsTimeFilter> {
    }
}
