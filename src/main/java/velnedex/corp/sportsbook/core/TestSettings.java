package velnedex.corp.sportsbook.core;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of test (non-prod, non-beta) builds, kept in local storage as a JSON object. The
 * values are kept by name as read, so what was stored is written back unchanged.
 */
public class TestSettings {

    private final Map<String, JsonNode> mValues = new LinkedHashMap<>();

    public TestSettings() {
    }

    /**
     * Expects the parser on the START_OBJECT of the stored settings.
     */
    public TestSettings(JsonParser parser) throws IOException {
        final JsonNode node = new ObjectMapper().readTree(parser);
        if (node != null) {
            for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                final Map.Entry<String, JsonNode> field = it.next();
                mValues.put(field.getKey(), field.getValue());
            }
        }
    }

    public JsonNode toJson() throws IOException {
        final ObjectNode node = new ObjectMapper().createObjectNode();
        node.setAll(mValues);
        return node;
    }
}
