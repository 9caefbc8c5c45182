/*
 * Declares whether slider casino games can be shown, where their help page lives, and how to open
 * a casino session for a game; getSession may throw.
 */
package velnedex.corp.sportsbook.core.brand;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.sbtech.CasinoSession;

public interface ISliderGamesConfig {

    boolean isAvailable(IClientContext clientContext);

    String getHelpUrl(IClientContext clientContext, String gameId);

    CasinoSession getSession(IClientContext clientContext, String gameId) throws Exception;
}
