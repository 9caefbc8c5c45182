/*
 * Immutable, serializable holder of single event tracking values: the in-play flag, region/league
 * and event strings, and a market group position. Gson reads and writes each field under a key
 * that matches its field name.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SingleEventTrackingData implements Serializable
{
    @SerializedName("inPlay")
    public final boolean inPlay;
    @SerializedName("regionLeague")
    public final String regionLeague;
    @SerializedName("event")
    public final String event;
    @SerializedName("positionOfMarketGroup")
    public final int positionOfMarketGroup;

    public SingleEventTrackingData(boolean inPlay, String regionLeague, String event,int positionOfMarketGroup)
    {
        this.inPlay = inPlay;
        this.regionLeague = regionLeague;
        this.event = event;
        this.positionOfMarketGroup = positionOfMarketGroup;
    }
}
