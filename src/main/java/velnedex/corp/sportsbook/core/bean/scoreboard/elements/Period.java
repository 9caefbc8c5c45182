/*
 * Immutable holder for a period's id, name and short name, read from a Jackson tree node or set
 * empty by the no-argument constructor.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard.elements;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import javax.annotation.Nonnull;

public class Period {

    private final String mId;
    private final String mName;
    private final String mShortName;

    public Period() {
        mId = "";
        mName = "";
        mShortName = "";
    }

    /**
     * Each key gets an empty-string default in its obtainValue call, the same value the
     * no-argument constructor sets for all three fields.
     */
    public Period(@Nonnull TreeNode node) {
        mId = JacksonParser.obtainValue(node, "id", "");
        mName = JacksonParser.obtainValue(node, "name", "");
        mShortName = JacksonParser.obtainValue(node, "shortName", "");
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getShortName() {
        return mShortName;
    }
}
