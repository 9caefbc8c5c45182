/*
 * Receives cell clicks from the forecast grid, where position indexes the clicked row's state
 * array.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionData;

public interface HorseRacingForecastSelectionListener {
    void onSelectionItemSelected(ForecastSelectionData forecastSelectionData, int position);
}
