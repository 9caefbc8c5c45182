/*
 * Empty marker interface: it declares no methods, so implementing it adds no behaviour.
 */
package velnedex.corp.sportsbook.core.data;

public interface IDb {
}
