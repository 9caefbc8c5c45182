/*
 * Declares how a brand picks its environments resource id and names its default, pre-production
 * and production environments.
 */
package velnedex.corp.sportsbook.core.brand;

public interface IEnvironmentConfig {

    int getEnvironmentsFileName(boolean isProd, boolean isBeta);

    String getDefaultEnvironment();

    String getPreProdEnvironment();

    String getProdEnvironment();

    boolean readCurrentEnvironmentFromLocalStorage();
}
