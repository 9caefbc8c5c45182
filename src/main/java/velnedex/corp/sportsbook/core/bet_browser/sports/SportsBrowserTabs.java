/*
 * Lists the sports browser tabs, each tied to the data description type it loads, and groups them
 * into three fixed lists: A–Z, sport overview and MEV. Every tab reports the SPORTS header type,
 * and the default tab depends only on whether a sport is outright.
 */
package velnedex.corp.sportsbook.core.bet_browser.sports;

import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.data.Sports;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

public enum SportsBrowserTabs implements HeaderTab {
    AZ_SPORTS(BetBrowserModel.DataDescription.Type.AZ_SPORTS),
    AZ_COUPONS(BetBrowserModel.DataDescription.Type.AZ_COUPONS),
    SPORT_COMPETITIONS(BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COMPETITION),
    SPORT_COUPONS(BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_COUPON),
    SPORT_OUTRIGHTS(BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_OUTRIGHTS),
    SPORT_SPECIALS(BetBrowserModel.DataDescription.Type.SPORT_OVERVIEW_SPECIALS),
    MEV_MATCHES(BetBrowserModel.DataDescription.Type.MEV_MATCHES),
    MEV_OUTRIGHTS(BetBrowserModel.DataDescription.Type.MEV_OUTRIGHTS),
    MEV_SPECIALS(BetBrowserModel.DataDescription.Type.MEV_SPECIALS);

    public static final List<SportsBrowserTabs> AZ_TABS;
    public static final List<SportsBrowserTabs> SPORT_TABS;
    public static final List<SportsBrowserTabs> MEV_TABS;

    static {
        // Each group is wrapped as unmodifiable in declaration order; tabsList is then pointed at
        // a new ArrayList, so filling the next group cannot change a list that has already been
        // published.
        List<SportsBrowserTabs> tabsList = new ArrayList<>();
        tabsList.add(AZ_SPORTS);
        tabsList.add(AZ_COUPONS);
        AZ_TABS = Collections.unmodifiableList(tabsList);

        tabsList = new ArrayList<>();
        tabsList.add(SPORT_COMPETITIONS);
        tabsList.add(SPORT_COUPONS);
        tabsList.add(SPORT_OUTRIGHTS);
        tabsList.add(SPORT_SPECIALS);
        SPORT_TABS = Collections.unmodifiableList(tabsList);

        tabsList = new ArrayList<>();
        tabsList.add(MEV_MATCHES);
        tabsList.add(MEV_OUTRIGHTS);
        tabsList.add(MEV_SPECIALS);
        MEV_TABS = Collections.unmodifiableList(tabsList);
    }

    /**
     * The data description type this tab loads, fixed for each constant.
     */
    public final BetBrowserModel.DataDescription.Type descriptionType;

    SportsBrowserTabs(BetBrowserModel.DataDescription.Type descriptionType) {
        this.descriptionType = descriptionType;
    }

    @Override
    public HeaderTab.Type getType() {
        return Type.SPORTS;
    }

    /**
     * Outright sports open on SPORT_OUTRIGHTS; any other sport gets null, leaving the choice to
     * the caller.
     */
    @Nullable
    public static SportsBrowserTabs getDefaultSportTab(Sports sport) {
        if (sport.isOutright) {
            return SPORT_OUTRIGHTS;
        }
        return null;
    }
}
