/*
 * Empty IDb implementation that DataSources.Builder falls back to when no database is set.
 */
package velnedex.corp.sportsbook.core.data;

public class DbManager implements IDb {
}
