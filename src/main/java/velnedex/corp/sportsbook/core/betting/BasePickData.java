/*
 * Turns a bet's name template into display text whose filled-in parts are marked for highlighting.
 * The constructor first replaces placeholders with the bet's values wrapped in braces. It then
 * strips the braces and records where each bracketed part starts and ends in the resulting text.
 * The range list holds pairs of a start index and an end-exclusive index into the final
 * humanReadableName.
 */
package velnedex.corp.sportsbook.core.betting;

import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.Participant;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.single_event.data.OutcomeType;
import velnedex.corp.sportsbook.core.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class BasePickData {

    /**
     * Regex patterns used with replaceFirst. The braces are escaped because braces are regex
     * metacharacters, and each placeholder is replaced at most once.
     */
    static String HCP_VALUE = "\\{hcp value\\}";
    static String OUTCOME_TYPE = "\\{outcome type\\}";
    static String SELECTION_NAME = "\\{selection name\\}";
    static String TEAM = "\\{team\\}";

    @Nonnull
    public String selectionId;

    @Nullable
    public String marketName;

    @Nonnull
    public String selectionName;

    @Nullable
    public String humanReadableName;

    /**
     * Holds indexes of the parts of <code>humanReadableName</code> which came from curly brackets
     * (the brackets are removed; the found substrings should be highlighted in the user interface).
     */
    @Nullable
    public List<Integer> selectedRangesOfName;

    /**
     * Leaves every field null, so hasHumanReadableText is false until the fields are set.
     */
    public BasePickData() { }

    public BasePickData(@Nonnull Bet bet, IResourcesProvider resourcesProvider) {
        humanReadableName = convertTemplate(bet, resourcesProvider);
        selectedRangesOfName = resolveRanges();
    }

    @Nullable
    private String convertTemplate(@Nonnull Bet bet, IResourcesProvider resourcesProvider) {
        try {
            final String template = bet.getHumanReadableName();

            if (Strings.isNullOrEmpty(template)) {
                return null;
            }

            final Selection selection = bet.getSelection();
            final String hcpValue = selection.getHcpString();
            final Participant participant = bet.getEvent().getParticipant(selection.getParticipantId());
            // A missing or empty outcome type becomes UNDEFINED and then an empty {} part, which
            // resolves to a zero-length range.
            final OutcomeType outcomeType = Strings.isNullOrEmpty(selection.getOutcomeType()) ? OutcomeType.UNDEFINED : OutcomeType.from(selection.getOutcomeType());

            final String outcomeTypeStr = outcomeType == OutcomeType.UNDEFINED ? "" : resourcesProvider.stringFromEnum(outcomeType);

            String actualName = template.replaceFirst(SELECTION_NAME, "{" + selection.getShortName() + "}")
                    .replaceFirst(OUTCOME_TYPE, "{" + outcomeTypeStr + "}");

            // The handicap and team placeholders are filled only when a value exists. Otherwise
            // they stay as placeholder text, and resolveRanges still strips their braces and
            // highlights them.
            if (!Strings.isNullOrEmpty(hcpValue)) {
                actualName = actualName.replaceFirst(HCP_VALUE, "{" + hcpValue + "}");
            }

            if (participant != null) {
                actualName = actualName.replaceFirst(TEAM, "{" + participant.getName() + "}");
            }

            return actualName;

        } catch (Exception e) {
            // ignore
        }

        // Any exception while filling the template leaves the name null. This includes one
        // replaceFirst can raise for a value containing '$' or '\'.
        return null;
    }

    /**
     * Deletes braces one at a time, looking for { and then the next } at or after the last
     * recorded index, and records each deletion index in the shrinking text. For example, "Win
     * {Red} by {2}" becomes "Win Red by 2" with ranges [4, 7, 11, 12], meaning characters 4 to 6
     * and character 11.
     */
    private List<Integer> resolveRanges() {
        if (Strings.isNullOrEmpty(humanReadableName)) {
            return Collections.emptyList();
        }
        List<Integer> ranges = new ArrayList<>();
        StringBuilder sb = new StringBuilder(humanReadableName);
        String template = "{";
        while ((sb.indexOf("{") != -1) || (sb.indexOf("}") != -1)) {
            // A close brace is looked for only after its open brace, so each range ends after it starts.
            int index = "}".equals(template) ? sb.indexOf(template, ranges.get(ranges.size() - 1)) : sb.indexOf(template);
            if (index != -1) {
                sb.deleteCharAt(index);
                switch (template) {
                    case "{":
                        template = "}";
                        break;
                    case "}":
                        template = "{";
                        break;
                    default: /* NOP */
                }
                ranges.add(index);
            } else {
                // An open brace with no close brace after it gets no range, so ranges stay in pairs.
                if (ranges.size() % 2 != 0) {
                    ranges.remove(ranges.size() - 1);
                }
                break;
            }
        }
        // The name becomes the brace-free text, which is the text the recorded indexes refer to.
        humanReadableName = sb.toString();
        return Collections.unmodifiableList(ranges);
    }

    /**
     * An empty name gets an empty range list rather than null, so it is the name check that
     * returns false.
     */
    public final boolean hasHumanReadableText() {
        return !Strings.isNullOrEmpty(humanReadableName) && ObjectUtils.notNull(selectedRangesOfName);
    }
}
