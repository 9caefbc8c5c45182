/*
 * Contract shared by every score panel: refresh from an event, report set-column count, and state
 * its match phase.
 */
package velnedex.corp.sportsbook.client.ui.view.scoreboards.sets_game.view.scores;

import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;

public interface ISetScoresView {

    void update(@Nonnull Event event);

    int getSetViewCount();

    Type getType();

    enum Type {
        PREMATCH,
        LIVE,
        FINISHED,
        REMOVED
    }
}
