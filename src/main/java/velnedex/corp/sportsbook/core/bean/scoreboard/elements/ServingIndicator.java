/*
 * Holds three flags, read from a tree node or all false by default: whether the serving indicator
 * is visible and whether home or away serves.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard.elements;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import javax.annotation.Nonnull;

public class ServingIndicator {

    private final boolean mVisible;
    private final boolean mHomeServing;
    private final boolean mAwayServing;

    public ServingIndicator() {
        mVisible = false;
        mHomeServing = false;
        mAwayServing = false;
    }

    /**
     * Each default is the text "false", then parsed; Boolean.parseBoolean returns true only for
     * "true" in any letter case, so values such as "1" or "yes" give false.
     */
    public ServingIndicator(@Nonnull TreeNode node) {
        mVisible = Boolean.parseBoolean(JacksonParser.obtainValue(node, "visible", Boolean.FALSE.toString()));
        mHomeServing = Boolean.parseBoolean(JacksonParser.obtainValue(node, "homeServing", Boolean.FALSE.toString()));
        mAwayServing = Boolean.parseBoolean(JacksonParser.obtainValue(node, "awayServing", Boolean.FALSE.toString()));
    }

    public boolean isVisible() {
        return mVisible;
    }

    public boolean isHomeServing() {
        return mHomeServing;
    }

    public boolean isAwayServing() {
        return mAwayServing;
    }
}
