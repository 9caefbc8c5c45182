/*
 * Ways a session renewal can be triggered: on demand, periodically, or at app start.
 */
package velnedex.corp.sportsbook.core.login;

public enum RenewSessionMode {
  ON_DEMAND   (),
  PERIODIC     (),
  START_APP     (),
}
