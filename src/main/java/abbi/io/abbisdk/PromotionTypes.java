package abbi.io.abbisdk;

/**
 * Kinds of promotions and how they are triggered, as named in the campaign JSON.
 */
public class PromotionTypes {

    /**
     * "static" promotions show as soon as their screen is shown; "happy_moment" ones wait for an
     * idle moment.
     */
    public enum Trigger {
        STATIC,
        HAPPY_MOMENT;

        public static Trigger fromName(String name) {
            return "happy_moment".equalsIgnoreCase(name) ? HAPPY_MOMENT : STATIC;
        }
    }

    /**
     * The promotion's class, from the "type" field.
     */
    public enum Cls {
        SHOUTOUT("shoutout"),
        WALKTHROUGH("walkthrough"),
        LAUNCHER("launcher"),
        SURVEY("survey");

        private final String name;

        Cls(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static Cls fromName(String name) {
            for (Cls cls : values()) {
                if (cls.name.equalsIgnoreCase(name)) {
                    return cls;
                }
            }
            return SHOUTOUT;
        }
    }
}
