package velnedex.corp.sportsbook.core.bet_browser.sports;

/**
 * Thrown when a request names an object (e.g. a tab) the code has no case for.
 */
public class UnknownObjectException extends Exception {

    public UnknownObjectException(String message) {
        super(message);
    }
}
