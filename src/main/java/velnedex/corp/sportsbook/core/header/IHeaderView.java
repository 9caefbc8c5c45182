/*
 * Header view contract: a filters view over tab and filter types that can also toggle its back
 * button and set a title.
 */
package velnedex.corp.sportsbook.core.header;

import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IFiltersView;

public interface IHeaderView<T extends HeaderTab, F extends HeaderFilter> extends IFiltersView<T, F> {

    void setBtnBackVisibility(boolean show);

    void setHeaderTitle(String title);
}
