/*
 * Display contract for the More page that MorePresenter drives: it receives balance, login state,
 * header text, quick-link items and teaser refreshes. The navigation calls the presenter makes on
 * it come through NavigationPage.
 */
package velnedex.corp.sportsbook.core.more;

import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.navigation.NavigationPage;
import velnedex.corp.sportsbook.core.user_menu.menu.UserMenuComponent;

import java.util.List;

import javax.annotation.Nonnull;

public interface IMoreView extends NavigationPage {
    void updateBalance(String balance, boolean topUpEnabled);

    void updateLoginButtons(boolean show);

    void updateTeasersView();

    void updateHeader(String title);

    void updateQuickLinks(@Nonnull List<UserMenuComponent> items, IResourcesProvider resourcesProvider);

    void scrollToTop();

    void updateLoginState(boolean setLogged, boolean isFirstTimeLogged);

    void updateFreeBet(String userFreeBet);

    void showContactUsMenu();
}
