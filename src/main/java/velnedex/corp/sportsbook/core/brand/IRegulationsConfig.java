/*
 * Lets a brand supply the presenter for the regulation footer, given the client context and the
 * type of page showing it.
 */
package velnedex.corp.sportsbook.core.brand;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.regulation_footer.RegulationFooterPresenter;

public interface IRegulationsConfig {

    RegulationFooterPresenter createRegulationFooterPresenter(IClientContext clientContext, PageType pageType);
}
