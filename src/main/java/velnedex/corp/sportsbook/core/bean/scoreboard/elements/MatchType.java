/*
 * Immutable holder for a match's bestOf, surface and type text, read from a Jackson tree node or
 * set empty by the no-argument constructor.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard.elements;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import javax.annotation.Nonnull;

public class MatchType {

    private final String mBestOf;
    private final String mSurface;
    private final String mType;

    public MatchType() {
        mBestOf = "";
        mSurface = "";
        mType = "";
    }

    /**
     * The third argument to each obtainValue call is the default for that key, the same empty
     * string the no-argument constructor uses.
     */
    public MatchType(@Nonnull TreeNode node) {
        mBestOf = JacksonParser.obtainValue(node, "bestOf", "");
        mSurface = JacksonParser.obtainValue(node, "surface", "");
        mType = JacksonParser.obtainValue(node, "type", "");
    }

    public String getBestOf() {
        return mBestOf;
    }

    public String getSurface() {
        return mSurface;
    }

    public String getType() {
        return mType;
    }
}
