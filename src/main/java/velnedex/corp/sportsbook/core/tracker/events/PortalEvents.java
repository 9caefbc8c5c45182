/*
 * Empty default hooks for registration and deposit steps, in-app browser errors and registration
 * outcomes; the failure and error hooks take a numeric code with a reason string.
 */
package velnedex.corp.sportsbook.core.tracker.events;

public interface PortalEvents {

    default void onRegistrationDeposit() {

    }

    default void onRegistrationFailed(int code, String reason) {

    }

    default void onInAppBrowserError(int code, String reason) {
    }

    default void onRegistrationPageVisit() {

    }

    default void onRegistrationComplete(long accountId) {

    }

    default void onDepositComplete() {

    }

    default void onRegistrationStepChanged(String newStep) {

    }
}
