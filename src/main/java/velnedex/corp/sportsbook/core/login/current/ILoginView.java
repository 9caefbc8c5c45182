/*
 * Joins the base sportsbook login view contract and the general view contract into one type.
 */
package velnedex.corp.sportsbook.core.login.current;

import velnedex.corp.sportsbook.core.IView;
import velnedex.corp.sportsbook.core.login.base.ISportsBookLoginView;

public interface ILoginView extends ISportsBookLoginView, IView {}
