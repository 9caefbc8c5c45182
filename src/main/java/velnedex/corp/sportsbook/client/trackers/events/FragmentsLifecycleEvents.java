/*
 * Callback interface through which fragments report resume, pause, view creation and becoming
 * active or inactive. Every method is an empty default, so implementers override only the screens
 * they track. Most active and inactive hooks are overloads keyed on the fragment class. Java picks
 * among them at compile time from the argument's declared type, so a caller holding a fragment as
 * a supertype reaches the supertype's overload rather than the specific one.
 */
package velnedex.corp.sportsbook.client.trackers.events;

import android.os.Bundle;
import android.view.View;

import velnedex.corp.sportsbook.client.ui.fragment.AbstractFragment;
import velnedex.corp.sportsbook.client.ui.fragment.AbstractLoginFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetPlacementSummaryFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BetslipFragment;
import velnedex.corp.sportsbook.client.ui.fragment.BrowserFragment;
import velnedex.corp.sportsbook.client.ui.fragment.CasinoGameFragment;
import velnedex.corp.sportsbook.client.ui.fragment.EmptyBetSlipFragment;
import velnedex.corp.sportsbook.client.ui.fragment.InPlayFragment;
import velnedex.corp.sportsbook.client.ui.fragment.InPlayLeagueFilterFragment;
import velnedex.corp.sportsbook.client.ui.fragment.LobbyFragment;
import velnedex.corp.sportsbook.client.ui.fragment.MoreFragment;
import velnedex.corp.sportsbook.client.ui.fragment.QuickBetFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SettingsFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SingleEventFragment;
import velnedex.corp.sportsbook.client.ui.fragment.SportsbookAbstractFragment;
import velnedex.corp.sportsbook.client.ui.fragment.UserMenuFragment;
import velnedex.corp.sportsbook.client.ui.fragment.VBQuickBetslipSummaryFragment;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserType;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;

public interface FragmentsLifecycleEvents {
    default void onFragmentResume(AbstractFragment fragment) {
    }

    default void onFragmentPause(AbstractFragment fragment) {
    }

    /**
     * Only MoreFragment has a view-created hook; other fragments have no counterpart here.
     */
    default void onFragmentViewCreated(MoreFragment fragment, View view, Bundle savedInstanceState) {
    }

    /**
     * Takes the bet browser type and sports tab along with the fragment. It is the only
     * become-active hook typed on AbstractFragment, so it does not compete in overload resolution
     * with the single-argument versions.
     */
    default void onFragmentBecomeActive(AbstractFragment fragment, BetBrowserType betType, SportsBrowserTabs tab) {
    }

    /**
     * Only four become-inactive overloads exist: this one, BrowserFragment, AbstractLoginFragment
     * and SportsbookAbstractFragment. Any other fragment type resolves to whichever of them its
     * declared type fits most specifically.
     */
    default void onFragmentBecomeInActive(AbstractFragment fragment) {
    }

    default void onFragmentBecomeActive(BrowserFragment fragment) {
    }

    default void onFragmentBecomeInActive(BrowserFragment fragment) {
    }

    default void onFragmentBecomeActive(LobbyFragment fragment) {
    }

    default void onFragmentBecomeActive(EmptyBetSlipFragment fragment) {
    }

    default void onFragmentBecomeActive(BetslipFragment fragment) {
    }

    default void onFragmentBecomeActive(QuickBetFragment fragment) {
    }

    default void onFragmentBecomeActive(BetPlacementSummaryFragment fragment) {
    }

    default void onFragmentBecomeActive(InPlayFragment fragment) {
    }

    default void onFragmentBecomeActive(InPlayLeagueFilterFragment fragment) {
    }

    default void onFragmentBecomeActive(MoreFragment fragment) {
    }

    default void onFragmentBecomeActive(SettingsFragment fragment) {
    }

    default void onFragmentBecomeActive(UserMenuFragment fragment) {
    }

    default void onFragmentBecomeActive(CasinoGameFragment fragment) {
    }

    default void onFragmentBecomeActive(SingleEventFragment fragment) {
    }

    default void onFragmentBecomeActive(VBQuickBetslipSummaryFragment quickBet) {
    }

    default void onFragmentBecomeActive(AbstractLoginFragment fragment) {
    }

    default void onFragmentBecomeInActive(AbstractLoginFragment fragment) {
    }

    default void onFragmentBecomeActive(SportsbookAbstractFragment fragment) {
    }

    default void onFragmentBecomeInActive(SportsbookAbstractFragment fragment) {
    }
}
