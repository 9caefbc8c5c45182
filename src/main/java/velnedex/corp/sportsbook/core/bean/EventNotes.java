/*
 * Holds an event's free-text note and a scoreboard-timer visibility flag read from a JSON tree
 * node, with fallbacks of empty text and a visible timer.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import javax.annotation.Nonnull;

public class EventNotes {

    private String text;
    private boolean isScoreBoardTimerVisible;

    public EventNotes(@Nonnull TreeNode node) {
        text = JacksonParser.obtainValue(node, "freeText", "");
        isScoreBoardTimerVisible = JacksonParser.obtainBooleanValue(node, "isScoreBoardTimerVisible", true);
    }

    public String getText() {
        return text;
    }

    public boolean isScoreBoardTimerVisible() {
        return isScoreBoardTimerVisible;
    }
}
