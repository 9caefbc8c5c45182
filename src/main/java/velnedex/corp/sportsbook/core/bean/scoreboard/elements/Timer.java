/*
 * Timer state read once from a Jackson tree node: an integer value, an optional UTC timestamp, a
 * text form of the value, and stopped, counts-down and visible flags; getters only read these
 * fields.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard.elements;

import com.fasterxml.jackson.core.TreeNode;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.data.parser.common.JacksonParser;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Timer {

    private int mValue;
    @Nullable
    private Date mTimeStamp;
    private String mStrValue;
    private boolean mStopped;
    private boolean mCountsDown;
    private boolean mVisible;

    public Timer(@Nonnull TreeNode node) {
        // Integer.parseInt throws NumberFormatException on non-integer text such as "12.5", so a
        // bad value makes the whole constructor fail; a missing key uses "0".
        mValue = Integer.parseInt(JacksonParser.obtainValue(node, "value", "0"));
        String timestamp = JacksonParser.obtainValue(node, "timestamp", "");
        // Empty or absent timestamp text leaves the timestamp null, which is why the getter is
        // marked nullable; otherwise Formatter.parseDateUTC reads it.
        mTimeStamp = Strings.isNullOrEmpty(timestamp) ? null : Formatter.parseDateUTC(timestamp);
        mStrValue = JacksonParser.obtainValue(node, "strValue", "");
        // Boolean.parseBoolean gives true only for "true" in any letter case; every other string,
        // including the default, gives false.
        mStopped = Boolean.parseBoolean(JacksonParser.obtainValue(node, "stopped", "false"));
        mCountsDown = Boolean.parseBoolean(JacksonParser.obtainValue(node, "countsDown", "false"));
        mVisible = Boolean.parseBoolean(JacksonParser.obtainValue(node, "visible", "false"));
    }

    public int getValue() {
        return mValue;
    }

    @Nullable
    public Date getTimeStamp() {
        return mTimeStamp;
    }

    public String getStrValue() {
        return mStrValue;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public boolean isCountsDown() {
        return mCountsDown;
    }

    public boolean isVisible() {
        return mVisible;
    }
}
