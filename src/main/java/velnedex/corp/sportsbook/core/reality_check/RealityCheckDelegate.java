/*
 * Supplies the default reality-check data for the manager: it fetches and refreshes period info
 * through the context's SBTech client, decides availability from the app config and the token, and
 * measures elapsed time from a stored login time. The timer save and restore hooks keep the
 * interface's empty defaults.
 */
package velnedex.corp.sportsbook.core.reality_check;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.data.sbtech.RcpInfo;
import velnedex.corp.sportsbook.core.network.http.RequestException;

public class RealityCheckDelegate implements IRealityCheckDelegate {

    /**
     * Null until setLoginTime is called; getElapsedTime unboxes it, so the login time must be set
     * before elapsed time is asked for.
     */
    private Long mLoginTime;
    protected IClientContext mClientContext;

    public RealityCheckDelegate(IClientContext clientContext) {
        mClientContext = clientContext;
    }

    @Override
    public RcpInfo getRealityCheckIntervalRequest(String portalToken) throws RequestException {
        return mClientContext.getSBTech().getRealityCheckInterval(portalToken);
    }

    @Override
    public void refreshRealityCheckRequest(String portalToken) throws RequestException {
        mClientContext.getSBTech().refreshRealityCheckInterval(portalToken);
    }

    @Override
    public Long getInterval(RcpInfo rcpInfo) {
        // Falls back to 0 rather than null whenever the info fails isDataValid, for example a null
        // rcpInfo gives 0L.
        if (isDataValid(rcpInfo)) {
            return rcpInfo.mInterval;
        }
        return 0L;
    }

    @Override
    public Long getMillisecondsLeft(RcpInfo rcpInfo) {
        if (isDataValid(rcpInfo)) {
            return rcpInfo.mMilisecondsLeft;
        }
        return 0L;
    }

    @Override
    public boolean isDataValid(RcpInfo rcpInfo) {
        // Only checks for null; values are not range-checked, so an interval of 0 still counts as
        // valid.
        return rcpInfo != null && rcpInfo.mInterval != null && rcpInfo.mMilisecondsLeft != null;
    }
    @Override
    public boolean isRealityCheckEnabled(String portalToken) {
        AppConfig appConfig = mClientContext.getAppConfigManager().getAppConfig();
        // Both a loaded config with the feature flag on and a non-empty token are required; a null
        // token gives false even when the config enables the feature.
        boolean realityCheckEnabled = appConfig != null && appConfig.features.realityCheck.enable;
        return realityCheckEnabled && !Strings.isNullOrEmpty(portalToken);
    }

    @Override
    public long getElapsedTime() {
        // Example: login stored as 1000 and current time 61000 gives 60000 ms elapsed.
        return System.currentTimeMillis() - mLoginTime;
    }

    public Long getLoginTime() {
        return mLoginTime;
    }

    public void setLoginTime(Long loginTime) {
        mLoginTime = loginTime;
    }

}
