/*
 * Handles the bottom menu. Each tab click runs a view-locked navigation action under its own key
 * with ACTION_PRIORITY_NAVIGATION. The presenter tracks the highlighted tab, limited to the page
 * types given to the constructor. It listens for favourites, registered on bind and removed on
 * unbind, and reacts only to an event added from MEV by shaking My Bets. On bind and on every
 * attached page, a page flagged with highlight_bottom gets its tab highlighted.
 */
package velnedex.corp.sportsbook.core.float_menu;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.InAppLocation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.List;

import javax.annotation.Nonnull;
import velnedex.corp.sportsbook.core.ISportsbookView;

public class BottomMenuPresenter extends BasePresenter<BottomMenuView> implements IFavourites.Listener, ISportsbookNavigation.Listener{

    /**
     * Page argument key: a page with it set to true has its type highlighted, then the key is
     * removed so a later bind or attach does not highlight it again.
     */
    public static final String HIGHLIGHT_BOTTOM = "highlight_bottom";

    /**
     * Starts at LOBBY and changes only through onItemHighlighted; onMyBetsClick restores this item
     * when access is refused.
     */
    private PageType currentlyHighlightedItem = PageType.LOBBY;
    private List<PageType> bottomMenuPages;

    public BottomMenuPresenter(IClientContext clientContext, List<PageType> bottomMenuPages) {
        super(clientContext);
        this.bottomMenuPages = bottomMenuPages;
    }

    @Override
    protected void onViewBound(@Nonnull BottomMenuView bottomMenuView) {
        super.onViewBound(bottomMenuView);
        mClientContext.getUserDataManager().addFavoritesListener(this);
        ISportsbookNavigationPage currentMainPage = bottomMenuView.getNavigation().getCurrentMainPage();
        if(currentMainPage != null){
            checkBottomItemToHighlight(currentMainPage);
        }
    }

    @Override
    protected void onViewUnbound() {
        super.onViewUnbound();
        mClientContext.getUserDataManager().removeFavoritesListener(this);
    }

    public void onLobbyClick(){
        // The lobby, A-Z and more tabs navigate through getNavigation, while My Bets and in-play
        // use getFullNavigation.
        runViewLockedAction("openLobby", ISportsbookView.ACTION_PRIORITY_NAVIGATION , BottomMenuView -> BottomMenuView.getNavigation().openLobby());
    }

    public void onAZClick(){
        runViewLockedAction("openAZ", ISportsbookView.ACTION_PRIORITY_NAVIGATION , BottomMenuView -> BottomMenuView.getNavigation().openAZSports(false));
    }

    public void onMyBetsClick(){
        runViewLockedAction("openMyBets", ISportsbookView.ACTION_PRIORITY_NAVIGATION , BottomMenuView -> {
            // A user who is not even partially authorized has the My Bets tab deselected and the
            // previous highlight restored, but the navigation below still runs.
            if(!mClientContext.getAuthorization().isAuthorizedPartially()){
                BottomMenuView.deselectItem(PageType.MY_BETS);
                BottomMenuView.highlightItem(currentlyHighlightedItem);
            }
            Navigation navigation = BottomMenuView.getFullNavigation();
            // The tab opens My Bets when that feature is enabled, and the dashboard otherwise.
            if(navigation.isMyBetsEnabled()) {
                navigation.openMyBets();
            }else{
                navigation.openDashboard();
            }
        });
    }

    public void onAvatarClick() {
        runViewLockedAction("openMore", ISportsbookView.ACTION_PRIORITY_NAVIGATION , BottomMenuView -> BottomMenuView.getNavigation().openMore(false));
    }

    public void onInPlayClick(){
        runViewLockedAction("openInPlay", ISportsbookView.ACTION_PRIORITY_NAVIGATION , view -> view.getFullNavigation().openInPlaySports(PageType.IN_PLAY, false));
    }

    /**
     * Types outside bottomMenuPages are ignored, so the tracked item is always LOBBY or one of
     * those pages.
     */
    public void onItemHighlighted(PageType item) {
        if (bottomMenuPages.contains(item))
            currentlyHighlightedItem = item;
    }

    public PageType getCurrentlyHighlightedItem() {
        return currentlyHighlightedItem;
    }

    @Override
    public void onFavouriteCategoriesChanged() {

    }

    @Override
    public void onFavouriteCategoriesOrderChanged() {

    }

    @Override
    public void onFavouriteCouponsChanged() {

    }

    @Override
    public void onFavouriteCouponsOrderChanged() {

    }

    @Override
    public void onFavouriteEventAdded(InAppLocation location) {
        // Only an event added from the MEV location shakes the My Bets item; all other locations
        // are ignored.
        if(location == InAppLocation.MEV){
            runViewUIAction(view -> view.shakeItem(PageType.MY_BETS));
        }
    }

    @Override
    public void onFavouriteEventsChanged() {

    }

    @Override
    public void onFavouriteMarketsChanged() {

    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        checkBottomItemToHighlight(page);
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {

    }

    private void checkBottomItemToHighlight(ISportsbookNavigationPage page) {
        // A missing argument counts as false, so unflagged pages leave the highlight unchanged.
        if(page.getBoolArgument(HIGHLIGHT_BOTTOM, false)){
            page.removeArgument(HIGHLIGHT_BOTTOM);
            runViewAction(view -> view.highlightItem(page.getType()));
        }
    }
}
