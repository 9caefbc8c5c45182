/*
 * A named environment as Gson parses it: a name and its Settings, stored under keys published as
 * NODE_NAME and NODE_SETTINGS so other code can read the same nodes from a JSON tree.
 */
package velnedex.corp.sportsbook.core.environments.bean;

import com.google.gson.annotations.SerializedName;

public class Environment {
    public static final String NODE_NAME="name";
    public static final String NODE_SETTINGS="settings";

    @SerializedName(NODE_NAME)
    private String name;
    @SerializedName(NODE_SETTINGS)
    private Settings settings;

    public String getName() {return name;}

    public Settings getSettings() {return settings;}
}
