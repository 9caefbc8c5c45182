/*
 * Builds the user menu page and moves through its levels. On bind, the view argument chooses one
 * of four sections, and each section adds its items in a fixed order; portal links appear only
 * when the portal config allows them. Clicking an item either runs it or opens its children as a
 * new level, and back returns to the parent level. The levels form a linked stack in
 * mCurrentDisplayingItems.
 */
package velnedex.corp.sportsbook.core.user_menu;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.user_menu.menu.IUserMenuComponent;
import velnedex.corp.sportsbook.core.user_menu.menu.UserMenuComponent;
import velnedex.corp.sportsbook.core.user_menu.menu.UserMenuItems;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import static velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds.*;

public class UserMenuPresenter extends BasePresenter<IUserMenuView> {

    /**
     * The level now shown. Its parent chain is the back stack, and it is null until onViewBound
     * runs, so onBackClick needs onViewBound to have run first.
     */
    private UserMenuItems mCurrentDisplayingItems;

    public UserMenuPresenter(IClientContext clientContext) {
        super(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull IUserMenuView view) {
        super.onViewBound(view);
        // Enum.valueOf throws if the argument is missing or is not a constant name. Constants with
        // no case below reach applyItems with an empty list.
        final UserMenuStringIds mainTitle = UserMenuStringIds.valueOf(view.getArgument(UserMenuStringIds.class.getName()));
        final List<IUserMenuComponent> userMenuItems = new ArrayList<>();
        switch (mainTitle) {
            case MY_ACCOUNT:
                // Each portal row is skipped when its link is unavailable. With every link
                // available, MY_ACCOUNT without document upload lists DEPOSIT, WITHDRAWAL,
                // ACCOUNT_DETAILS, CHANGE_PIN and SETTINGS.
                addPortalItemLink(userMenuItems, DEPOSIT, PortalPath.DEPOSIT_FUNDS);
                addPortalItemLink(userMenuItems, WITHDRAWAL, PortalPath.WITHDRAWAL);
                addPortalItemLink(userMenuItems, ACCOUNT_DETAILS, PortalPath.PERSONAL_DETAILS);
                if (view.getNavigation().isDocumentUploadAvailable()) {
                    userMenuItems.add(new UserMenuComponent(ACCOUNT_VERIFICATION, () -> view.getNavigation().openDocumentUpload()));
                }
                addPortalItemLink(userMenuItems, CHANGE_PIN, PortalPath.CHANGE_PIN);
                userMenuItems.add(new UserMenuComponent(SETTINGS, () -> view.getNavigation().openSettings()));
                break;
            case HISTORY:
                userMenuItems.add(new UserMenuComponent(BETTING_HISTORY, this::onBettingHistory));
                // With casino disabled and every portal link available, HISTORY shows three rows:
                // BETTING_HISTORY, TRANSACTION_HISTORY and BONUS_INFORMATION.
                if (mClientContext.getAppConfigManager().getAppConfig().features.casino.enable) {
                    userMenuItems.add(new UserMenuComponent(CASINO_HISTORY, () -> view.getNavigation().openCasinoHistory()));
                }
                addPortalItemLink(userMenuItems, TRANSACTION_HISTORY, PortalPath.TRANSACTION_HISTORY);
                addPortalItemLink(userMenuItems, BONUS_INFORMATION, PortalPath.BONUS_HISTORY);
                break;
            // HELP_AND_INFO lists FAQ and CONTACT_US first, then the same five portal links as
            // TERMS_PRIVACY, in the same order.
            case HELP_AND_INFO:
                userMenuItems.add(new UserMenuComponent(FAQ, () -> view.getNavigation().openFAQ()));
                userMenuItems.add(new UserMenuComponent(CONTACT_US, () -> view.getNavigation().openContactUsDialog()));
                addPortalItemLink(userMenuItems, TERM_CONDITIONS, PortalPath.TERMS_CONDITIONS);
                addPortalItemLink(userMenuItems, SPORTS_RULES, PortalPath.BETTING_RULES);
                addPortalItemLink(userMenuItems, PRIVACY_POLICY, PortalPath.PRIVACY_POLICY);
                addPortalItemLink(userMenuItems, COOKIE_POLICY, PortalPath.COOKIE_POLICY);
                addPortalItemLink(userMenuItems, BONUS_RULES, PortalPath.BONUS_RULES);
                break;
            case TERMS_PRIVACY:
                addPortalItemLink(userMenuItems, TERM_CONDITIONS, PortalPath.TERMS_CONDITIONS);
                addPortalItemLink(userMenuItems, SPORTS_RULES, PortalPath.BETTING_RULES);
                addPortalItemLink(userMenuItems, PRIVACY_POLICY, PortalPath.PRIVACY_POLICY);
                addPortalItemLink(userMenuItems, COOKIE_POLICY, PortalPath.COOKIE_POLICY);
                addPortalItemLink(userMenuItems, BONUS_RULES, PortalPath.BONUS_RULES);
                break;
        }

        // The root level has a null parent, which is what makes onBackClick leave the menu instead
        // of stepping up.
        view.applyItems(mCurrentDisplayingItems = new UserMenuItems(null, userMenuItems, mainTitle));
    }

    /**
     * Non-null children mark a container, which becomes the new level with the current level as
     * its parent and the item's name as its header. Any other item runs its action, and the level
     * does not change.
     */
    public void onItemClicked(IUserMenuView view, IUserMenuComponent item) {
        if (item.getChildren() != null) {
            view.applyItems(mCurrentDisplayingItems = new UserMenuItems(mCurrentDisplayingItems, item.getChildren(), item.getDisplayingName()));
        } else {
            item.execute();
        }
    }

    /**
     * Returns true when back stayed inside the menu by showing the parent level. It returns false
     * after calling openMore at the root.
     */
    public boolean onBackClick(IUserMenuView view) {
        if (mCurrentDisplayingItems.getParent() != null) {
            view.applyItems(mCurrentDisplayingItems = mCurrentDisplayingItems.getParent());
            return true;
        } else {
            view.getNavigation().openMore(true);
        }
        return false;
    }

    private void addPortalItemLink(List<IUserMenuComponent> list, UserMenuStringIds stringId, PortalPath url) {
        // The link is checked once, when the list is built, so a later config change does not add
        // or remove rows already shown.
        if(CoreConfig.getInstance().getConfig().getPortalConfig().isPortalLinkAvailable(url)) {
            // The click reaches the view through runViewAction, while the other rows call the view
            // captured in onViewBound.
            list.add(new UserMenuComponent(stringId, () -> runViewAction(view -> view.getNavigation().openPortal(url))));
        }
    }

    /**
     * A null argument is ignored, so the stored section key stays unchanged.
     */
    public void onNewArguments(IUserMenuView view, String argument) {
        if (argument != null) {
            view.setArgument(UserMenuStringIds.class.getName(), argument);
        }
    }

    /**
     * Uses getFullNavigation rather than getNavigation, and opens the dashboard when My Bets is
     * disabled.
     */
    private void onBettingHistory() {
        runViewAction(view -> {
            Navigation navigation = view.getFullNavigation();
            if (navigation.isMyBetsEnabled()) {
                navigation.openMyBets();
            } else {
                navigation.openDashboard();
            }
        });
    }
}
