/*
 * Maps each row kind declared here to a factory that builds its RecyclerView.ViewHolder: every
 * constant overrides createViewHolder, most of them inflating a layout through viewFromResource
 * and handing the detached view, plus the constant itself, to a holder class. Constants that show
 * a horizontal strip of cards build a nested BaseRecyclerView in code instead. They pair it with
 * an adapter and a CustomHorizontalLinearLayoutManager inside a RecyclerImpl and return a
 * RecyclerItemHorizontalRecycler.Holder; four of them do this through createEventsHolder and
 * createRecycler. initRecyclerPoolSize raises reuse caps keyed by ordinal, so declaration order
 * matters wherever view types are ordinals. setupPickHumanReadableName is a static helper that
 * fills a pair of TextViews from pick data.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.recycler.CustomHorizontalLinearLayoutManager;
import velnedex.corp.sportsbook.client.ui.recycler.NextOffPersentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.PercentageWidthRecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAdapter;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerAnimalRacingMeetingsTimeItem;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerImpl;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerItemAZSectionTitle;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerItemVirtualHorseRacingSelectionWithDescription;
import velnedex.corp.sportsbook.client.ui.recycler.items.details.RecyclerItemMyBetDetails;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEventBaseball;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEventH2H;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEventShort;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEventTennis;
import velnedex.corp.sportsbook.client.ui.recycler.items.event.RecyclerItemEventVolleyball;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemGreyhoundsSingleEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemHorseRacingSingleEvent;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemSingleEventDefault;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemVirtualGreyhounds;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.RecyclerItemVirtualHorseRacing;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets.SingleEventMarketHeaderRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets.SingleEventSelectionsRowBetBuilderRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets.SingleEventSelectionsRowRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.sev.markets.SingleEventTitlesRowRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryInfoRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryPickFailedRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryPickRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryPickSingleFailRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummaryPickSingleRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummarySectionHeaderRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummarySectionHeaderWarningRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.SummarySectionSubHeaderRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.summary.YourBetSummaryRecyclerItem;
import velnedex.corp.sportsbook.client.ui.view.BaseRecyclerView;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.LobbyCouponTabsView;
import velnedex.corp.sportsbook.client.ui.view.animation.HorseRacingTimeButton;
import velnedex.corp.sportsbook.client.ui.view.betslip.FreeBetButtonHolder;
import velnedex.corp.sportsbook.client.ui.view.virtuals.VirtualSportWidgetRecyclerContainer;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.betting.BasePickData;

import javax.annotation.Nonnull;

/**
 * Each constant is its own anonymous subclass overriding createViewHolder, and most holders are
 * handed the constant as this. Ordinals follow declaration order, and initRecyclerPoolSize keys
 * its caps by ordinal, so inserting or moving a constant shifts the ordinal of every constant
 * after it.
 */
public enum RecyclerItemType {
    NEXT_OFF {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // viewFromResource inflates against parent only to get matching layout params and
            // leaves the view detached, which is what RecyclerView expects of a new holder's
            // itemView; most constants below follow this same two-step pattern.
            View root = viewFromResource(R.layout.recycler_item_next_off, context, parent);
            return new RecyclerItemNextOff.Holder(root, this);
        }
    },

    TEASERS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The whole teaser_pager layout becomes the item view; any lookup of its inner views
            // happens inside RecyclerItemTeaserPromotional.Holder.
            View root = viewFromResource(R.layout.teaser_pager, context, parent);
            return new RecyclerItemTeaserPromotional.Holder(root, this);
        }
    },

    HOME_WIDGETS_EVENTS_TITLE {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.item_lobby_events_title, context, parent);
            return new RecyclerItemHomeWidgetTitle.Holder(root, this);
        }
    },

    LOBBY_EVENT {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // LOBBY_EVENT inflates view_sports_event_item_new, a layout separate from the
            // recycler_item_event used by the EVENT_ constants further down, and binds it with its
            // own holder class.
            View root = viewFromResource(R.layout.view_sports_event_item_new, context, parent);
            return new RecyclerItemLobbyEvent.Holder(root, this);
        }
    },

    PRICE_BOOST {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_price_boost, context, parent);
            return new RecyclerItemPriceBoost.Holder(root, this);
        }
    },

    RECYCLER_LOBBY_SPORTS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The list is built in code rather than inflated. Turning nested scrolling off keeps
            // this inner horizontal list out of nested scrolling with the list that contains it,
            // and OVER_SCROLL_NEVER removes the overscroll effect at its two ends.
            RecyclerView view = new BaseRecyclerView(context);
            view.setId(R.id.lobby_sports_sport_recycler);
            view.setNestedScrollingEnabled(false);
            view.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // Both values are pixel sizes read from dimension resources. innerPadding becomes the
            // left gap of every item after the first. edgePadding is used at the two ends of the
            // strip and again, through topPadding, as the list's top padding.
            final int innerPadding = context.getResources().getDimensionPixelSize(R.dimen.padding_4);
            final int edgePadding = context.getResources().getDimensionPixelSize(R.dimen.padding_8);
            final int topPadding = edgePadding;

            // first and last items get the wider edge padding
            DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL) {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // getChildAdapterPosition returns RecyclerView.NO_POSITION, which is -1, for a
                    // view with no adapter position; such a view gets innerPadding on the left,
                    // and a right edge only when the item count is 0. With five items: position 0
                    // gets left edgePadding and right 0, positions 1 to 3 get left innerPadding
                    // and right 0, and position 4 gets left innerPadding and right edgePadding.
                    int pos = parent.getChildAdapterPosition(view);

                    int left = pos == 0 ? edgePadding : innerPadding;
                    int right = pos == parent.getAdapter().getItemCount() - 1 ? edgePadding : 0;
                    // Only left and right offsets are set; top and bottom stay 0, so vertical
                    // spacing comes solely from the list's own top padding and bottom margin.
                    outRect.set(left, 0, right, 0);
                }
            };

            // Replaces the theme's list divider with a ColorDrawable left at its default
            // transparent colour, so the decoration adds spacing through getItemOffsets but paints
            // no visible divider.
            ColorDrawable colorDrawable = new ColorDrawable();
            itemDecoration.setDrawable(colorDrawable);

            view.addItemDecoration(itemDecoration);

            // Full width, height wrapping the items, and a bottom margin of padding_4. No top
            // margin is set because the gap above the items is given as padding instead.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_4);

            // Padding lies inside the list's bounds, so the items are laid out below it while the
            // list itself still starts at the top of its slot.
            view.setPadding(0, topPadding, 0, 0);
            view.setLayoutParams(layoutParams);

            // A plain RecyclerAdapter is used here rather than the PercentageWidthRecyclerAdapter
            // of createEventsHolder. No PagerSnapHelper is attached either, so unlike the event
            // strips this list does not snap to items.
            RecyclerAdapter recyclerAdapter = new RecyclerAdapter(view, true);
            CustomHorizontalLinearLayoutManager layoutManager = new CustomHorizontalLinearLayoutManager(view.getContext());
            // RecyclerImpl takes the view, adapter and layout manager together, and the holder
            // below receives this wrapper rather than a bare view.
            RecyclerImpl recyclerImpl = new RecyclerImpl(view, recyclerAdapter, layoutManager);

            return new RecyclerItemHorizontalRecycler.Holder(recyclerImpl, this);
        }
    },

    RECYCLER_QUICK_LINKS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // A vertical LinearLayout wraps the horizontal list, so this holder's itemView is the
            // wrapper and not the RecyclerView itself.
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(params);

            // Reuses RECYCLER_LOBBY_SPORTS to get a list that already has its item offsets,
            // transparent divider, top padding and nested scrolling turned off. root is passed as
            // parent only for inflation-style params; that call does not attach anything. Only the
            // itemView of the holder it returns is kept.
            RecyclerView.ViewHolder horizontalRecyclerImpl = RECYCLER_LOBBY_SPORTS.createViewHolder(context, root);
            RecyclerView view = (RecyclerView) horizontalRecyclerImpl.itemView;
            // The id is overwritten, so this list is found by recycler_quick_links and no longer
            // by lobby_sports_sport_recycler.
            view.setId(R.id.recycler_quick_links);
            // addView with a width and height generates fresh LinearLayout params carrying only
            // those two sizes, so the bottom margin set inside RECYCLER_LOBBY_SPORTS does not
            // apply inside this wrapper.
            root.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A new RecyclerImpl, RecyclerAdapter and CustomHorizontalLinearLayoutManager are
            // built around the same view, and this Holder overload takes the wrapper root as well
            // as that RecyclerImpl.
            return new RecyclerItemHorizontalRecycler.Holder(root, new RecyclerImpl(view, new RecyclerAdapter(view, true),
                    new CustomHorizontalLinearLayoutManager(view.getContext())), this);
        }
    },

    RECYCLER_LOBBY_TOP_EVENTS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The top, price-boost, in-play and marquee strips are built identically by
            // createEventsHolder and differ only in the view id passed in. Android saves view
            // state per id, so distinct ids keep each strip's saved state apart when several sit
            // in one hierarchy.
            return createEventsHolder(context, parent, this, R.id.lobby_sports_top_event_recycler);
        }
    },

    RECYCLER_LOBBY_PRICE_BOOST {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            return createEventsHolder(context, parent, this, R.id.lobby_sports_price_boost_recycler);
        }
    },

    RECYCLER_LOBBY_INPLAY_EVENTS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            return createEventsHolder(context, parent, this, R.id.lobby_sports_inplay_event_recycler);
        }
    },

    RECYCLER_LOBBY_MARQUEE_EVENTS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            return createEventsHolder(context, parent, this, R.id.lobby_sports_marquee_event_recycler);
        }
    },

    RECYCLER_NEXT_OFF {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // createRecycler gives the same snapping list the event strips use, but the adapter is
            // wired here instead of through createEventsHolder, because this strip needs
            // NextOffPersentageWidthRecyclerAdapter rather than PercentageWidthRecyclerAdapter.
            RecyclerView view = createRecycler(context, R.id.lobby_sports_next_off_recycler);
            RecyclerAdapter recyclerAdapter = new NextOffPersentageWidthRecyclerAdapter(view);
            RecyclerImpl recyclerImpl = new RecyclerImpl(view, recyclerAdapter, new CustomHorizontalLinearLayoutManager(view.getContext()));

            return new RecyclerItemHorizontalRecycler.Holder(recyclerImpl, this);
        }
    },

    RECYCLER_HORIZONTAL_STUB {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // A plain FrameLayout placeholder, sized from the screen width rather than from
            // parent, and stretched to the parent's full height.
            FrameLayout view = new FrameLayout(context);
            int horizontalPadding = UiTools.getPixelForDp(view.getContext(), 12.0F);
            // Width is the share of the screen left over by
            // PercentageWidthRecyclerAdapter.LOBBY_ITEMS_WIDTH, minus the horizontal padding on
            // both sides, truncated to int by the cast. Say widthPixels is 1080, the fraction is
            // 0.75, and getPixelForDp returns 36 for 12 dp. Then the width is 1080 * 0.25 - 72 =
            // 198 pixels.
            int width = (int) (view.getContext().getResources().getDisplayMetrics().widthPixels * (1 - PercentageWidthRecyclerAdapter.LOBBY_ITEMS_WIDTH) - 2 * horizontalPadding);
            view.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerItemHorizontalStub.Holder(view, this);
        }
    },

    EVENT_COMMON {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // EVENT_COMMON, EVENT_H2H, EVENT_BASEBALL, EVENT_VOLLEYBALL and EVENT_TENNIS all
            // inflate recycler_item_event. What sets them apart is the holder class and the
            // scoreboard layout id passed as the third argument, which here is
            // mev_scoreboard_empty.
            View root = viewFromResource(R.layout.recycler_item_event, context, parent);
            return new RecyclerItemEvent.Holder(root, this, R.layout.mev_scoreboard_empty);
        }
    },

    EVENT_H2H {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_event, context, parent);
            return new RecyclerItemEventH2H.Holder(root, this, R.layout.mev_scoreboard_soccer);
        }
    },

    EVENT_BASEBALL {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_event, context, parent);
            return new RecyclerItemEventBaseball.Holder(root, this, R.layout.mev_scoreboard_baseball);
        }
    },

    EVENT_VOLLEYBALL {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_event, context, parent);
            return new RecyclerItemEventVolleyball.Holder(root, this, R.layout.mev_scoreboard_volleyball);
        }
    },

    EVENT_TENNIS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_event, context, parent);
            return new RecyclerItemEventTennis.Holder(root, this, R.layout.mev_scoreboard_tennis);
        }
    },

    EVENT_SHORT {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // EVENT_SHORT has its own shorter row layout, and its holder takes no scoreboard
            // layout id.
            View root = viewFromResource(R.layout.recycler_item_event_short, context, parent);
            return new RecyclerItemEventShort.Holder(root, this);
        }
    },

    MEV_SELECTION {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // This holder is built from the root alone, without the enum constant, and its type
            // argument is left to the diamond to infer.
            View root = viewFromResource(R.layout.recycler_item_mev_selection, context, parent);
            return new RecyclerItemMEVSelection.Holder<>(root);
        }
    },

    MEV_SELECTION_HORSE {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Same holder class as MEV_SELECTION; only the inflated layout differs, and only
            // MEV_SELECTION gets a raised pool cap in initRecyclerPoolSize.
            View root = viewFromResource(R.layout.recycler_item_mev_selection_horse, context, parent);
            return new RecyclerItemMEVSelection.Holder<>(root);
        }
    },

    CATEGORY {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_category, context, parent);
            return new RecyclerItemCategory.Holder(root, this);
        }
    },

    CATEGORY_HEADER {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // CATEGORY_HEADER and AZ_SECTION_TITLE inflate the same layout into the same holder
            // class and differ only in the constant passed in. Where ordinals serve as view types
            // they therefore count as two separate types.
            View root = viewFromResource(R.layout.recycler_item_category_header, context, parent);
            return new RecyclerItemAZSectionTitle.Holder(root, this);
        }
    },

    AZ_SECTION_TITLE {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_category_header, context, parent);
            return new RecyclerItemAZSectionTitle.Holder(root, this);
        }
    },

    PINNED_MARKET {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_pinned_market, context, parent);
            return new RecyclerItemPinnedMarket.Holder(root, this);
        }
    },

    COUPON_HEADER {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_coupon_header, context, parent);
            return new RecyclerItemCouponHeader.Holder(root, this);
        }
    },

    COUPON {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_coupon, context, parent);
            return new RecyclerItemCoupon.Holder(root, this);
        }
    },

    COUPON_OUTRIGHT {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Built in code as an empty vertical LinearLayout with no layout params set here; the
            // holder receives it empty and fills it.
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            return new RecyclerItemOutright.Holder(root, this);
        }
    },

    MARQUEE_OUTRIGHT {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The cast requires linear_layout to have a LinearLayout root; any other root type
            // makes this line throw ClassCastException. The orientation is forced to vertical in
            // code regardless of the layout file.
            LinearLayout root = (LinearLayout) viewFromResource(R.layout.linear_layout, context, parent);
            root.setOrientation(LinearLayout.VERTICAL);
            return new RecyclerItemOutrightMarquee.Holder(root, this);
        }
    },

    VIEW_MORE {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_expand_indicator, context, parent);
            // RecyclerItemViewMore.Holder is built from the root alone, without the enum constant.
            return new RecyclerItemViewMore.Holder(root);
        }
    },

    VIEW_ALL_HORSE_RACING {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_view_all_horses, context, parent);
            return new RecyclerItemViewAllAnimalRacing.Holder(root, this);
        }
    },

    REGULATORY_ITEM_LIVE {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_regulatory_live, context, parent);
            return new RecyclerItemRegulatoryInPlay.Holder(root, this);
        }
    },

    REGULATORY_ITEM_LOBBY {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Inflates inline with the same attachToRoot false call that viewFromResource makes,
            // so the result is the same as going through that helper.
            View root = LayoutInflater.from(context).inflate(R.layout.regulation_footer_view, parent, false);
            return new RecyclerItemRegulatoryLobby.Holder(root, this);
        }
    },

    LEAGUE_HEADER {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_league_header, context, parent);
            // Inflating with a null parent leaves the root with no layout params. This fallback of
            // full width and wrapped height covers that case, while a root inflated against a real
            // parent keeps the params derived from it.
            if (root.getLayoutParams() == null) {
                root.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerItemLeagueHeader.Holder(root, this);
        }
    },

    LEAGUE_HEADER_WITH_FLAG_MF {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.league_with_flag_and_market_filter, context, parent);
            // Same null-params fallback as LEAGUE_HEADER, applied to the flag-and-market-filter
            // header layout.
            if (root.getLayoutParams() == null) {
                root.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerItemLeagueHeaderMarketFilter.Holder(root, this);
        }
    },

    LEAGUE_HEADER_WITH_FLAG {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.league_with_flag, context, parent);
            // Same null-params fallback again, for the flag-only header layout.
            if (root.getLayoutParams() == null) {
                root.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerItemLeagueHeaderWithFlag.Holder(root, this);
        }
    },

    LEAGUE_HEADER_COLLAPSED {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_league_header_collapsed, context, parent);
            return new RecyclerItemCollapsedLeagueHeader.Holder(root, this);
        }
    },

    MY_BET {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_my_bet, context, parent);
            return new RecyclerItemMyBet.Holder(root, this);
        }
    },

    MY_BETS_SYSTEM_ROW {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_mybets_system_row, context, parent);
            return new RecyclerItemMyBetsSystemRow.Holder(root, this);
        }
    },

    MY_BET_RACE_PARTICIPANT {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_my_bet_race_participant, context, parent);
            return new RecyclerItemMyBetRaceParticipant.Holder(root, this);
        }
    },

    MY_BET_DETAILS_INFO_ROW {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_my_bet_details_info_row, context, parent);
            return new RecyclerItemMyBetDetailsInfoRow.Holder(root, this);
        }
    },

    MY_BET_NO_BETS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Reuses the dashboard's open-bets empty layout as a single list row for
            // RecyclerItemNoBets.
            View root = viewFromResource(R.layout.layout_my_dashboard_open_empty, context, parent);
            return new RecyclerItemNoBets.Holder(root, this);
        }
    },

    BETSLIP {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // BETSLIP and BETSLIP_QUICK inflate the same layout into the same
            // RecyclerItemQuickBetslip.Holder class; only the constant handed to the holder, and
            // so its ordinal, differs.
            View root = viewFromResource(R.layout.recycler_item_betslip, context, parent);
            return new RecyclerItemQuickBetslip.Holder(root, this);
        }
    },

    BETSLIP_QUICK {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_betslip, context, parent);
            return new RecyclerItemQuickBetslip.Holder(root, this);
        }
    },

    BETSLIP_SYSTEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_betslip_system, context, parent);
            return new RecyclerItemBetslipSystem.Holder(root, this);
        }
    },

    BET_BUILDER {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_bet_builder, context, parent);
            return new RecyclerItemBetBuilder.Holder(root, this);
        }
    },

    MY_BETS_DETAILS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_my_bet_details, context, parent);
            return new RecyclerItemMyBetDetails.Holder(root, this);
        }
    },

    MY_DASHBOARD_DETAILS_SYSTEM_TABLE {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.system_bet_table, context, parent);
            return new RecyclerItemDetailsSystemTable.Holder(root, this);
        }
    },

    MARKET_FILTER {
        // The narrowed return type is a legal covariant override. Callers usually reach it through
        // RecyclerItemType, where it still reads as RecyclerView.ViewHolder; the same holds for
        // OUTRIGHT_EVENT_HEADER, MY_BETS_TIME_FILTER and PROFIT_LOSS.
        @Override
        public RecyclerItemMarketFilter.Holder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.layout_market_filter, context, parent);
            return new RecyclerItemMarketFilter.Holder(root, this);
        }
    },

    OUTRIGHT_EVENT_HEADER {
        @Override
        public RecyclerItemOutrightEventHeader.Holder createViewHolder(Context context, ViewGroup parent) {
            // Shares layout_market_filter with MARKET_FILTER but binds it with the outright event
            // header holder, so the two rows look alike at inflation and diverge only in binding.
            View root = viewFromResource(R.layout.layout_market_filter, context, parent);
            return new RecyclerItemOutrightEventHeader.Holder(root, this);
        }
    },

    MY_BETS_TIME_FILTER {
        @Override
        public MyBetsTimeFilterItem.Holder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.my_bets_time_filter, context, parent);
            return new MyBetsTimeFilterItem.Holder(root, this);
        }
    },

    CASH_OUT {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_cashout, context, parent);
            return new RecyclerItemCashOut.Holder(root, this);
        }
    },

    PROFIT_LOSS {
        @Override
        public RecyclerItemMyBetsProfitLoss.Holder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.my_bets_profit_loss_filter, context, parent);
            return new RecyclerItemMyBetsProfitLoss.Holder(root, this);
        }
    },

    SINGLE_EVENT {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.single_event_page, context, parent);
            return new RecyclerItemSingleEventDefault.Holder(root, this);
        }
    },

    HORSE_RACING_SINGLE_EVENT {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // HORSE_RACING_SINGLE_EVENT, GREYHOUNDS_SINGLE_EVENT, VIRTUAL_HORSE_RACING and
            // VIRTUAL_GREYHOUNDS all inflate horse_racing_single_event_page; the holder class
            // alone decides how each one fills it.
            View root = viewFromResource(R.layout.horse_racing_single_event_page, context, parent);
            return new RecyclerItemHorseRacingSingleEvent.Holder(root, this);
        }
    },

    GREYHOUNDS_SINGLE_EVENT {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.horse_racing_single_event_page, context, parent);
            return new RecyclerItemGreyhoundsSingleEvent.Holder(root, this);
        }
    },

    VIRTUAL_HORSE_RACING {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.horse_racing_single_event_page, context, parent);
            return new RecyclerItemVirtualHorseRacing.Holder(root, this);
        }
    },

    VIRTUAL_GREYHOUNDS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.horse_racing_single_event_page, context, parent);
            return new RecyclerItemVirtualGreyhounds.Holder(root, this);
        }
    },

    SINGLE_EVENT_HEADER {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_sev_market_header, context, parent);
            return new SingleEventMarketHeaderRecyclerItem.Holder(root, this);
        }
    },

    SINGLE_EVENT_TITLES_ROW {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_sev_titles_row, context, parent);
            return new SingleEventTitlesRowRecyclerItem.Holder(root, this);
        }
    },

    SINGLE_EVENT_SELECTIONS_ROW {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_sev_selections_row, context, parent);
            return new SingleEventSelectionsRowRecyclerItem.Holder(root, this);
        }
    },

    BET_BUILDER_CHANGE_SELECTIONS_ROW {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Inflates the same selections row layout as SINGLE_EVENT_SELECTIONS_ROW but binds it
            // with the bet builder holder. Only the plain selections row has a raised pool cap.
            View root = viewFromResource(R.layout.recycler_item_sev_selections_row, context, parent);
            return new SingleEventSelectionsRowBetBuilderRecyclerItem.Holder(root, this);
        }
    },

    QUICK_LINK_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_quick_link_new, context, parent);
            return new RecyclerItemQuickLink.Holder(root, this);
        }
    },

    QUICK_LINK_COUNT_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_quick_links_count, context, parent);
            return new RecyclerItemQuickLinkWithCount.Holder(root, this);
        }
    },

    SUMMARY_SECTION_HEADER_SUCCESS_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The success and fail section headers share SummarySectionHeaderRecyclerItem.Holder
            // and differ only in the layout inflated.
            View root = viewFromResource(R.layout.recycler_item_summary_header_success, context, parent);
            return new SummarySectionHeaderRecyclerItem.Holder(root, this);
        }
    },

    SUMMARY_INFO_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // SUMMARY_INFO_ITEM and YOUR_BET_SUMMARY_INFO_ITEM build identical views and holders;
            // only the constant passed in differs.
            View root = viewFromResource(R.layout.recycler_info_item, context, parent);
            return new SummaryInfoRecyclerItem.Holder(root, this);
        }
    },

    YOUR_BET_SUMMARY_INFO_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_info_item, context, parent);
            return new SummaryInfoRecyclerItem.Holder(root, this);
        }
    },

    SUMMARY_SECTION_HEADER_FAIL_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_summary_header_fail, context, parent);
            return new SummarySectionHeaderRecyclerItem.Holder(root, this);
        }
    },

    SUMMARY_SECTION_HEADER_FAIL_WARNING_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_summary_header_warning, context, parent);
            return new SummarySectionHeaderWarningRecyclerItem.Holder(root, this);
        }
    },

    SUMMARY_PICK_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_summary_pick_success, context, parent);
            return new SummaryPickRecyclerItem.Holder(root, this);
        }
    },

    YOUR_BET_SUMMARY_PICK_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_your_bet_summary_pick, context, parent);
            return new YourBetSummaryRecyclerItem.Holder(root, this);
        }
    },

    SUMMARY_PICK_SINGLE_SUCCESS_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_summary_pick_single_success, context, parent);
            return new SummaryPickSingleRecyclerItem.Holder(root, this);
        }
    },

    SUMMARY_PICK_SINGLE_FAIL_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // SUMMARY_PICK_SINGLE_FAIL_ITEM and SUMMARY_PICK_ERROR_ITEM inflate the same
            // failed-pick layout into different holder classes.
            View root = viewFromResource(R.layout.recycler_item_summary_pick_failed, context, parent);
            return new SummaryPickSingleFailRecyclerItem.Holder(root, this);
        }
    },

    SUMMARY_PICK_ERROR_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_summary_pick_failed, context, parent);
            return new SummaryPickFailedRecyclerItem.Holder(root, this);
        }
    },

    SUMMARY_SUB_HEADER_SUCCESS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_summary_sub_header_success, context, parent);
            return new SummarySectionSubHeaderRecyclerItem.Holder(root, this);
        }
    },

    SUMMARY_SUB_HEADER_FAIL {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The two sub-header constants share one holder class and differ only in their success
            // or fail layout.
            View root = viewFromResource(R.layout.recycler_item_summary_sub_header_fail, context, parent);
            return new SummarySectionSubHeaderRecyclerItem.Holder(root, this);
        }
    },

    IN_PLAY_LEAGUE_FILTER {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_league_filter, context, parent);
            return new RecyclerItemLeagueFilter.Holder(root, this);
        }
    },

    SPACE {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // An empty FrameLayout with no layout params and no inflation; the holder receives it
            // as is.
            return new RecyclerItemSpace.Holder(new FrameLayout(context), this);
        }
    },

    VIRTUAL_SPORTS_CONTAINER {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The container view is created directly from context; parent is not used for this
            // type at all.
            VirtualSportWidgetRecyclerContainer container = new VirtualSportWidgetRecyclerContainer(context);
            return new RecyclerItemVirtualSportsContainer.Holder(container, this);
        }
    },

    PROGRESS_VIEW {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.progress, context, parent);
            return new RecyclerItemProgressView.Holder(root, this);
        }
    },

    USER_MENU {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.item_user_menu, context, parent);
            return new RecyclerItemUserMenu.Holder(root, this);
        }
    },

    // HORSE RACING RECYCLER ITEMS
    HORSE_RACING_MEETINGS_RECYCLER_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.horse_racing_meeting_time_item, context, parent);
            return new RecyclerHorseRacingMeetingsRecyclerItem.Holder(root, this);
        }
    },

    HORSE_RACING_MEETINGS_SECTION_HEADER {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Built entirely in code: a horizontal row holding a fixed-size icon view followed by
            // a title that takes the remaining width.
            LinearLayout headerContainer = new LinearLayout(context);
            headerContainer.setOrientation(LinearLayout.HORIZONTAL);
            // ContextCompat.getColor resolves the colour resource for the running platform version
            // before it is applied as a solid background.
            headerContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.horse_racing_meeting_section_header_background));
            LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headerContainer.setLayoutParams(lLayoutParams);

            // One dimension serves as the margin on all four sides of the icon, setting the space
            // around it both horizontally and vertically.
            int horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.horse_racing_meeting_content_margin);

            View icon = new View(context);
            int iconWidth = context.getResources().getDimensionPixelSize(R.dimen.horse_racing_meeting_header_icon_width);
            int iconHeight = context.getResources().getDimensionPixelSize(R.dimen.horse_racing_meeting_header_icon_height);
            icon.setId(R.id.horse_racing_meeting_header_icon);
            // The icon's size is fixed in pixels from two dimension resources, so the header
            // height follows the icon height plus its margins.
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
            iconParams.setMargins(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding);
            headerContainer.addView(icon, iconParams);

            // Views built in code get no XML attributes, so the title's text styling comes from
            // the HorseRacingMeetingHeader style applied through this themed context.
            ContextThemeWrapper textViewContext = new ContextThemeWrapper(context, R.style.HorseRacingMeetingHeader);
            TextView title = new BaseTextView(textViewContext, null, 0);
            title.setId(R.id.horse_racing_meeting_title);
            // Zero width with weight 1 gives the title all the width left after the icon and its
            // margins, and MATCH_PARENT height makes it span the row.
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            headerContainer.addView(title, textLayoutParams);

            // Neither child is kept in a field here; the ids set above are the handle for finding
            // them again inside headerContainer.
            return new RecyclerHorseRacingMeetingsSectionHeader.Holder(headerContainer, this);
        }
    },

    HORSE_RACING_MEETINGS_TIME_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The HorseRacingTimeButton style is applied through the themed context and is also
            // passed as the button's third constructor argument.
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, R.style.HorseRacingTimeButton);
            HorseRacingTimeButton timeButton = new HorseRacingTimeButton(contextThemeWrapper, null, R.style.HorseRacingTimeButton);
            timeButton.setId(R.id.horse_racing_meeting_sub_item_title);

            // The button is given LinearLayout params with a fixed width and height from dimension
            // resources rather than params derived from parent.
            int itemWidth = context.getResources().getDimensionPixelSize(R.dimen.horse_racing_meeting_sub_item_width);
            int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.horse_racing_meeting_sub_item_height);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            timeButton.setLayoutParams(layoutParams);

            return new RecyclerAnimalRacingMeetingsTimeItem.Holder(timeButton, this);
        }
    },

    HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Four constants inflate this same layout: the horse and virtual horse
            // selection-with-description rows and the two participant rows. Their holders are
            // built without the enum constant.
            View root = viewFromResource(R.layout.list_item_horse_racing_market_result_with_description, context, parent);
            return new RecyclerItemHorseRacingSelectionWithDescription.Holder(root);
        }
    },

    VIRTUAL_HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_market_result_with_description, context, parent);
            return new RecyclerItemVirtualHorseRacingSelectionWithDescription.Holder(root);
        }
    },

    HORSE_RACING_SELECTION_PARTICIPANT_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_market_result_with_description, context, parent);
            return new RecyclerItemHorseRacingParticipant.Holder(root);
        }
    },

    VIRTUAL_HORSE_RACING_SELECTION_PARTICIPANT_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_market_result_with_description, context, parent);
            return new RecyclerItemVirtualHorseRacingParticipant.Holder(root);
        }
    },

    VIRTUAL_FOOTBALL_NEXT_MATCHES_HEADER {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.item_virtual_sport_football_title, context, parent);
            return new RecyclerItemVirtualFootballTitle.Holder(root, this);
        }
    },

    // GREYHOUNDS RECYCLER ITEMS
    GREYHOUNDS_SELECTION_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The three greyhound rows share list_item_horse_racing_market_result; the selection
            // and vacant holders get the constant, the participant holder does not.
            View root = viewFromResource(R.layout.list_item_horse_racing_market_result, context, parent);
            return new RecyclerItemGreyhoundsSelection.GreyhoundSelectionHolder(root, this);
        }
    },

    GREYHOUNDS_SELECTION_VACANT_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_market_result, context, parent);
            return new RecyclerItemGreyhoundsSelectionVacant.GreyhoundSelectionVacantHolder(root, this);
        }
    },

    GREYHOUNDS_PARTICIPANT_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_market_result, context, parent);
            return new RecyclerItemGreyhoundsParticipant.GreyhoundParticipantHolder(root);
        }
    },

    HORSE_RACING_HOME_NEXT_RACING_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // An empty full-width, wrap-height FrameLayout shell; the holder is given the summary
            // type it should use for its content.
            FrameLayout randomView = new FrameLayout(context);
            randomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Passes HORSE_RACING_HOME_EVENT_SUMMARY, a constant declared further down. This is
            // legal because the method body runs only when called, after every constant of the
            // enum exists.
            return new RecyclerItemAnimalRacingHomeNextRacing.Holder(randomView, this, HORSE_RACING_HOME_EVENT_SUMMARY);
        }
    },

    GREYHOUND_HOME_NEXT_RACING_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            FrameLayout randomView = new FrameLayout(context);
            randomView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Same shell as the horse racing version, but the holder is told to use
            // GREYHOUNDS_HOME_EVENT_SUMMARY instead.
            return new RecyclerItemAnimalRacingHomeNextRacing.Holder(randomView, this, GREYHOUNDS_HOME_EVENT_SUMMARY);
        }
    },

    HORSE_RACING_HOME_RACETRACK_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_home_racetrack, context, parent);
            return new RecyclerHorseRacingHomeRacetrackItem.Holder(root, this);
        }
    },

    HORSE_RACING_HOME_RACE_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_home_all_race, context, parent);
            return new RecyclerAnimalRacingAllRacesItem.Holder(root, this);
        }
    },

    HORSE_RACING_FILTER_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_filter, context, parent);
            return new RecyclerHorseRacingFilterItem.Holder(root, this);
        }
    },

    HORSE_RACING_EMPTY_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.layout_events_empty, context, parent);
            return new RecyclerItemEmptyViewItem.Holder(root, this);
        }
    },

    HORSE_RACING_EW_CONDITION_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_ew_condition, context, parent);
            return new RecyclerItemHorseRacingEwCondition.Holder(root, this);
        }
    },

    HORSE_RACING_EW_HEADER_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_ew_header, context, parent);
            return new RecyclerItemHorseRacingEwHeader.Holder(root, this);
        }
    },

    HORSE_MARKET_SELECTOR {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_market_selector, context, parent);
            return new RecyclerItemHorseRacingMarketSelector.Holder(root, this);
        }
    },

    HORSE_RACING_POST_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_post, context, parent);
            return new RecyclerItemHorseRacingPost.Holder(root);
        }
    },

    HORSE_RACING_BADGE_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_badge, context, parent);
            return new RecyclerItemBadge.Holder(root);
        }
    },

    HORSE_RACING_SUMMARY_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_summary, context, parent);
            return new RecyclerItemHorseRacingSEVSummary.Holder(root);
        }
    },

    HORSE_RACING_SEV_LIST_FOOTER_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_sev_list_footer, context, parent);
            return new RecyclerItemHorseRacingSevFooter.Holder(root, this);
        }
    },

    ANIMAL_RACING_SEV_LIST_HEADER_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_sev_list_header, context, parent);
            return new RecyclerItemAnimalRacingSevHeader.Holder(root, this);
        }
    },

    HORSE_RACING_SEV_LIST_NON_RUNNERS_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_sev_non_runners, context, parent);
            return new RecyclerItemHorseRacingSevNonRunners.Holder(root, this);
        }
    },

    HORSE_RACING_SEV_LIST_FORECAST_TRICAST_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.list_item_horse_racing_sev_forecast_tricast, context, parent);
            return new RecyclerItemHorseRacingSevForecastTricast.Holder(root, this);
        }
    },

    HORSE_RACING_HOME_EVENT_SUMMARY {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The holder receives an empty LinearLayout to fill; nothing is inflated here.
            LinearLayout newLineView = new LinearLayout(context);

            // The width comes from PercentageWidthRecyclerAdapter.itemWidth(context) as a fixed
            // pixel value rather than from parent. GREYHOUNDS_HOME_EVENT_SUMMARY and
            // HORSE_RACING_MARQUEE_EVENT_SUMMARY size their rows the same way.
            newLineView.setLayoutParams(new LinearLayout.LayoutParams(PercentageWidthRecyclerAdapter.itemWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));

            return new HorseRacingHomeEventSummary.Holder(newLineView, this);
        }
    },

    GREYHOUNDS_HOME_EVENT_SUMMARY {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            LinearLayout newLineView = new LinearLayout(context);

            newLineView.setLayoutParams(new LinearLayout.LayoutParams(PercentageWidthRecyclerAdapter.itemWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));

            return new GreyhoundsHomeEventSummary.Holder(newLineView, this);
        }
    },

    HORSE_RACING_MARQUEE_EVENT_SUMMARY {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            LinearLayout newLineView = new LinearLayout(context);

            newLineView.setLayoutParams(new LinearLayout.LayoutParams(PercentageWidthRecyclerAdapter.itemWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT));

            return new HorseRacingMarqueeEventSummary.Holder(newLineView, this);
        }
    },

    FREE_BET_SELECTION_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.free_bet_selection_item, context, parent);
            return new FreeBetSelectionItem.Holder(root, this);
        }
    },

    HORSE_RACING_FORECAST_ROW_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.horse_racing_forecast_row_item, context, parent);
            return new HorseRacingForecastRowItem.Holder(root, this);
        }
    },

    GREYHOUNDS_FORECAST_ROW_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Horse racing and greyhounds forecast rows use separate layouts and separate holder
            // classes.
            View root = viewFromResource(R.layout.greyhounds_forecast_row_item, context, parent);
            return new GreyhoundsForecastRowItem.Holder(root, this);
        }
    },

    HORSE_RACING_FORECAST_HEADER_ROW_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.horse_racing_forecast_header_row_item, context, parent);
            return new HorseRacingForecastHeaderRowItem.Holder(root, this);
        }
    },

    HORSE_RACING_UNNAMED_FAVORITE_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // Horse and greyhound unnamed favourite rows share recycler_item_unnamed_favourite and
            // differ only in holder class.
            View root = viewFromResource(R.layout.recycler_item_unnamed_favourite, context, parent);
            return new RecyclerItemHorseUnnamedFavourite.Holder(root, this);
        }
    },

    GREYHOUNDS_UNNAMED_FAVORITE_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            View root = viewFromResource(R.layout.recycler_item_unnamed_favourite, context, parent);
            return new RecyclerItemGreyhoundsUnnamedFavourite.Holder(root, this);
        }
    },

    FREEBET_ROW_ITEM {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // FreeBetButtonHolder builds its own view from context; parent is ignored here.
            return new FreeBetButtonHolder(context, this);
        }
    },

    LOBBY_COUPON_TABS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // The tabs view is created in code and given full width with wrapped height before the
            // holder wraps it.
            LobbyCouponTabsView root = new LobbyCouponTabsView(context);
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerItemLobbyCouponTabs.Holder(root, this);
        }
    },

    LOBBY_DATE_PICKER_TABS {
        @Override
        public RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent) {
            // A bare LinearLayout with the default horizontal orientation and no layout params;
            // RecyclerItemLobbyDatePicker.Holder is left to fill it.
            LinearLayout root = new LinearLayout(context);
            return new RecyclerItemLobbyDatePicker.Holder(root, this);
        }
    };

    /**
     * Shared inflation step for most constants. parent is passed as root so layout params of its
     * type are generated, and attachToRoot is false so the view comes back detached. With a null
     * parent the view has no layout params, the case the league header constants patch.
     */
    private static View viewFromResource(int resource, Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(resource, parent, false);
    }

    /**
     * Builds one horizontal event strip: a snapping BaseRecyclerView from createRecycler with the
     * given id, a PercentageWidthRecyclerAdapter and a CustomHorizontalLinearLayoutManager,
     * wrapped in RecyclerImpl and tagged with viewType. parent is accepted but not used.
     */
    private static RecyclerView.ViewHolder createEventsHolder(Context context, ViewGroup parent, RecyclerItemType viewType, int recyclerId) {
        RecyclerView view = createRecycler(context, recyclerId);
        RecyclerAdapter recyclerAdapter = new PercentageWidthRecyclerAdapter(view);
        RecyclerImpl recyclerImpl = new RecyclerImpl(view, recyclerAdapter, new CustomHorizontalLinearLayoutManager(view.getContext()));

        return new RecyclerItemHorizontalRecycler.Holder(recyclerImpl, viewType);
    }

    /**
     * Creates a full-width, wrap-height BaseRecyclerView with the given id, nested scrolling off,
     * no overscroll effect, equal top and bottom margins and pager-style snapping. Each call
     * returns a new view, so every holder gets its own list and its own snap helper.
     */
    private static RecyclerView createRecycler(Context context, int recyclerId) {
        RecyclerView view = new BaseRecyclerView(context);
        view.setId(recyclerId);
        // Nested scrolling is turned off so that the inner horizontal list does not take part in
        // the outer list's nested scrolling, as in RECYCLER_LOBBY_SPORTS.
        view.setNestedScrollingEnabled(false);
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The chained assignment gives equal top and bottom margins of whatever pixel value
        // UiTools.getPixelForDp returns for 8 dp.
        layoutParams.topMargin = layoutParams.bottomMargin = UiTools.getPixelForDp(context, 8);
        view.setLayoutParams(layoutParams);

        // Once a fling or drag ends, PagerSnapHelper settles the list with one item centred. A
        // helper attaches to a single RecyclerView and throws if the view already has a fling
        // listener, so each call creates a fresh helper for its new view.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(view);

        return view;
    }

    /**
     * Raises RecycledViewPool limits for types that appear many times in a list, so more
     * off-screen holders of those types are kept for reuse instead of being created again. Keys
     * are ordinals, so these caps reach only holders whose adapter reports the ordinal as the view
     * type. Calling it again just sets the same values.
     */
    public static void initRecyclerPoolSize(RecyclerView.RecycledViewPool pool) {
        // The pool keeps at most five holders per type unless told otherwise; 15 lets a fast
        // scroll over many event rows reuse holders rather than build new ones.
        pool.setMaxRecycledViews(EVENT_COMMON.ordinal(), 15);
        pool.setMaxRecycledViews(EVENT_H2H.ordinal(), 15);
        pool.setMaxRecycledViews(EVENT_TENNIS.ordinal(), 15);
        pool.setMaxRecycledViews(EVENT_VOLLEYBALL.ordinal(), 15);
        pool.setMaxRecycledViews(EVENT_BASEBALL.ordinal(), 15);
        pool.setMaxRecycledViews(EVENT_SHORT.ordinal(), 15);
        pool.setMaxRecycledViews(MEV_SELECTION.ordinal(), 15);
        pool.setMaxRecycledViews(CATEGORY.ordinal(), 15);
        pool.setMaxRecycledViews(PINNED_MARKET.ordinal(), 15);
        pool.setMaxRecycledViews(SINGLE_EVENT_SELECTIONS_ROW.ordinal(), 15);
        pool.setMaxRecycledViews(QUICK_LINK_ITEM.ordinal(), 15);
        pool.setMaxRecycledViews(LEAGUE_HEADER_COLLAPSED.ordinal(), 15);
        pool.setMaxRecycledViews(MARKET_FILTER.ordinal(), 15);
        pool.setMaxRecycledViews(QUICK_LINK_COUNT_ITEM.ordinal(), 15);
        // Title rows and the two home event summary types get 10, the other listed types 15, and
        // every type not listed keeps the pool default.
        pool.setMaxRecycledViews(HOME_WIDGETS_EVENTS_TITLE.ordinal(), 10);
        pool.setMaxRecycledViews(HORSE_RACING_HOME_EVENT_SUMMARY.ordinal(), 10);
        pool.setMaxRecycledViews(GREYHOUNDS_HOME_EVENT_SUMMARY.ordinal(), 10);
        // Only the plain horse racing selection-with-description row is capped here; the virtual
        // and participant rows built from the same layout are separate types and keep the default.
        pool.setMaxRecycledViews(HORSE_RACING_SELECTION_WITH_DESCRIPTION_ITEM.ordinal(), 15);
    }

    /**
     * Called for each new holder. parent serves only as an inflation root for layout params: no
     * constant here adds the view to it, and several ignore it by building views in code. Being
     * abstract, it must be overridden by every constant, and the compiler enforces that.
     */
    public abstract RecyclerView.ViewHolder createViewHolder(Context context, ViewGroup parent);

    /**
     * Fills a pair of TextViews for a pick. With a human-readable name, that name alone is shown
     * in selectionView with some parts bold, and marketView is hidden. Otherwise the view passed
     * as marketView shows the selection name and the view passed as selectionView shows the market
     * name. Both views have their visibility set on every call.
     */
    public static void setupPickHumanReadableName(@Nonnull BasePickData pickData, @Nonnull TextView marketView, @Nonnull TextView selectionView) {
        // hasHumanReadableText chooses the branch; when it is true, humanReadableName and
        // selectedRangesOfName are read with no further checks here.
        if (pickData.hasHumanReadableText()) {
            marketView.setVisibility(View.GONE);
            // The builder copies humanReadableName, so adding spans leaves the pick's own string
            // unchanged.
            SpannableStringBuilder spannable = new SpannableStringBuilder(pickData.humanReadableName);
            // selectedRangesOfName holds start/end pairs of the parts shown in bold
            for (int i = 0; i < pickData.selectedRangesOfName.size(); i += 2) {
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                // Entries are read two at a time, so the list needs an even size: with an odd size
                // the last get(i + 1) throws IndexOutOfBoundsException. An empty list leaves the
                // text plain. For example, the name Team A to win by 2 with ranges [0, 6, 10, 13]
                // shows Team A and win in bold. Each start must not exceed its end and both must
                // lie within the text, or setSpan throws.
                spannable.setSpan(styleSpan, pickData.selectedRangesOfName.get(i), pickData.selectedRangesOfName.get(i + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // selectionView is made visible explicitly because an earlier call with the same view
            // may have hidden it in the other branch.
            selectionView.setVisibility(View.VISIBLE);
            selectionView.setText(spannable);
        } else {
            // marketView is shown again for the same reason, since the human-readable branch hides
            // it.
            marketView.setVisibility(View.VISIBLE);
            marketView.setText(pickData.selectionName);
            // The market name line is hidden when Strings.isNullOrEmpty reports it empty, so an
            // absent market leaves no blank line under the selection name.
            selectionView.setVisibility(Strings.isNullOrEmpty(pickData.marketName) ? View.GONE : View.VISIBLE);
            // setText runs even when the view is hidden, so a hidden view does not keep a market
            // name left over from an earlier call.
            selectionView.setText(pickData.marketName);
        }
    }
}
