/*
 * Shows the league filters passed in through the fragment arguments and relays the user's choices
 * to the presenter. createPresenter reads the list under LEAGUE_FILTERS_TAG, and onViewCreated
 * routes taps on the close, select-all, clear-all and apply buttons to this fragment as the click
 * listener. onViewClick sends the last three to the matching presenter action. The presenter then
 * calls back with the whole list, with one changed filter at a position, or to enable or disable
 * the apply button.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemLeagueFilter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.in_play.InPlayLeagueFilterPresenter;
import velnedex.corp.sportsbook.core.in_play.InPlayLeagueFilterView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.ArrayList;
import java.util.List;

public class InPlayLeagueFilterFragment extends AbstractFragment<InPlayLeagueFilterPresenter, InPlayLeagueFilterView> implements
    InPlayLeagueFilterView {

  public static final String LEAGUE_FILTERS_TAG = "league_filters";

  private RecyclerImpl mRecycler;
  private View mBtnApply;

  @Override
  public PageType getType() {
    return PageType.IN_PLAY_LEAGUE_FILTER;
  }

  @Override
  protected InPlayLeagueFilterPresenter createPresenter(IClientContext clientContext) {
    // Unchecked cast: the arguments must hold a List of LeagueFilter under LEAGUE_FILTERS_TAG.
    return new InPlayLeagueFilterPresenter(clientContext, (List<InPlayLeagueFilterPresenter.LeagueFilter>) getArguments().getSerializable(LEAGUE_FILTERS_TAG));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_in_play_league_filter, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.button_close).setOnClickListener(this);

    mRecycler = new RecyclerImpl((RecyclerView) view.findViewById(R.id.in_play_leagues_filter_recycler));

    view.findViewById(R.id.in_play_league_filter_select_all).setOnClickListener(this);
    view.findViewById(R.id.in_play_league_filter_clear_all).setOnClickListener(this);

    mBtnApply = view.findViewById(R.id.in_play_league_filter_apply);
    mBtnApply.setOnClickListener(this);
  }

  @Override
  protected void onBecomeActive() {
    super.onBecomeActive();
    UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
  }

  @Override
  public void onViewClick(View v) {
    if (v.getId() == R.id.in_play_league_filter_select_all) {
      mPresenter.onSelectAllClicked();
    } else if (v.getId() == R.id.in_play_league_filter_clear_all) {
      mPresenter.onClearAllClicked();
    } else if (v.getId() == R.id.in_play_league_filter_apply) {
      mPresenter.onApplyClicked();
    }
  }

  @Override
  public boolean onActivityBackPressed() {
    super.onActivityBackPressed();
    // Runs the superclass back handling, then returns true so the press counts as handled here.
    return true;
  }

  @Override
  public void updateFilters(InPlayLeagueFilterPresenter.LeagueFilter filter, int position) {
    // Swaps the filter in the existing row and refreshes only that position. The position must
    // match the index the row got in updateFilters(List).
    RecyclerItemLeagueFilter item = (RecyclerItemLeagueFilter) mRecycler.getItem(position);
    item.setFilter(filter);
    mRecycler.notifyItemChanged(position);
  }

  @Override
  public void updateFilters(List<InPlayLeagueFilterPresenter.LeagueFilter> filters) {
    List<RecyclerItem> items = new ArrayList<>();
    for (int i = 0; i < filters.size(); i++) {
      InPlayLeagueFilterPresenter.LeagueFilter filter = filters.get(i);
      // Each row reports the index it had when the list was built, so checkFilter receives the
      // list position; a reordered list must be rebuilt through this method.
      int finalI = i;
      items.add(new RecyclerItemLeagueFilter(filter, (v, checked) -> mPresenter.checkFilter(finalI, checked)));
    }
    mRecycler.updateItems(items);
  }

  @Override
  public void setApplyButtonEnabled(boolean enabled) {
    // The presenter decides when applying is allowed; this only mirrors its choice on the button.
    mBtnApply.setEnabled(enabled);
  }

  @Override
  public void setListener(InPlayLeagueFilterPresenter.Listener listener) {
    // Stored on the presenter, so it must not be called before the presenter exists.
    mPresenter.setListener(listener);
  }

  @Override
  protected InPlayLeagueFilterView getIView() {
    return this;
  }
}
