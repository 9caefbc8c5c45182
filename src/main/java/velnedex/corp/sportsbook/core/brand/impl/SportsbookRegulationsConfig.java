/*
 * Default regulation config that creates a new RegulationFooterPresenter on each call, passing the
 * client context and page type through unchanged.
 */
package velnedex.corp.sportsbook.core.brand.impl;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.IRegulationsConfig;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.regulation_footer.RegulationFooterPresenter;

public class SportsbookRegulationsConfig implements IRegulationsConfig {

    @Override
    public RegulationFooterPresenter createRegulationFooterPresenter(IClientContext context, PageType pageType) {
        return new RegulationFooterPresenter(context, pageType);
    }

}
