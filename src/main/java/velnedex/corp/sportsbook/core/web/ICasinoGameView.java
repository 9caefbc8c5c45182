/*
 * Casino game browser page that also reports whether the casino lobby needs reloading.
 */
package velnedex.corp.sportsbook.core.web;

public interface ICasinoGameView extends IBrowserView {

    boolean needReloadCasinoLobby();
}
