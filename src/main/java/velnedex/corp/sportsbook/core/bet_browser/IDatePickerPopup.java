/*
 * Defines a date-picker popup whose items are the Tab values. Each tab carries a grouping flag,
 * and only TODAY and NOW_AND_NEXT map to and from response strings.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import javax.annotation.Nullable;

public interface IDatePickerPopup extends IPopup<IDatePickerPopup.Tab> {
    enum Tab {
        DAY_2_BEFORE_YESTERDAY(true),
        DAY_1_BEFORE_YESTERDAY(true),
        YESTERDAY(true),
        TODAY(true),
        TOMORROW(true),
        DAY_1_AFTER_TOMORROW(true),
        DAY_2_AFTER_TOMORROW(true),
        NOW_AND_NEXT(false),
        IN_PLAY(false);

        /**
         * True for the seven day tabs and false for NOW_AND_NEXT and IN_PLAY.
         */
        public final boolean isGrouped;

        /**
         * Any other string falls back to TODAY, so "IN_PLAY" also gives TODAY.
         */
        public static Tab fromResponse(String type) {
            switch (type) {
                case "TODAY":
                    return TODAY;
                case "NOW_AND_NEXT":
                    return NOW_AND_NEXT;
            }
            return TODAY;
        }

        @Nullable
        public static String toResponseKey(Tab type) {
            switch (type) {
                case TODAY:
                    return "TODAY";
                case NOW_AND_NEXT:
                    return "NOW_AND_NEXT";
            }
            return null;
        }

        Tab(boolean isGroupped) {
            this.isGrouped = isGroupped;
        }
    }
}
