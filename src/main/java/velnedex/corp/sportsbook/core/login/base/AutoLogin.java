/*
 * Contract for saving, clearing and using a stored password so the user can be logged in without
 * typing it.
 */
package velnedex.corp.sportsbook.core.login.base;

public interface AutoLogin {

    void savePassword(String password);

    boolean tryAutoLogin();

    void clearPassword();

    boolean isEnabled();
}
