/*
 * Narrows a forecast or tricast group to markets that list this group's id, counting only
 * selections whose participant exists in the event and has horse data. A tricast market needs more
 * than three such runners and a forecast market more than two. Unlike the base filter, there is no
 * separate check for empty markets, but zero counted runners fails both thresholds anyway.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

/**
 * Contains Tricast and Forecast markets with more than 3 (Tricast) or 2 (Forecast) selections whose participants have horse data.
 */
class RaceCastMarketGroupData extends MarketGroupData {

    RaceCastMarketGroupData(MarketGroup marketGroup) {
        super(marketGroup);
    }

    @Override
    public void filterMarkets(Event event) {
        // Clears the inherited list so repeated calls do not keep markets from an earlier event.
        clearMarkets();
        CollectionUtils.doIfFound(event.getMarkets(),
                market -> {
                    final boolean isTarget = market.getMarketGroupIds().contains(getMarketGroup().getId());

                    if (!isTarget) {
                        return false;
                    }

                    // Starts from the full selection count and subtracts each selection whose
                    // participant is missing or has no horse data. For example, 5 selections with
                    // 1 unknown participant count 4, which is enough for tricast.
                    int forecastParticipantsCount = market.getSelections().length;

                    for (final Selection selection : market.getSelections()) {
                        final Participant p = event.getParticipant(selection.getParticipantId());
                        if (p == null || p.getHorseData() == null) {
                            forecastParticipantsCount--;
                        }
                    }

                    // Only these two types can pass; a group of any other type ends up with no
                    // markets.
                    if (getMarketGroup().getType() == MarketGroup.Type.TRICAST && forecastParticipantsCount > 3)
                        return true;
                    if (getMarketGroup().getType() == MarketGroup.Type.FORECAST && forecastParticipantsCount > 2)
                        return true;

                    return false;
                }, mFilteredMarkets::add);
    }
}
