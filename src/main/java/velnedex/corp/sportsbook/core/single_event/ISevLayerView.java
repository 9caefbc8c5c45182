/*
 * Declares the collapsible single-event layer view, which also receives gateway updates; its
 * presenter drives collapse, expand and toggle.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.data.IGatewayUpdatesPage;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public interface ISevLayerView extends ISportsbookNavigationPage, IGatewayUpdatesPage {

    void collapse();

    void expand();

    boolean isCollapsed();

    void notifyDataSetChanged();

    void toggle();

}
