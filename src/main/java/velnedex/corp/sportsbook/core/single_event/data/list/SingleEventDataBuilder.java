/*
 * Turns one market group of an event into the flat list of rows for a single-event screen. Each
 * market gets a header row; an expanded market that has selections also gets an optional
 * column-title row and one grid row per selection row. build sorts the markets with favourites
 * first and seeds the expanded state on the group's first build. It then walks the sorted markets,
 * and buildSelectionsData lays out each expanded market's selections. buildSelectionsData uses the
 * event's market layout and falls back to a default column grid when that layout can't be built.
 * In the Bet Builder group a callback marks each selection cell as Bet Builder, sets its
 * eligibility and may rename it after its column outcome.
 */
package velnedex.corp.sportsbook.core.single_event.data.list;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.GroupRank;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.betting.Bet;
import velnedex.corp.sportsbook.core.betting.IBetBuilderModel;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.single_event.data.MarketLayout;
import velnedex.corp.sportsbook.core.single_event.data.OutcomeType;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridCell;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridSelectionCell;
import velnedex.corp.sportsbook.core.single_event.data.list.cell.SevGridTitleCell;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public final class SingleEventDataBuilder {

    /**
     * Fallback column titles for HOME and AWAY outcome columns when the event has no home or away
     * participant.
     */
    private static final String COLUMN_1 = "1";
    private static final String COLUMN_2 = "2";

    private SingleEventDataBuilder() {

    }

    /**
     * Returns an empty list for null or empty markets; otherwise needs a non-null context, event
     * and expandedSelections map. It mutates both caller-supplied expansion collections. Example:
     * three markets where only A is expanded and B has no selections gives [header A, titles A if
     * any, rows A..., header B (disabled), header C].
     */
    @SuppressWarnings("OverlyComplexMethod")
    public static List<ListItemData> build(final IClientContext clientContext,
                                           List<Market> markets,
                                           Event event,
                                           Map<String, Set<String>> expandedSelections,
                                           Set<String> fullyExpandedGroups,
                                           String groupId,
                                           boolean isFullyExpanded) {
        List<ListItemData> dataList = new ArrayList<>();

        if (markets == null || markets.isEmpty()) {
            return dataList;
        }

        final IBetBuilderModel betBuilderModel = clientContext.getBetBuilder();
        // True only when groupId names a YOURBET group of this event; decides both the early exit
        // below and whether cells go through the Bet Builder callback.
        boolean isBuildBet = SingleEventDataBuilder.isBetBuilderMarketGroup(event, groupId);

        // The Bet Builder bet has failed or contains unavailable selections, so no markets are shown
        if (isBuildBet && betBuilderModel.hasEvent(event.getId())
                && (betBuilderModel.getYourBet().isFailed() || hasSuspendedOrExpiredSelectionsInBetBuilder(betBuilderModel))) {
            // This exit comes before the expansion maps are updated, so a hidden Bet Builder group
            // keeps its previous expanded state.
            return dataList;
        }

        // getSortedMarkets returns a new list, so the removals in the loop below only empty this
        // copy, not the caller's list.
        markets = getSortedMarkets(markets, clientContext, groupId, event.getSportId());
        boolean isHeaderExpanded;
        boolean isHeaderEnabled;
        // Must run before the group's set is read on the next line, because on a group's first
        // build it fills that set with the markets that start expanded.
        updateSelectionExpandedState(expandedSelections, groupId, markets, isFullyExpanded, fullyExpandedGroups);
        Set<String> groupExpandedSelections = expandedSelections.get(groupId);
        Iterator<Market> marketsIterator = markets.iterator();

        while (marketsIterator.hasNext()) {
            Market market = marketsIterator.next();
            marketsIterator.remove();

            // Markets flagged as removed produce no rows at all, not even a header.
            if (market.isRemoved()) {
                continue;
            }

            String marketId = market.getId();

            isHeaderExpanded = groupExpandedSelections != null && groupExpandedSelections.contains(marketId);
            // A market with zero selections gets a disabled header and never shows grid rows, even
            // if its id is in the expanded set.
            isHeaderEnabled = market.getSelections().length != 0;

            boolean isFavouriteMarket = clientContext.getUserDataManager().getFavourites().isFavouriteMarket(market.getType(), event.getSportId());
            dataList.add(new SevMarketHeaderListData(market, event.getId(), isHeaderExpanded, isFavouriteMarket, !isHeaderEnabled, CoreConfig.getInstance().getConfig().getFeatureConfig().isSpecialsMarket(market.getType())));

            if (isHeaderExpanded && isHeaderEnabled) {
                MarketLayout layout = event.findMarketLayout(market.getLayoutId());
                // Stays null outside the Bet Builder group, so cells there keep only the settings
                // applied in buildSelectionsRows.
                SelectionGridCellBuilder cellBuilder = isBuildBet ? (cell, columnIndex, hasTitles) -> buildBetBuilderSelectionCell(event, market, layout, clientContext, cell, columnIndex, hasTitles) : null;
                // One-element array used as an out parameter; buildSelectionsData writes whether
                // the market layout was built.
                boolean[] hasTitles = new boolean[1];
                List<ListItemData> data = buildSelectionsData(event, market, layout, clientContext, cellBuilder, hasTitles);
                // Titles are only attempted when the real layout was built; createTitlesListData
                // can still return null if the layout yields no title cells.
                SevGridRowTitlesData titlesData = hasTitles[0] ? createTitlesListData(event, market, layout, clientContext) : null;
                if (titlesData != null) {
                    dataList.add(titlesData);
                }
                dataList.addAll(data);
            }

            if (isBuildBet) {
                marketsIterator.hasNext();
            }
        }
        return dataList;
    }


    /**
     * Writes hasColumnTitles[0] as a side result. If MarketLayoutBuilder throws or returns null,
     * the selections are laid out in DefaultMarketLayoutBuilder's column count instead.
     */
    public static List<ListItemData> buildSelectionsData(Event event, Market market, @Nullable MarketLayout layout, IClientContext context, @Nullable SelectionGridCellBuilder cellBuilder, boolean[] hasColumnTitles) {
        List<Selection[]> items = null;
        try {
            items = MarketLayoutBuilder.build(event, market, layout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        hasColumnTitles[0] = items != null; // Titles are shown only when the market layout could be built
        if (items == null) {
            int columnsCount = DefaultMarketLayoutBuilder.getDefaultSelectionsColumnsCount(market, context);
            items = DefaultMarketLayoutBuilder.build(market.getSelections(), columnsCount);
            // Clearing the layout means fallback rows get no row-title cell and no short-name or
            // hidden-name flags.
            layout = null;
        }
        return buildSelectionsRows(event, market, layout, items, context, cellBuilder, hasColumnTitles[0]);
    }

    /**
     * Splits markets by the user's favourites for this sport and assigns each market the rank of
     * its first group rank matching groupId, ignoring case. Ranks are set before either sort runs.
     * Favourites are ordered by BetBrowserModel, non-favourites by MarketsComparator, and all
     * favourites come first in the result.
     */
    private static List<Market> getSortedMarkets(List<Market> markets, IClientContext context, String groupId, String sportId) {
        List<Market> favourites = new ArrayList<>();
        List<Market> nonFavourites = new ArrayList<>();

        // Split markets into favourites and non-favourites
        for (Market market : markets) {
            if (context.getUserDataManager().getFavourites().isFavouriteMarket(market.getType(), sportId)) {
                favourites.add(market);
            } else {
                nonFavourites.add(market);
            }

            for (GroupRank gr : market.getGroupRanks()) {
                if (gr.groupId.equalsIgnoreCase(groupId)) {
                    market.setRank(gr.rank);
                    break;
                }
            }
        }

        // Sort markets
        List<Market> sortedMarkets = new ArrayList<>(BetBrowserModel.sortMarkets(context, favourites, sportId));
        // Sorts nonFavourites in place; it is a local list, so the caller's list order is
        // untouched.
        Collections.sort(nonFavourites, new Market.MarketsComparator());

        // Combine into sorted markets
        sortedMarkets.addAll(nonFavourites);

        return sortedMarkets;
    }

    /**
     * fullyExpandedGroups records groups whose expanded state was already initialised, so this
     * only acts on a group's first build and later user toggles survive rebuilds. Example: group G
     * collapsed by default with isFullyExpanded false leaves G's set empty and records G. A later
     * call with isFullyExpanded true changes nothing.
     */
    private static void updateSelectionExpandedState(Map<String, Set<String>> expandedSelections, String groupId, List<Market> markets, boolean isFullyExpanded, Set<String> fullyExpandedGroups) {
        Set<String> groupExpandedSelections = CollectionUtils.computeIfAbsent(expandedSelections, groupId, k -> new HashSet<>());
        if (!fullyExpandedGroups.contains(groupId)) {
            if (!MarketGroup.isMarketsCollapsedByDefault(groupId) || isFullyExpanded) {
                for (Market market : markets) {
                    groupExpandedSelections.add(market.getId());
                }
            }
            fullyExpandedGroups.add(groupId);
        }
    }

    /**
     * Every row starts with a row-title cell, or the NONE placeholder when there is no row title,
     * so columns line up across rows. A null selection becomes EMPTY and Selection.EMPTY becomes
     * LOCK.
     */
    private static List<ListItemData> buildSelectionsRows(Event event, Market market, @Nullable MarketLayout layout, List<Selection[]> items, IClientContext context, @Nullable SelectionGridCellBuilder cellBuilder, boolean hasColumnTitles) {
        int rowIndex;
        int columnIndex;
        SevGridCell gridCell;
        List<ListItemData> resultList = new ArrayList<>();

        for (rowIndex = 0; rowIndex < items.size(); rowIndex++) {
            List<SevGridCell> rowCells = new ArrayList<>();

            if (layout != null && layout.getRowTitle() != null) {
                rowCells.add(createRowTitleCell(market.getSelections(), layout, items.get(rowIndex), context));
            } else {
                rowCells.add(SevGridCell.NONE);
            }

            // columnIndex counts every position, including empty and locked ones, so it matches
            // the index into the layout's column outcomes. Example: row [A, null, B] gives [NONE,
            // A(col 0), EMPTY, B(col 2)].
            columnIndex = 0;
            Selection[] rowSelections = items.get(rowIndex);

            for (Selection selection : rowSelections) {
                if (selection == null) {
                    gridCell = SevGridCell.EMPTY;
                } else if (selection == Selection.EMPTY) {
                    gridCell = SevGridCell.LOCK;
                } else {
                    SevGridSelectionCell selectionCell = new SevGridSelectionCell(event, market, selection, event.getId());

                    if (layout != null) {
                        selectionCell.setUseShortName(layout.isShortSelectionName());
                        selectionCell.setHideSelectionName(layout.isSelectionNameHidden());
                    }

                    if (cellBuilder != null) {
                        cellBuilder.build(selectionCell, columnIndex, hasColumnTitles);
                    }

                    gridCell = selectionCell;
                }

                rowCells.add(gridCell);
                columnIndex++;
            }
            resultList.add(new SevGridRowSelectionsData(rowCells));
        }
        return resultList;
    }


    /**
     * Returns null when there is no layout, the layout's columns aren't valid for the event, or no
     * title cell was produced.
     */
    @Nullable
    private static SevGridRowTitlesData createTitlesListData(Event event, Market market, @Nullable MarketLayout layout, IClientContext provider) {
        SevGridRowTitlesData listData = null;

        if (layout != null && layout.isColumnsValid(event)) {

            List<SevGridTitleCell> cells = new ArrayList<>();

            if (layout.getRowTitle() != null) {
                // With three columns the blank corner cell carries the longest row title as
                // spacing text and does not match the parent width. This is the same spacing
                // createRowTitleCell gives the row-title cells, so the column widths agree.
                cells.add(layout.getColumnCount() == 3
                        ? new SevGridTitleCell("", getLongestRowTitle(market.getSelections(), layout), false)
                        : new SevGridTitleCell("", "", true)); // add empty cell above the row titles column
            }

            if (layout.getColumnTitle() != null) {
                switch (layout.getColumnTitle()) {
                    case OUTCOME_NAME:
                        for (String columnOutcome : layout.getColumnOutcomes()) {
                            SevGridTitleCell outcomeTitleCell = createOutcomeTitleCell(event, provider, columnOutcome);
                            cells.add(outcomeTitleCell);
                        }
                        break;
                    case PARTICIPANT_NAME:
                        if (layout.getColumnGroup() == MarketLayout.ColumnGroup.OUTCOME) {
                            for (String columnOutcome : layout.getColumnOutcomes()) {
                                SevGridTitleCell outcomeTitleCell = createOutcomeTitleCell(event, provider, columnOutcome);
                                cells.add(outcomeTitleCell);
                            }
                        } else {
                            // Participant-name columns without outcome grouping get one title per
                            // event participant, in iterator order.
                            Iterator<Participant> participantsIterator = event.getParticipants();
                            while (participantsIterator.hasNext()) {
                                Participant participant = participantsIterator.next();
                                cells.add(new SevGridTitleCell(participant.getName(), "", true));
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            if (!cells.isEmpty()) {
                // The row id joins the market id and the titles row type, keeping it distinct from
                // the market's other rows.
                listData = new SevGridRowTitlesData(market.getId() + ListItemData.Type.SEV_GRID_TITLES_ROW, cells);
            }
        }

        return listData;
    }

    /**
     * HOME and AWAY show the participant's name or the "1"/"2" fallback. UNDEFINED keeps the raw
     * outcome string, and any other outcome type is shown as its localised string from the
     * resources provider.
     */
    private static SevGridTitleCell createOutcomeTitleCell(Event event, IClientContext context, String columnOutcome) {
        String title = columnOutcome;
        OutcomeType outcomeType = OutcomeType.from(columnOutcome);
        switch (outcomeType) {
            case HOME:
                Participant home = event.getHomeParticipant();
                title = home != null ? home.getName() : COLUMN_1;
                break;
            case AWAY:
                Participant away = event.getAwayParticipant();
                title = away != null ? away.getName() : COLUMN_2;
                break;
            case UNDEFINED:
                break;
            default:
                title = context.getResourcesProvider().stringFromEnum(outcomeType);
        }

        return new SevGridTitleCell(title, "", true);
    }

    /**
     * The title comes from the first non-null selection in the row whose HCP string or name, per
     * the layout's row-title kind, is not empty. If none qualifies the title stays empty. Only
     * three-column layouts get the market-wide longest title as spacing.
     */
    private static SevGridTitleCell createRowTitleCell(Selection[] selections, MarketLayout layout, Selection[] cells, IClientContext provider) {
        String title = "";
        String space = "";
        boolean matchParentWidth = true;

        if (layout.getColumnCount() == 3) {
            space = getLongestRowTitle(selections, layout);
            matchParentWidth = false;
        }

        for (Selection selection : cells) {
            if (selection != null) {
                switch (layout.getRowTitle()) {
                    case HCP:
                        title = selection.getHcpString();
                        break;
                    case NAME:
                        title = layout.isShortSelectionName() ? selection.getShortName() : selection.getName();
                        break;
                    default:
                        break;
                }
                if (!Strings.isNullOrEmpty(title)) {
                    // Leaves the selection loop, not just the switch, once a usable title is
                    // found.
                    break;
                }
            }
        }
        return new SevGridTitleCell(title, space, matchParentWidth);
    }

    /**
     * Scans all of the market's selections. Because the comparison is strictly longer, ties keep
     * the earlier title. Example: HCP strings "+1.5" and "-10.5" give "-10.5". Row-title kinds
     * other than HCP and NAME give "".
     */
    private static String getLongestRowTitle(Selection[] selections, MarketLayout layout) {
        String longestTitle = "";
        switch (layout.getRowTitle()) {
            case HCP:
                for (Selection selection : selections) {
                    String hcpString = selection.getHcpString();
                    if (hcpString != null && hcpString.length() > longestTitle.length()) {
                        longestTitle = hcpString;
                    }
                }
                break;

            case NAME:
                for (Selection selection : selections) {
                    String name = layout.isShortSelectionName() ? selection.getShortName() : selection.getName();
                    if (name.length() > longestTitle.length()) {
                        longestTitle = name;
                    }
                }
                break;

            default:
                break;
        }
        return longestTitle;
    }

    public static boolean isBetBuilderMarketGroup(Event event, String groupId) {
        MarketGroup group = event.findMarketGroup(groupId);
        return group != null && group.getType() == MarketGroup.Type.YOURBET;
    }

    /**
     * True as soon as any bet in the builder has a market-suspended, selection-expired or
     * event-expired error; other errors don't count.
     */
    private static boolean hasSuspendedOrExpiredSelectionsInBetBuilder(IBetBuilderModel builderModel) {
        for (Bet bet : builderModel.allBets()) {
            if (bet.state().error() == velnedex.corp.sportsbook.core.betting.Error.Type.MARKET_SUSPENDED ||
                    bet.state().error() == velnedex.corp.sportsbook.core.betting.Error.Type.SELECTION_EXPIRED ||
                    bet.state().error() == velnedex.corp.sportsbook.core.betting.Error.Type.EVENT_EXPIRED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Eligibility is read from the ClientContext singleton's bet builder. A cell for another event
     * than the current your-bet is eligible. If the your-bet has a non-empty eligible-markets map,
     * the selection must be listed under its market. Otherwise the cell is eligible only if the
     * builder already contains its id.
     */
    public static void buildBetBuilderSelectionCell(Event event, Market market, @Nullable MarketLayout layout, IClientContext clientContext, SevGridSelectionCell selectionCell, final int columnIndex, final boolean hasColumnTitles) {
        selectionCell.setSelectionContainer(SevGridSelectionCell.SelectionContainer.BET_BUILDER);

        IBetBuilderModel betBuilder = ClientContext.getInstance().getBetBuilder();

        if (!event.getId().equals(betBuilder.getYourBet().getEventId())) {
            selectionCell.setEligible(true);
        } else if (betBuilder.getYourBet().getEligibleMarkets() != null && !betBuilder.getYourBet().getEligibleMarkets().isEmpty()) {
            Set<String> eligibleSelectionIds = betBuilder.getYourBet().getEligibleMarkets().get(market.getId());
            selectionCell.setEligible(eligibleSelectionIds != null && eligibleSelectionIds.contains(selectionCell.getId()));
        } else {
            selectionCell.setEligible(betBuilder.containsID(selectionCell.getId()));
        }

        final boolean hiddenSelectionName = layout != null ? layout.isSelectionNameHidden() : false;
        final boolean columnOutcomes = layout != null ? layout.getColumnGroup() == MarketLayout.ColumnGroup.OUTCOME : false;
        // Only when column titles are shown, selection names are hidden and columns are grouped by
        // outcome does the cell take its column's outcome title. Example: column 0 with outcome
        // HOME gets the home participant's name.
        if (hasColumnTitles && hiddenSelectionName && columnOutcomes) {
            selectionCell.setCustomName(createOutcomeTitleCell(event, clientContext, layout.getColumnOutcomes().get(columnIndex)).getTitle());
        }
    }

    /**
     * Per-cell hook run by buildSelectionsRows after default cell setup; columnIndex counts every
     * position in the row, including empty and locked ones.
     */
    public interface SelectionGridCellBuilder {
        void build(SevGridSelectionCell selectionCell, final int columnIndex, final boolean hasColumnTitles);
    }
}
