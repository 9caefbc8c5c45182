/*
 * Drives a league filter screen over a list of checkable leagues and changes each filter's
 * isChecked flag in place, so the caller's list reflects the choices. Binding pushes the list to
 * the view and enables Apply only when the selection is allowed. Toggling a filter, select all and
 * clear all update the flags and refresh the view. Applying or closing reports the included league
 * ids to the listener, where null means every league; applying also exits the page.
 */
package velnedex.corp.sportsbook.core.in_play;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class InPlayLeagueFilterPresenter extends BasePresenter<InPlayLeagueFilterView> {

    private final List<LeagueFilter> mFilters;
    private Listener mListener;

    public InPlayLeagueFilterPresenter(final IClientContext clientContext, final List<LeagueFilter> filters) {
        super(clientContext);
        mFilters = filters;
    }

    @Override
    protected void onViewBound(@Nonnull final InPlayLeagueFilterView view) {
        super.onViewBound(view);

        view.updateFilters(mFilters);
        view.setApplyButtonEnabled(isApplyAllowed());
    }

    /**
     * The index must be valid for the filter list. An unchanged value returns early, so the view
     * is not refreshed.
     */
    public void checkFilter(final int index, final boolean isChecked) {
        final LeagueFilter filter = mFilters.get(index);
        if (filter.isChecked == isChecked) {
            return;
        }

        filter.isChecked = isChecked;
        runViewAction(view -> view.setApplyButtonEnabled(isApplyAllowed()));
    }

    public void onSelectAllClicked() {
        for (final LeagueFilter filter : mFilters) {
            filter.isChecked = true;
        }

        runViewAction(view -> {
            view.updateFilters(mFilters);
            view.setApplyButtonEnabled(true);
        });
    }

    public void onClearAllClicked() {
        for (final LeagueFilter filter : mFilters) {
            filter.isChecked = false;
        }

        runViewAction(view -> {
            view.updateFilters(mFilters);
            view.setApplyButtonEnabled(false);
        });
    }

    @Override
    public void onCloseClick(@Nonnull final InPlayLeagueFilterView view) {
        super.onCloseClick(view);
        notifyAboutChanges();
    }

    public void onApplyClicked() {
        notifyAboutChanges();
        runViewAction(ISportsbookView::exit);
    }

    private void notifyAboutChanges() {
        // The listener is not told when nothing is checked, so closing with an empty selection
        // reports nothing and the previous filter stays in effect.
        if (mListener != null && isApplyAllowed()) {
            mListener.onApplyFilters(getIncludedLeagueIds());
        }
    }

    private boolean isApplyAllowed() {
        final List<String> leagueIds = getIncludedLeagueIds();
        // Apply is allowed when all filters are checked (null) or some are. With an empty filter
        // list, 0 ids equals 0 filters, so null is returned and Apply is allowed.
        return leagueIds == null || !leagueIds.isEmpty();
    }

    // null means every league is included
    @Nullable
    private List<String> getIncludedLeagueIds() {
        final List<String> ids = new ArrayList<>();
        for (final LeagueFilter filter : mFilters) {
            if (filter.isChecked) {
                ids.add(filter.id);
            }
        }

        // For example, 3 filters with 2 checked return those 2 ids, and 3 of 3 checked return
        // null.
        return ids.size() == mFilters.size() ? null : ids;
    }

    public void setListener(final Listener listener) {
        mListener = listener;
    }

    /**
     * Only isChecked changes after construction. The presenter flips it, and the id goes into the
     * reported list.
     */
    public static class LeagueFilter implements Serializable {
        public final String id;
        public final String name;
        public boolean isChecked;

        LeagueFilter(final String id, final String name, final boolean isChecked) {
            this.id = id;
            this.name = name;
            this.isChecked = isChecked;
        }
    }

    public interface Listener {
        void onApplyFilters(@Nullable List<String> includedLeagueIds);
    }
}
