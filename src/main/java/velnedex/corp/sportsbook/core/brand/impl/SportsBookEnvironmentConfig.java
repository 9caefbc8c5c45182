/*
 * Chooses among three resource ids for the environments file and names the fixed environments,
 * with pre-production as the default.
 */
package velnedex.corp.sportsbook.core.brand.impl;

import velnedex.corp.sportsbook.core.brand.IEnvironmentConfig;

public class SportsBookEnvironmentConfig implements IEnvironmentConfig {

    private final int mEnvironmentsDevFileId;
    private final int mEnvironmentsBetaFileId;
    private final int mEnvironmentsProdFileId;

    public SportsBookEnvironmentConfig(int environmentsDevFileId, int environmentsBetaFileId, int environmentsProdFileId) {
        mEnvironmentsDevFileId = environmentsDevFileId;
        mEnvironmentsBetaFileId = environmentsBetaFileId;
        mEnvironmentsProdFileId = environmentsProdFileId;
    }

    /**
     * With the no-argument constructor all three ids are 0, so getEnvironmentsFileName returns 0
     * for every flag combination.
     */
    public SportsBookEnvironmentConfig() {
        this(0, 0, 0);
    }

    @Override
    public String getDefaultEnvironment() {
        return "Pre-prod";
    }

    @Override
    public int getEnvironmentsFileName(boolean isLocalBuild, boolean isBetaBuild) {
        // The first flag wins: (true, any) gives the production id, (false, true) the beta id, and
        // (false, false) the dev id.
        return isLocalBuild ? mEnvironmentsProdFileId : (isBetaBuild ? mEnvironmentsBetaFileId : mEnvironmentsDevFileId);
    }

    @Override
    public String getPreProdEnvironment() {
        return "Pre-prod";
    }

    @Override
    public String getProdEnvironment() {
        return "Production";
    }

    @Override
    public boolean readCurrentEnvironmentFromLocalStorage() {
        return true;
    }
}
