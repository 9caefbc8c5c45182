/*
 * Turns the scores object into a map from score type to period id to the list of per-participant
 * values as text.
 */
package velnedex.corp.sportsbook.core.bean.scoreboard;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class ScoresParser {
    @Nonnull
    public static Map<String, Map<String, List<String>>> parse(@Nullable TreeNode data) {
        Map<String, Map<String, List<String>>> results = new HashMap<>();
        if (data != null) {
            Iterator<String> fieldNames = data.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                TreeNode node = data.get(fieldName);
                Map<String, List<String>> scoreListMap = new HashMap<>();
                // A null type node still stores an empty inner map under its name.
                if (node != null) {
                    Iterator<String> scoresPeriods = node.fieldNames();
                    while (scoresPeriods.hasNext()) {
                        String periodName = scoresPeriods.next();
                        TreeNode scores = node.get(periodName);
                        List<String> scoreList = new ArrayList<>();
                        if (scores != null) {
                            for (int i = 0; i < scores.size(); i++) {
                                // Numbers become their text form through asText, with "" as the
                                // default value.
                                scoreList.add(((JsonNode) scores.get(i)).asText(""));
                            }
                        }
                        scoreListMap.put(periodName, scoreList);
                    }
                }
                results.put(fieldName, scoreListMap);
            }
        }
        return results;
    }
}
