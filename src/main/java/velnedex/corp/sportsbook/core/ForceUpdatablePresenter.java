/*
 * Contract for presenters that can be made to refresh on demand.
 */
package velnedex.corp.sportsbook.core;

public interface ForceUpdatablePresenter {

    void forceUpdate();
}
