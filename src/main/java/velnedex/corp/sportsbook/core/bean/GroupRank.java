/*
 * Reads an id-and-rank pair from one JSON object, where the caller picks the key that holds the
 * id.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class GroupRank {

    public final String groupId;
    public final int rank;

    public GroupRank(String groupId, int rank) {
        this.groupId = groupId;
        this.rank = rank;
    }

    /**
     * If the id key or "rank" is absent, the result keeps "" or 0; any other key is skipped along
     * with its nested value.
     */
    static GroupRank parse(JsonParser jp, String groupIdKeyName ) throws IOException {
        String id = "";
        int rank = 0;

        JsonToken t = jp.nextToken();
        while(t != JsonToken.END_OBJECT && t != null) {
            String name = jp.getCurrentName(); jp.nextToken();
            if(name.equals(groupIdKeyName)) {
                id = jp.getValueAsString();
            } else if(name.equals("rank")) {
                rank = jp.getValueAsInt();
            } else {
                jp.skipChildren();
            }
            t = jp.nextToken();
        }
        return new GroupRank(id, rank);
    }
}
