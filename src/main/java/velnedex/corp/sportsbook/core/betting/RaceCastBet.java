/*
 * Builds forecast and tricast race bets from a map of selections to finishing positions, where 0
 * (ANY) means the selection can fill any counted place. The Builder copies the source map into a
 * CastMap keyed by selection id. It sorts the selections by position, or by jersey number when
 * both are ANY, and builds a multi-line title. It then picks the market name and line count, and
 * derives the id from an MD5 of the id-sorted map. The built bet keeps these values and adds each
 * selection's position to its placement request.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.StringIds;
import velnedex.corp.sportsbook.core.bean.BetPlacementRequest;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.util.MixUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

public class RaceCastBet extends Bet {

    /**
     * ANY marks a selection with no fixed place, and FIRST to THIRD are explicit places; only 1 to
     * 3 get a label in the title.
     */
    public static final int ANY = 0;
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;

    /**
     * Selection id to position, read in onCreateSelectionInfo for each selection in the request.
     */
    private final Map<String, Integer> mCastMap;
    private final String mId;
    private final int mCount;

    private RaceCastBet(IClientContext context, Builder builder) {
        super(context, builder);
        mCastMap = builder.castMapResult;
        mId = builder.id;
        mCount = builder.count;
    }


    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Nonnull
    @Override
    protected BetPlacementRequest.SelectionInfo onCreateSelectionInfo(@Nonnull Selection selection, Formatter.OddsType type, boolean useAdvancedWager) {
        BetPlacementRequest.SelectionInfo selectionInfo = super.onCreateSelectionInfo(selection, type, useAdvancedWager);
        selectionInfo.raceCastPosition = mCastMap.get(selection.getId());
        return selectionInfo;

    }

    /**
     * Counts ordered arrangements, n!/(n-k)!, with k = 2 for a forecast and 3 for a tricast. For
     * example, 2 forecast selections give 2, 3 give 6 (2*3), and 4 tricast selections give 24
     * (2*3*4). With fewer selections than places the range includes 0, so the result is 0.
     */
    public static int calculateBetsCount(int selectionCount, boolean forecast) {
        int count = 1;
        for (int i = selectionCount - (forecast ? 2 : 3) + 1; i <= selectionCount; i++) {
            count *= i;
        }
        return count;
    }

    public static class Builder extends Bet.Builder {

        private Map<Selection, Integer> castMapSource;
        private CastMap castMapResult;
        private String id;
        private int count;
        private String marketName;
        private String title ;

        public Builder(@Nonnull Event event, @Nonnull Map<Selection, Integer> castMap) {
            // The first key of the map becomes the base selection, so an empty map makes next()
            // throw NoSuchElementException.
            super(event, castMap.keySet().iterator().next());
            castMapSource = castMap;
        }

        @Override
        String betID(IClientContext context, Bet bet) {
            return id;
        }

        @Override
        String name() {
            return title;
        }

        @Override
        String marketName(IClientContext context) {
            return marketName;
        }

        @Override
        public Bet build(IClientContext context) {
            final StringBuilder selectionName = new StringBuilder();

            castMapResult = new CastMap();
            Iterator<Map.Entry<Selection, Integer>> iterator = castMapSource.entrySet().iterator();
            // Every entry goes into castMapResult, but only entries after the first are added to
            // mSelections, because the first key was already passed to the base builder.
            for (int i = 0; i < castMapSource.size(); i++) {
                Map.Entry<Selection, Integer> next = iterator.next();
                castMapResult.put(next.getKey().getId(), next.getValue());
                if (i > 0) {
                    mSelections.add(next.getKey());
                }
            }

            // Sorts ascending by position, so ANY (0) comes before fixed places and {B=2, A=1}
            // becomes A, B. Two ANY selections are ordered by jersey number when both horses have
            // horse data, and are treated as equal otherwise.
            Collections.sort(mSelections, (o1, o2) -> {
                int pos1 = castMapResult.get(o1.getId());
                int pos2 = castMapResult.get(o2.getId());
                // selections without a fixed position are ordered by jersey number
                if (pos1 == 0 && pos2 == 0) {
                    Participant horse1 = mEvent.getParticipant(o1.getParticipantId());
                    Participant horse2 = mEvent.getParticipant(o2.getParticipantId());
                    if (horse1 != null && horse2 != null
                            && horse1.getHorseData() != null && horse2.getHorseData() != null) {
                        return horse1.getHorseData().getJerseyNumber() - horse2.getHorseData().getJerseyNumber();
                    }
                    return 0;
                }
                return pos1 - pos2;
            });

            // Each selection gets its own line, prefixed with its place label and " - " when the
            // position is 1 to 3, for example "<1st label> - A\n<2nd label> - B". ANY selections
            // show only their name.
            for (int i = 0; i < mSelections.size(); ) {
                Selection selection = mSelections.get(i);
                Integer position = castMapResult.get(selection.getId());
                String stringPosition = "";
                if (position > 0) {
                    if (position == FIRST) {
                        stringPosition = context.getResourcesProvider().stringFromEnum(StringIds.HORSE_TRICAST_1ST);
                    } else if (position == SECOND) {
                        stringPosition = context.getResourcesProvider().stringFromEnum(StringIds.HORSE_TRICAST_2ND);
                    } else if (position == THIRD) {
                        stringPosition = context.getResourcesProvider().stringFromEnum(StringIds.HORSE_TRICAST_3RD);
                    }
                }
                selectionName.append(stringPosition);
                if (!stringPosition.isEmpty()) {
                    selectionName.append(" - ");
                }
                selectionName.append(selection.getName());
                i++;
                if (i < mSelections.size()) {
                    selectionName.append("\n");
                }
            }

            final boolean isForecast = (mType == TYPE_FORECAST);

            // Only the value for the smallest id in the CastMap is checked. A value of 0 makes
            // this a combination bet whose count is the number of arrangements; anything else
            // makes it a straight bet with count 1.
            if (castMapResult.values().iterator().next() == 0) {
                if (isForecast) {
                    count = RaceCastBet.calculateBetsCount(castMapResult.size(), true);
                    // Two forecast selections give 2 arrangements and the reverse forecast name.
                    // Other counts fill {n} in the combination name, so 3 forecast selections give
                    // "6".
                    if (count == 2) {
                        marketName = context.getResourcesProvider().stringFromEnum(StringIds.HORSE_REVERSE_FORECAST);
                    } else {
                        marketName = context.getResourcesProvider().stringFromEnum(StringIds.HORSE_COMBINATION_FORECAST)
                                .replace("{n}", String.valueOf(count));
                    }
                } else {
                    count = RaceCastBet.calculateBetsCount(castMapResult.size(), false);
                    marketName = context.getResourcesProvider().stringFromEnum(StringIds.HORSE_COMBINATION_TRICAST)
                            .replace("{n}", String.valueOf(count));
                }
            } else {
                count = 1;
                marketName = context.getResourcesProvider().stringFromEnum(isForecast
                        ? StringIds.HORSE_STRAIGHT_FORECAST : StringIds.HORSE_STRAIGHT_TRICAST);
            }
            this.title = selectionName.toString();
            // The CastMap is ordered by id, so the same selections and positions always give the
            // same id whatever the source map's order; the prefix keeps forecast and tricast ids
            // apart.
            this.id = (isForecast ? "forecast" : "tricast") + "_" + castMapResult.generateId();
            return new RaceCastBet(context, this);
        }
    }


    /**
     * The TreeMap is ordered by String.compareTo, so iteration follows selection id and generateId
     * is deterministic.
     */
    private static class CastMap extends TreeMap<String, Integer> {
        CastMap() {
            super(String::compareTo);
        }

        /**
         * Joins entries as "id#position" with "_", so {a=0, b=0} gives "a#0_b#0", drops the
         * trailing separator and returns its MD5 checksum.
         */
        String generateId() {
            StringBuilder idBuilder = new StringBuilder();
            for (Map.Entry<String, Integer> mapRecord: entrySet()) {
                idBuilder.append(mapRecord.getKey()).append("#").append(mapRecord.getValue()).append("_");
            }
            if (idBuilder.length() > 0) {
                idBuilder.deleteCharAt(idBuilder.length() - 1);
            }
            return MixUtils.getChecksumMD5(idBuilder.toString());
        }
    }
}
