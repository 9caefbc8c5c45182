/*
 * Models a group of events whose fields are read from JSON by the ItemGroup base, using a Type
 * enum that maps JSON type names to constants. Unknown names fall back to OTHER. Static helpers
 * decide whether an event can be displayed and prune groups that have no displayable event.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;

import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

public class EventGroup extends ItemGroup<EventGroup.Type> {

    public enum Type {
        SINGLE("SINGLE_OUTRIGHT"),
        MULTIPLE("MULTIPLE_OUTRIGHTS"),
        H2H("ORIGINAL_EVENTS"),
        MULTIPLE_WO_KICK_OFF("MULTIPLE_OUTRIGHTS_WO_KICK_OFF_TIME"),
        H2H_WO_KICK_OFF("MULTIPLE_H2H_WO_KICK_OFF_TIME"),
        OTHER("");

        private final String jsonField;

        Type(String jsonField) {
            this.jsonField = jsonField;
        }

        /**
         * Scans the constants in declaration order and returns the first whose JSON field equals
         * the name ignoring case. Any name with no match, including null, yields OTHER, so this
         * never actually returns null.
         */
        @Nullable
        public static Type byJsonName(String jsonName) {
            Type[] types = Type.values();
            for (Type type : types) {
                if (type.jsonField.equalsIgnoreCase(jsonName)) {
                    return type;
                }
            }

            return OTHER;
        }

        /**
         * False only for the two "without kick-off time" types; every other value, null included,
         * returns true.
         */
        public static boolean showStartTime(Type type) {
            return type != MULTIPLE_WO_KICK_OFF && type != H2H_WO_KICK_OFF;
        }
    }

    public EventGroup(JsonParser jp) throws IOException {
        super(jp);
    }

    @Nullable
    @Override
    protected Type getDefaultType() {
        return Type.OTHER;
    }

    /**
     * Delegates to byJsonName, so an unrecognised type name becomes OTHER rather than null.
     */
    @Override
    protected Type parseType(String typeJsonName) {
        return Type.byJsonName(typeJsonName);
    }

    /**
     * Mutates groups in place and leaves events untouched. A group is removed through the iterator
     * (itr::remove) when no event is both showable and ranked in that group's id. Example: groups
     * A and B with one showable event ranked only in A leaves just A.
     */
    public static void removeEmptyEventGroups(List<EventGroup> groups, List<Event> events) {
        Iterator<EventGroup> itr = groups.iterator();
        while (itr.hasNext()) {
            final EventGroup group = itr.next();
            CollectionUtils.doIfNotFound(events, (event) -> {
                return canShowEvent(event) && CollectionUtils.findItem(event.getGroupRanks(), r -> r.groupId.equals(group.getId())) != null;
            }, itr::remove);
        }
    }

    /**
     * True only when the event is not removed and its display outright market exists, is not
     * removed and has at least one selection.
     */
    public static boolean canShowEvent(Event event) {
        Market market = event.getDisplayOutrightMarket();
        return !event.isRemoved() && market != null && !market.isRemoved() && !market.getSelectionsList().isEmpty();

    }
}
