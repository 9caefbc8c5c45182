/*
 * Shows the detail page for one bet: a header title, a block of summary rows above a scrolling
 * list, and list rows built from data the presenter supplies. MyBetDetailsPresenter drives the
 * screen through the IMyBetDetailsView methods (title, summary, list items, refresh and scroll
 * calls). User actions from the list rows come back through the listener interfaces, are reported
 * to UITrackDispatcher and are then handed to the presenter. onViewCreated must run before any of
 * these calls, since it sets up the header, summary container, recycler and scrolling headers
 * manager, and onDestroyView detaches that manager. Swipe-back navigation is gated by a flag that
 * the system table row can switch off and on.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCashOut;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemDetailsSystemTable;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHomeWidgetTitle;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMyBetDetailsInfoRow;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMyBetRaceParticipant;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemMyBetsSystemRow;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemViewMore;
import velnedex.corp.sportsbook.client.ui.recycler.items.details.RecyclerItemMyBetDetails;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersManager;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersParent;
import velnedex.corp.sportsbook.client.ui.view.SwipeLayout;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.CashOutListItemData;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.data.MyBetDetailItemData;
import velnedex.corp.sportsbook.core.data.MyBetDetailSystemTableItemData;
import velnedex.corp.sportsbook.core.data.MyBetDetailsInfoData;
import velnedex.corp.sportsbook.core.data.MyBetDetailsSettledLegsData;
import velnedex.corp.sportsbook.core.data.MyBetRaceParticipantData;
import velnedex.corp.sportsbook.core.data.MyBetSystemRowItemData;
import velnedex.corp.sportsbook.core.data.MyBetsViewMoreListItem;
import velnedex.corp.sportsbook.core.my_bets.IMyBetDetailsView;
import velnedex.corp.sportsbook.core.my_bets.MyBetDetailsPresenter;
import velnedex.corp.sportsbook.core.my_bets.MyBetDetailsSummaryRowData;
import velnedex.corp.sportsbook.core.my_bets.MyBetsDataManager;
import velnedex.corp.sportsbook.core.my_bets.data.MyBetData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.util.ObjectUtils;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class MyBetDetailsFragment extends AbstractFragment<MyBetDetailsPresenter, IMyBetDetailsView>
        implements IMyBetDetailsView, RecyclerItemMyBetDetails.Listener, RecyclerItemDetailsSystemTable.SwipeBackListener, RecyclerItemMyBetDetailsInfoRow.Listener, MyBetsDataManager.CashOutClickListener {

    private TextView mHeader;
    private ViewGroup mSummaryContainer;
    private RecyclerImpl mRecycler;
    private ScrollingHeadersManager mScrollingHeadersManager;
    /**
     * Created on the first MY_BET_SYSTEM_TABLE item and then kept across showListItems calls, so
     * later list updates feed new data into the same row object instead of building a new one.
     */
    private RecyclerItemDetailsSystemTable mSystemTableItem;
    /**
     * Read by the swipe listener when a swipe happens; set true in onViewCreated and changed
     * afterwards only through onSwipeBackAvailabilityChanged.
     */
    private boolean mSwipeBackAvailable;

    @Override
    protected MyBetDetailsPresenter createPresenter(IClientContext clientContext) {
        return new MyBetDetailsPresenter(clientContext);
    }

    @Override
    public PageType getType() {
        return PageType.MY_BET_DETAILS;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_bet_details, container, false);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHeader = view.findViewById(R.id.header_title);
        View backButton = view.findViewById(R.id.header_icon_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> getNavigation().navigateBackMainLayer());

        SwipeLayout swipeLayout = view.findViewById(R.id.my_bet_details_swipe_layout);
        // The layout stays swipe-enabled all the time, and the flag is checked when the gesture
        // fires, so the system table can block back navigation without touching the layout.
        swipeLayout.setSwipeListener(() -> {
            if (mSwipeBackAvailable) {
                getNavigation().navigateBackMainLayer();
            }
        });
        swipeLayout.setSwipeEnabled(true);
        mSwipeBackAvailable = true;

        ViewGroup headerIconsContainer = view.findViewById(R.id.header_icons_container);
        // The brand UI factory may return no account menu, in which case the header icons
        // container is left empty.
        View accountMenu = Brand.getUiFactory().getAccountMenu(getContext());
        if (accountMenu != null) {
            headerIconsContainer.addView(accountMenu);
        }

        mSummaryContainer = view.findViewById(R.id.my_bet_details_summary_container);

        mRecycler = new RecyclerImpl((RecyclerView) view.findViewById(R.id.fragment_recycler));
        // The root view's first child is cast to ScrollingHeadersParent, so the layout must keep
        // that view first. The top header is registered as fixed, and the summary container as
        // scrollable so it moves with the list.
        mScrollingHeadersManager = new ScrollingHeadersManager((ScrollingHeadersParent) mRootView.getChildAt(0), mRecycler.getRecyclerView(), mRecycler.getRecyclerView())
                .registerHeaderLayout(mRootView.findViewById(R.id.header_layout), ScrollingHeadersManager.HEADER_LAYOUT_TYPE_FIXED)
                .registerHeaderLayout(mSummaryContainer, ScrollingHeadersManager.HEADER_LAYOUT_TYPE_SCROLLABLE);
        // Attaching here is paired with the detach in onDestroyView, so each created view is
        // attached once and released once.
        mScrollingHeadersManager.attach();
    }

    @Override
    public void onDestroyView() {
        // Detaches before the superclass tears down the view, while the registered header views
        // and recycler still exist.
        mScrollingHeadersManager.detach();
        super.onDestroyView();
    }

    @Override
    Animator getEnterAnimator() {
        // Slides the page in from the right: translationX starts at the full root width and ends
        // at 0 over 400 ms. The exit animator runs the same path in reverse.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X, mRootView.getWidth(), 0);
        animator.setDuration(400L);
        animator.setInterpolator(BetContentFragment.PAGE_INTERPOLATOR);
        return animator;
    }

    @Override
    Animator getInternalExitAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mRootView, View.TRANSLATION_X, 0, mRootView.getWidth());
        animator.setDuration(400L);
        animator.setInterpolator(BetContentFragment.PAGE_INTERPOLATOR);
        return animator;
    }

    @Override
    public void updateTitle(String title) {
        mHeader.setText(title);
    }

    @Override
    public void updateSummaryHeader(MyBetData betData, List<MyBetDetailsSummaryRowData> rowsData) {
        // Clears any rows from an earlier call before adding new ones, so repeated summary updates
        // replace the rows instead of stacking duplicates.
        mSummaryContainer.setVisibility(View.VISIBLE);
        mSummaryContainer.removeAllViews();

        Context context = mSummaryContainer.getContext();
        for (MyBetDetailsSummaryRowData item : rowsData) {

            View layout = createSummaryRowView(context, item.type);
            TextView title = layout.findViewById(R.id.bet_details_summary_title);
            // Acca boost rows use their own layout and keep its title font; instead their title
            // background is tinted with the accent colour, which assumes that background is a
            // GradientDrawable.
            if (item.type != MyBetDetailsSummaryRowData.Type.ACCA_BOOST) {
                title.setTypeface(item.displayBoldTitle() ? Brand.getFontStyle().getBoldFont(context) : Brand.getFontStyle().getRegularFont(context));
            } else {
                ((GradientDrawable) title.getBackground()).setColor(ContextCompat.getColor(title.getContext(), R.color.sb_colour_accent));
            }
            title.setText(item.title);

            TextView value = layout.findViewById(R.id.bet_details_summary_value);
            value.setTypeface(item.displayBoldValue() ? Brand.getFontStyle().getBoldFont(context) : Brand.getFontStyle().getRegularFont(context));
            value.setText(item.value);
            // Only the RESULT row takes its value colour from the bet's settlement status; other
            // rows keep the layout's text colour.
            if (item.type == MyBetDetailsSummaryRowData.Type.RESULT) {
                value.setTextColor(ResourceIdHolder.colorFromEnum(betData.getSettlementStatus(), context));
            }

            ImageView iconView = layout.findViewById(R.id.bet_details_summary_icon);
            // findViewById returns null when the inflated layout has no icon view, so the icon
            // handling is skipped for such rows.
            if (iconView != null) {
                boolean showIcon = item.icon != null;
                iconView.setVisibility(showIcon ? View.VISIBLE : View.GONE);
                if (showIcon) {
                    iconView.setImageDrawable(ResourceIdHolder.drawableFromEnum(item.icon, getContext()));
                    // The click copies this row's value, which onBetIdIconClick treats as the bet
                    // id.
                    iconView.setOnClickListener(v -> onBetIdIconClick(item.value));
                }
            }
            mSummaryContainer.addView(layout);
        }
    }

    private View createSummaryRowView(Context context, MyBetDetailsSummaryRowData.Type type) {
        // Every row type except ACCA_BOOST uses the standard summary row layout.
        int resId = R.layout.layout_my_bet_details_summary_row;
        if (type == MyBetDetailsSummaryRowData.Type.ACCA_BOOST) {
            resId = R.layout.layout_my_bet_details_acca_boost_row;
        }
        // Inflates without attaching so the caller can fill the row before adding it to the
        // container.
        return LayoutInflater.from(context).inflate(resId, mSummaryContainer, false);
    }

    @Override
    public void showListItems(List<ListItemData> listItems, UpdateAnimation updateAnimation) {
        // Maps each item to a recycler item by its type, in input order; types not handled by the
        // switch are dropped. The finished list then replaces the recycler's contents in one
        // updateItems call.
        List recyclerItems = new ArrayList<>();
        for (ListItemData itemData : listItems) {
            switch (itemData.getType()) {
                case MY_BET_DETAIL:
                    MyBetDetailItemData myBetItemData = (MyBetDetailItemData) itemData;
                    RecyclerItemMyBetDetails recyclerItem = new RecyclerItemMyBetDetails(myBetItemData, this);
                    recyclerItems.add(recyclerItem);
                    break;
                case MY_BET_DETAILS_SETTLED_LEGS_TITLE:
                    MyBetDetailsSettledLegsData settledLegsData = (MyBetDetailsSettledLegsData) itemData;
                    // For example, with settledLegs 2 and allLegs 5 the placeholders {settled} and
                    // {all} in the string resource become 2 and 5.
                    String formattedTitle = mRecycler.getRecyclerView().getContext().getString(R.string.my_bets_details_settled_count).replace("{settled}", String.valueOf(settledLegsData.settledLegs)).replace("{all}", String.valueOf(settledLegsData.allLegs));
                    recyclerItems.add(new RecyclerItemHomeWidgetTitle(formattedTitle, settledLegsData.getId()));
                    break;
                case MY_BET_SYSTEM_ROW:
                    // System rows get no click listener.
                    recyclerItems.add(new RecyclerItemMyBetsSystemRow((MyBetSystemRowItemData) itemData, null));
                    break;
                case MY_BET_RACE_PARTICIPANT:
                    MyBetRaceParticipantData participantData = (MyBetRaceParticipantData) itemData;
                    recyclerItems.add(new RecyclerItemMyBetRaceParticipant(participantData));
                    break;
                case VIEW_MORE:
                    MyBetsViewMoreListItem raceResultsViewMore = (MyBetsViewMoreListItem) itemData;
                    // The clicked item is ignored; any view-more row triggers the race results
                    // expansion in the presenter.
                    recyclerItems.add(new RecyclerItemViewMore(raceResultsViewMore, ignored -> mPresenter.onRaceResultsViewMoreClicked()));
                    break;
                case MY_BET_DETAILS_INFO_ROW:
                    MyBetDetailsInfoData infoData = (MyBetDetailsInfoData) itemData;
                    recyclerItems.add(new RecyclerItemMyBetDetailsInfoRow(infoData, this));
                    break;
                case CASHOUT:
                    CashOutListItemData cashoutData = (CashOutListItemData) itemData;
                    recyclerItems.add(new RecyclerItemCashOut(cashoutData, this));
                    break;
                case MY_BET_SYSTEM_TABLE:
                    // Reuses the single system table row. The swipe-back listener is registered
                    // only once, at creation.
                    if (mSystemTableItem == null) {
                        mSystemTableItem = new RecyclerItemDetailsSystemTable<>(getActivity(), (MyBetDetailSystemTableItemData) itemData);
                        mSystemTableItem.setSwipeBackListener(this);
                    }
                    mSystemTableItem.updateData((MyBetDetailSystemTableItemData) itemData);
                    recyclerItems.add(mSystemTableItem);
                    break;
            }
        }

        mRecycler.updateItems(recyclerItems);
    }

    @Override
    public void toggleVideoButton(Event event) {
        // The open state is read before the presenter toggles it: an open video is reported as
        // closed, a closed one as opened. Reading it after the toggle would report the opposite.
        if (isVideoOpened(event.getId())) {
            UITrackDispatcher.IMPL.onMyBetDetailsEventWidgetClosed(AbsEventWidgetsPresenter.Type.VIDEO, event.getId());
        } else {
            UITrackDispatcher.IMPL.onMyBetDetailsEventWidgetOpened(AbsEventWidgetsPresenter.Type.VIDEO, event.getId());
        }
        mPresenter.toggleVideoButton(event);
    }

    @Override
    public boolean isVideoOpened(String eventId) {
        return mPresenter.isVideoOpened(eventId);
    }

    @Override
    public void toggleVizButton(Event event) {
        // Same order as the video toggle: the current visualization state decides which tracking
        // event fires, then the presenter toggles it.
        if (isVizOpened(event.getId())) {
            UITrackDispatcher.IMPL.onMyBetDetailsEventWidgetClosed(AbsEventWidgetsPresenter.Type.VISUALIZATION, event.getId());
        } else {
            UITrackDispatcher.IMPL.onMyBetDetailsEventWidgetOpened(AbsEventWidgetsPresenter.Type.VISUALIZATION, event.getId());
        }
        mPresenter.toggleVizButton(event);
    }

    @Override
    public boolean isVizOpened(String eventId) {
        return mPresenter.isVizOpened(eventId);
    }

    @Override
    public void onEventNameClicked(Event event) {
        mPresenter.onEventNameClicked(event);
        UITrackDispatcher.IMPL.onMyBetDetailsEventNameClicked(event.getId());
    }

    @Override
    public void onLeagueNameClicked(MyBetData.SelectionData selectionData) {
        mPresenter.onLeagueNameClicked(selectionData);
        UITrackDispatcher.IMPL.onMyBetDetailsLeagueNameClicked(selectionData.getLeagueId());
    }

    @Override
    public void onBogIconClicked() {
        // The BOG icon goes through the same presenter path as the info rows, with the BOG info
        // type.
        mPresenter.onInfoIconClicked(MyBetDetailsInfoData.InfoType.BOG);
    }

    @Override
    public void refreshRecyclerView() {
        mRecycler.notifyDataSetChanged();
    }

    @Override
    public void refreshRecyclerItem(int position) {
        mRecycler.notifyItemChanged(position);
    }

    @Override
    public void scrollToPosition(int position, int offset) {
        mRecycler.scrollToPosition(position, offset);
    }

    @Override
    public void smoothScrollToPosition(int position) {
        mRecycler.smoothScrollToPosition(position);
    }

    @Override
    public void stopScroll() {
        mRecycler.stopScroll();
    }

    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        return mRecycler.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public int findLastCompletelyVisibleItemPosition() {
        return mRecycler.findLastCompletelyVisibleItemPosition();
    }

    @Override
    public void onRecyclerViewBlocked(boolean block) {
        // Passes the block flag to the recycler wrapper so data updates are held back while it is
        // set.
        mRecycler.onBlockDataUpdates(block);
    }

    @Override
    public void onSwipeBackAvailabilityChanged(boolean availability) {
        // Called by the system table row; while it is false, swipe gestures do not navigate back.
        this.mSwipeBackAvailable = availability;
    }

    private void onBetIdIconClick(String betId) {
        Context context = getContext();
        // Without a context (for example after detach), the copy and toast are skipped, but the
        // tracking call below still fires.
        if (context != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("betId", betId);
                clipboard.setPrimaryClip(clip);
                getNavigation().showToastMessage(getString(R.string.my_bets_copied_to_clipboard), true);
            }
        }
        UITrackDispatcher.IMPL.onMyBetDetailsCopyToClipboardClicked(betId);
    }

    @Override
    public void onInfoButtonClicked(MyBetDetailsInfoData infoData) {
        mPresenter.onInfoIconClicked(infoData.type);
    }

    @Override
    public boolean isLoginRequired() {
        // The page needs a logged-in user and is reopened after a session expires.
        return true;
    }

    @Override
    public boolean isOpenAfterSessionExpired() {
        return true;
    }

    @Override
    public boolean onActivityBackPressed() {
        // Returns false, so this page does not handle the back press itself.
        return false;
    }

    @Override
    public void updateEventItem(Event event) {
        // Rebuilds the whole list rather than locating the changed event's row; removal takes the
        // same path.
        mRecycler.notifyDataSetChanged();
    }

    @Override
    public void updateEventRemoved(Event event) {
        updateEventItem(event);
    }

    @Override
    protected IMyBetDetailsView getIView() {
        return this;
    }

    @Override
    public void onCashOutClicked(MyBetData betData) {
        MyBetData.CashOut cashOut = betData.getCashOut();
        // Only the ACTIVE and READY_TO_CASH_OUT states are tracked, as the first click and the
        // confirm click. Other states or a missing cash-out skip tracking, but the presenter is
        // called in every case.
        if (ObjectUtils.notNull(cashOut)) {
            switch (cashOut.getState()) {
                case ACTIVE:
                    UITrackDispatcher.IMPL.onMyBetDetailsCashOutClicked(betData.getBetslipId(), cashOut.getFullReturn().toString());
                    break;
                case READY_TO_CASH_OUT:
                    UITrackDispatcher.IMPL.onMyBetDetailsCashOutConfirmClicked(betData.getBetslipId(), cashOut.getFullReturn().toString());
                    break;
            }
        }
        mPresenter.onCashOutClicked(betData);
    }
}
