package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * How a captured element is searched for: {"any_activity":false,"pattern":{"pattern":"^Bet.*",
 * "exact_match":false}}. With any_activity the element is looked for in whatever activity is
 * shown; the pattern is matched against the found view's text.
 */
public class SearchConfig {
    private final JSONObject json;
    private final boolean anyActivity;
    private final PatternSpec patternSpec;

    public SearchConfig(JSONObject json) {
        this.json = json;
        anyActivity = json.optBoolean("any_activity");
        JSONObject pattern = json.optJSONObject("pattern");
        patternSpec = pattern == null ? null : new PatternSpec(pattern);
    }

    public JSONObject toJson() {
        return json;
    }

    public boolean matchesAnyActivity() {
        return anyActivity;
    }

    public PatternSpec getPatternSpec() {
        return patternSpec;
    }

    public static class PatternSpec {
        private final String pattern;
        private final boolean exactMatch;

        public PatternSpec(JSONObject json) {
            pattern = json.optString("pattern");
            exactMatch = json.optBoolean("exact_match");
        }

        public String getPattern() {
            return pattern;
        }

        public boolean isExactMatch() {
            return exactMatch;
        }
    }
}
