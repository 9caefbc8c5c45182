/*
 * Darts scoreboard whose in-progress summary is the period label followed by the bold scores
 * string; other behavior comes from the general two-side game scoreboard.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.data.Sports;

import java.util.Map;

public class DartsScoreboard extends GeneralPairGameScoreboard {

    DartsScoreboard(Sports sport, TreeNode scoreboardNode) throws Exception {
        super(sport, scoreboardNode);
    }

    @Override
    String getSummaryNotFinishedScoreboard(IClientContext context, Event event, Map<String, Participant> participants, Scoreboard.ViewType viewType) {
        String period = getMevPeriodString(context, event);
        String scores = getScoresString(context);
        return period.concat(" ")
                .concat("<b>")
                .concat("&nbsp;").concat(scores)
                .concat("</b>");
    }
}
