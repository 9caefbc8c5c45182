/*
 * View contract for the environments screen: the presenter clears it, adds one page per name and
 * JSON settings, selects a position, notifies a data change, and can request an app restart.
 */
package velnedex.corp.sportsbook.core.environments;

import com.google.gson.JsonObject;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

public interface IEnvironmentsView extends ISportsbookNavigationPage{
    void restartApp();
    void clear();
    void addPage(String name, JsonObject json);
    void selectCurrentPage(int position);
    void notifyDataSetChanged();
}
