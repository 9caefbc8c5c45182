/*
 * Screen for swapping the selection of one bet builder leg. It shows the event and market names
 * and a list of selection rows whose eligible and selected state the rows read from the presenter
 * through the callback methods. A row click records the new selection id in the presenter and
 * redraws the list. The chosen selection is applied when exit starts and again when the view is
 * destroyed.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets.SingleEventMarketHeaderRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets.SingleEventSelectionsRowBetBuilderRecyclerItem;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.betting.BetBuilderChangeSelectionPresenter;
import velnedex.corp.sportsbook.core.betting.IBetBuilderChangeSelectionView;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.single_event.data.list.SevGridRowSelectionsData;
import velnedex.corp.sportsbook.core.single_event.data.list.SevMarketHeaderListData;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridSelectionCell;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class BetBuilderChangeSelectionFragment
        extends AbstractFragment<BetBuilderChangeSelectionPresenter, IBetBuilderChangeSelectionView>
        implements IBetBuilderChangeSelectionView, SingleEventMarketHeaderRecyclerItem.Listener, SingleEventSelectionsRowBetBuilderRecyclerItem.Callback {

    private TextView mEventNameView;
    private TextView mMarketNameView;
    private RecyclerImpl mRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through the activity's inflater rather than the one passed in, without
        // attaching the view to the container.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_bet_builder_change_selection, container, false);
    }

    @Override
    protected BetBuilderChangeSelectionPresenter createPresenter(IClientContext context) {
        return new BetBuilderChangeSelectionPresenter(context);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header title and the close button share one text colour, and the close glyph is
        // sized at 20dp. Clicks on close come back through onViewClick.
        int textColor = ContextCompat.getColor(view.getContext(), R.color.text_colour11);

        View headerLayout = view.findViewById(R.id.header_layout);
        headerLayout.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.bet_builder_change_selection_background_color));
        TextView headerTitle = (TextView) headerLayout.findViewById(R.id.header_title);
        headerTitle.setTextColor(textColor);
        headerTitle.setText(getString(R.string.bet_builder_edit_header));
        TextView headerClose = (TextView) headerLayout.findViewById(R.id.button_close);
        headerClose.setTextColor(textColor);
        headerClose.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        headerClose.setOnClickListener(this);

        mEventNameView = (TextView) view.findViewById(R.id.bet_builder_change_selection_event_name);
        mMarketNameView = (TextView) view.findViewById(R.id.bet_builder_change_selection_market_name);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.bet_builder_change_selection_recycler);
        // mRecycler and the name views stay null until this point, so the presenter must not call
        // setEventName, setMarketName or updateSelections before onViewCreated.
        mRecycler = new RecyclerImpl(recyclerView);
    }

    @Override
    void onStartExit() {
        super.onStartExit();
        mPresenter.applySelectedSelection();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also applied on destroy, so the choice is kept when the view goes away without an exit.
        // After a normal exit this is a second call.
        mPresenter.applySelectedSelection();
    }

    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);

        if (view.getId() == R.id.button_close) {
            exit();
        }
    }

    @Override
    public boolean onActivityBackPressed() {
        super.onActivityBackPressed();
        // Always reports back as consumed, whatever the base returns.
        return true;
    }

    @Override
    public PageType getType() {
        return PageType.BET_BUILDER_CHANGE_SELECTION;
    }

    @Override
    public void setEventName(String name) {
        mEventNameView.setText(name);
    }

    @Override
    public void setMarketName(String name) {
        mMarketNameView.setText(name);
    }

    @Override
    public void updateSelections(List<ListItemData> items) {
        List<RecyclerItem> recyclerItems = new ArrayList<>();
        // Only SEV_GRID_SELECTIONS_ROW items become rows and every other type is dropped. A list
        // with no such items therefore shows nothing.
        for (ListItemData item : items) {
            switch (item.getType()) {
                case SEV_GRID_SELECTIONS_ROW:
                    recyclerItems.add(new SingleEventSelectionsRowBetBuilderRecyclerItem((SevGridRowSelectionsData) item, this));
                    break;
            }
        }
        mRecycler.updateItems(recyclerItems);
    }

    @Override
    public void onExpandIconClicked(SevMarketHeaderListData data) {
        // Do nothing
    }

    @Override
    public void onSelectionItemClicked(SevGridSelectionCell cell, int position) {
        mPresenter.onSelectedSelectionChanged(cell.getSelection().getId());
        // Redraws the whole list rather than a single row, because the previously selected row
        // must also update its state through isSelectionSelected.
        mRecycler.notifyDataSetChanged();
    }

    @Override
    public boolean isSelectionEligible(String selectionId) {
        // Queried by each row while binding. It delegates to the presenter, so the answers follow
        // its current state.
        return mPresenter.isSelectionEligible(selectionId);
    }

    @Override
    public boolean isSelectionSelected(String selectionId) {
        return mPresenter.isSelectionSelected(selectionId);
    }

    @Override
    protected IBetBuilderChangeSelectionView getIView() {
        return this;
    }
}
