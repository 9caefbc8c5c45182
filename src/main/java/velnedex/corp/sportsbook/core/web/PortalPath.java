/*
 * Enumerates the portal destinations, each carrying the page type that opens it and whether it
 * needs a fully authorized user. The constructors chain into the two-argument one, which defaults
 * to no auth and PORTAL_BROWSER, so an entry with no arguments, such as PROMOTIONS, is a public
 * portal page. byName maps a string to an entry and falls back to NONE.
 */
package velnedex.corp.sportsbook.core.web;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.PageType;

import javax.annotation.Nonnull;

public enum PortalPath {

    REGISTRATION(PageType.BROWSER),
    CASINO(PageType.BROWSER),
    LIVE_CASINO(PageType.BROWSER),
    PROMOTIONS,
    WITHDRAWAL(true),
    PERSONAL_DETAILS(true),
    UPLOAD_DOCUMENTS(true),
    DEPOSIT_FUNDS(true),
    DEPOSIT_LIMITS(true),
    TRANSACTION_HISTORY(true),
    BONUS_HISTORY(true),
    STAY_IN_CONTROL(true),
    ACCOUNT_COOL_OFF(true),
    ACCOUNT_CLOSURE(true),
    REALITY_CHECK(true),
    SELF_EXCLUSION(true),

    PLAY_RESPONSIBLY,
    PLAY_RESPONSIBLY_LOGGED_IN(true),
    TERMS_CONDITIONS,
    PRIVACY_POLICY,
    COOKIE_POLICY,

    BONUS_RULES,
    BETTING_RULES,
    FORGOT_PASSWORD(PageType.BROWSER),
    CHANGE_PIN(true),

    MODERN_SLAVERY,
    BETTING_HISTORY(true, PageType.MY_BETS),
    CASINO_HISTORY(true),
    SLIDER_HELP_BJ(true),
    SLIDER_HELP_EUROROULETTE(true),
    IN_APP_WITH_AUTH(true, PageType.BROWSER),
    NONE;

    public final PageType pageType;
    public final boolean needAuth;

    PortalPath() {
        this(false, PageType.PORTAL_BROWSER);
    }

    PortalPath(boolean needAuth) {
        this(needAuth, PageType.PORTAL_BROWSER);
    }

    PortalPath(PageType pageType) {
        this(false, pageType);
    }

    PortalPath(boolean needAuth, PageType pageType) {
        this.pageType = pageType;
        this.needAuth = needAuth;
    }

    /**
     * Matches exact, case-sensitive enum names, so "withdrawal" or null yields NONE, where valueOf
     * would throw.
     */
    @Nonnull
    public static PortalPath byName(String name) {
        for (PortalPath val : values()) {
            if (val.name().equals(name)) {
                return val;
            }
        }
        return NONE;
    }

    /**
     * Only full authorization picks PLAY_RESPONSIBLY_LOGGED_IN; a user who is only partially
     * logged in gets PLAY_RESPONSIBLY.
     */
    public static PortalPath getResponsibleGaming(IClientContext clientContext) {
        return clientContext.getAuthorization().isAuthorizedFully() ?
                PLAY_RESPONSIBLY_LOGGED_IN :
                PLAY_RESPONSIBLY;
    }

    public boolean requireLandscapeOrientation() {
        return false;
    }
}
