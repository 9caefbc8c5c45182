/*
 * Holds a single package-private userInfo string and has no accessors.
 */
package velnedex.corp.sportsbook.core.login.base.data;

public class PlatformLoginResponse {

    String userInfo;
}
