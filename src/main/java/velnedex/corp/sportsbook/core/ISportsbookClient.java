package velnedex.corp.sportsbook.core;

import velnedex.corp.sportsbook.core.betting.IBetslipModel;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;

/**
 *
 * Common client for all the stuff except a UI framework.
 */
public interface ISportsbookClient
{
    /**
     * IClientContext overrides this and adds listeners that receive onInitialized.
     */
    boolean isInitialized();

    UserDataManager getUserDataManager();

    IBetslipModel getBetslip();

    Authorization getAuthorization();
}
