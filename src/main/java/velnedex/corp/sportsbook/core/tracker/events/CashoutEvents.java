/*
 * Hooks for cash-out outcomes: success carries the receipt and amount, and rejection adds a reason
 * and message; both do nothing by default.
 */
package velnedex.corp.sportsbook.core.tracker.events;

import java.math.BigDecimal;

public interface CashoutEvents {
    default void onCashoutRejected(String receipt, BigDecimal amount, String reason, String message) {

    }

    default void onCashedOut(String receipt, BigDecimal amount) {

    }
}
