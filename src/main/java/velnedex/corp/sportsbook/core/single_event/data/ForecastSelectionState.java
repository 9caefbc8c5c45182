/*
 * States of one position cell in a forecast selection row; ForecastSelectionData.reset turns every
 * state except NOT_VISIBLE into UNCHECKED.
 */
package velnedex.corp.sportsbook.core.single_event.data;

public enum ForecastSelectionState {
    NOT_VISIBLE,
    CHECKED,
    UNCHECKED,
    DISABLED
}
