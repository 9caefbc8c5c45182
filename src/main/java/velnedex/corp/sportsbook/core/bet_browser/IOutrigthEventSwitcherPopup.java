/*
 * Declares a popup whose selectable items are plain String values.
 */
package velnedex.corp.sportsbook.core.bet_browser;

public interface IOutrigthEventSwitcherPopup extends IPopup<String> {
}
