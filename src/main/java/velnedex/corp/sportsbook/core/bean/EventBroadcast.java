/*
 * Reads an event broadcast object from a streaming JSON parser and keeps only its channel name.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public class EventBroadcast
{
    private String channelName		    = null;

    /**
     * Expects jp on the START_OBJECT. After each field name, nextToken moves onto the value;
     * channelName is stored, and any other value, including nested objects or arrays, is skipped
     * whole. The loop ends on END_OBJECT.
     */
    public static EventBroadcast parse(JsonParser jp) throws IOException
    {
        EventBroadcast result = new EventBroadcast();

        JsonToken currentToken = jp.nextToken();

        while(currentToken != JsonToken.END_OBJECT && currentToken != null)
        {
            String currentName = jp.getCurrentName();

            jp.nextToken();
            switch (currentName)
            {
                case "channelName":			result.channelName	        = jp.getValueAsString(); break;
                default:
                    //skip unused
                    jp.skipChildren();
                    break;
            }
            currentToken = jp.nextToken();
        }
        return result;
    }
}
