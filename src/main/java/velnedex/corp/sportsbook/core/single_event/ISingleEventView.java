/*
 * Binds the single-event container view to ISingleEventPageView pages.
 */
package velnedex.corp.sportsbook.core.single_event;

public interface ISingleEventView extends ISingleEventBaseView<ISingleEventPageView> {
}
