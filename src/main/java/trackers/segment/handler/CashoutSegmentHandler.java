/*
 * Reports cash-out outcomes as analytics events. A successful cash-out sends the betslip reference
 * and amount; a rejected one also sends the error code and message.
 */
package trackers.segment.handler;

import com.segment.analytics.Properties;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.tracker.events.CashoutEvents;

import java.math.BigDecimal;

import javax.annotation.Nonnull;

import trackers.segment.ISegmentTracker;

public class CashoutSegmentHandler extends BaseSegmentHandler implements CashoutEvents {

    public CashoutSegmentHandler(@Nonnull ISegmentTracker tracker, @Nonnull IClientContext clientContext) {
        super(tracker, clientContext);
    }

    @Override
    public void onCashedOut(String eventReference, BigDecimal cashoutValue) {
        final Properties properties = new Properties();
        properties.putValue("betslip_id", eventReference);
        properties.putValue("cashout_amount", cashoutValue);
        trackEvent("Cashed Out", properties);
    }

    @Override
    public void onCashoutRejected(String eventReference, BigDecimal cashoutValue, String errorCode, String message) {
        final Properties properties = new Properties();
        properties.putValue("betslip_id", eventReference);
        properties.putValue("cashout_amount", cashoutValue);
        properties.putValue("error_id", errorCode);
        // A null message is replaced by an empty string, so error_message is always present;
        // errorCode is passed through as given, even when null.
        properties.putValue("error_message", message == null ? "" : message);
        trackEvent("Cashout Rejected", properties);
    }
}
