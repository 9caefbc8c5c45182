/*
 * Gates and launches slider casino games. isAvailable combines device, login, token, user-setting
 * and library checks. getHelpUrl maps a game id to a portal help URI through the globally
 * registered portal config. getSession reads the casino token and the per-game identifier and
 * shift from app config, then asks the SBTech client for a session.
 */
package velnedex.corp.sportsbook.core.brand.impl;

import com.velnedex.slidergamelib.SliderGameManager;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.brand.ISliderGamesConfig;
import velnedex.corp.sportsbook.core.data.sbtech.CasinoSession;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.Collections;

public class SportsBookSliderGamesConfig implements ISliderGamesConfig {

    public SportsBookSliderGamesConfig() {
    }

    @Override
    public boolean isAvailable(IClientContext context) {
        // Conditions are evaluated left to right and stop at the first false one, so the token is
        // read only after full authorization, and the game library is queried last.
        return context.getBuildInfo().mCPUInfo.startsWith("arm")
                && context.getAuthorization().isAuthorizedFully()
                && context.getAuthorization().getAuthorizationData().getCasinoJwtToken() != null
                && context.getUserDataManager().getSettings().isInPlayCasinoEnabled()
                && SliderGameManager.hasAnySupportedGame();
    }

    @Override
    public String getHelpUrl(IClientContext context, String gameId) {
        // The id comparison here ignores case, so "Blackjack" also gets the blackjack help page,
        // and any other id yields an empty string. CoreConfig.init must already have run, because
        // the portal config is read from it.
        return "blackjack".equalsIgnoreCase(gameId)
                ? CoreConfig.getInstance().getConfig().getPortalConfig().createPortalURI(context, PortalPath.SLIDER_HELP_BJ, Collections.emptyMap())
                : "euroroulette".equalsIgnoreCase(gameId)
                ? CoreConfig.getInstance().getConfig().getPortalConfig().createPortalURI(context, PortalPath.SLIDER_HELP_EUROROULETTE, Collections.emptyMap())
                : "";
    }

    @Override
    public CasinoSession getSession(IClientContext context, String gameId) throws Exception {
        String casinoJwtToken = context.getAuthorization().getAuthorizationData().getCasinoJwtToken();
        String gameIdentifier = getGameIdentifier(context, gameId);
        String gameShift = getGameShift(context, gameId);
        return context.getSBTech().getCasinoSession(casinoJwtToken, gameIdentifier, gameShift);
    }

    private String getGameIdentifier(IClientContext context, String gameId) {
        // Unlike getHelpUrl, these switches match case-sensitively, and a null gameId throws
        // NullPointerException; unknown ids yield an empty string.
        switch (gameId) {
            case "blackjack":
                return context.getAppConfigManager().getAppConfig().features.sliderGames.blackjack.gameId;

            case "euroroulette":
                return context.getAppConfigManager().getAppConfig().features.sliderGames.eurorulette.gameId;
        }
        return "";
    }

    private String getGameShift(IClientContext context, String gameId) {
        switch (gameId) {
            case "blackjack":
                return context.getAppConfigManager().getAppConfig().features.sliderGames.blackjack.gameShift;

            case "euroroulette":
                return context.getAppConfigManager().getAppConfig().features.sliderGames.eurorulette.gameShift;
        }
        return "";
    }
}
