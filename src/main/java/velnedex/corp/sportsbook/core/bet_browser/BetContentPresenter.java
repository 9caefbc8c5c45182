/*
 * Base presenter for bet content pages with a pin mode, in which the user pins, unpins and
 * reorders favourite categories and coupons. Binding registers the login, favourites and settings
 * listeners and binds the event callbacks handler and the maintenance presenter; unbinding
 * reverses each step and then commits. Every favourites-change callback marks pin changes as
 * pending. Leaving pin mode or unbinding commits the favourites only when changes are pending and
 * the user is at least partially authorised. Logout, session expiry and view closing force the
 * default mode. Most hooks are empty for subclasses to fill.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.FiltersPresenter;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel.PageDescription;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.data.GatewayMaintenancePresenter;
import velnedex.corp.sportsbook.core.data.user.IFavourites;
import velnedex.corp.sportsbook.core.data.user.ISettings;
import velnedex.corp.sportsbook.core.data.user.InAppLocation;
import velnedex.corp.sportsbook.core.data.user.UserDataManager;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.web.PortalPath;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class BetContentPresenter<V extends IBetContentView<T, F>, T extends HeaderTab, F extends HeaderFilter>
        extends FiltersPresenter<V, T, F> implements IFavourites.Listener, UserDataManager.SettingsListener {

    /**
     * DEFAULT is normal browsing; PIN is favourites editing.
     */
    public enum Mode {
        DEFAULT, PIN,
    }

    public interface OntSelectedOutrightChangedListener {
        void onSelectedOutrightChanged(@Nonnull String priceId, @Nonnull Event event);
    }

    /**
     * Registered only while a view is bound; logout or session expiry leaves pin mode on the UI
     * thread without animation.
     */
    private Authorization.Listener mLoginListener = new Authorization.SimpleListener() {
        @Override
        public void onLogout() {
            super.onLogout();
            runViewUIAction(BetContentPresenter.this::switchToDefaultMode);
        }

        @Override
        public void onSessionExpired() {
            super.onSessionExpired();
            runViewUIAction(BetContentPresenter.this::switchToDefaultMode);
        }
    };

    protected Mode mMode = Mode.DEFAULT;
    /**
     * Set by every favourites-change callback, reset on entering pin mode and after every commit
     * attempt.
     */
    private boolean mPinChangesTriggered;
    @Nonnull
    private final IFavourites mFavourites;
    @Nonnull
    protected final EventItemCallbacksHandler mEventCallbacksHandler;
    protected GatewayMaintenancePresenter mGatewayMaintenancePresenter;

    public BetContentPresenter(IClientContext clientContext, PageDescription description) {
        super(clientContext);
        mFavourites = mClientContext.getUserDataManager().getFavourites();
        // The handler starts from the description's selected outrights and forwards expand or
        // collapse to switchExpandedState.
        mEventCallbacksHandler = new EventItemCallbacksHandler(mClientContext, description.getSelectedOutrights()) {
            @Override
            public void switchExpandedState(int position, Event event) {
                super.switchExpandedState(position, event);
                BetContentPresenter.this.switchExpandedState(event);
            }
        };
        mGatewayMaintenancePresenter = new GatewayMaintenancePresenter(clientContext);
    }

    @Override
    protected void onViewBound(@Nonnull V view) {
        super.onViewBound(view);
        mEventCallbacksHandler.bindView(view);
        mGatewayMaintenancePresenter.bindView(view);
        mClientContext.getAuthorization().addListener(mLoginListener);
        mClientContext.getUserDataManager().addFavoritesListener(this);
        mClientContext.getUserDataManager().addSettingsListener(this);
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        mEventCallbacksHandler.unbindView();
        mGatewayMaintenancePresenter.unbindView();
        mClientContext.getAuthorization().removeListener(mLoginListener);
        mClientContext.getUserDataManager().removeFavoritesListener(this);
        mClientContext.getUserDataManager().removeSettingsListener(this);
        // Runs after the listeners are removed, so pin changes still pending when the view goes
        // away are saved.
        commitUserSettings();
    }

    @Override
    public void onViewClosing() {
        super.onViewClosing();
        // Closing leaves pin mode without animation, which also commits the changes.
        runViewAction(this::switchToDefaultMode);
    }

    @Override
    public void onFilterClick(@Nonnull V view, F item) {
    }

    @Override
    public void createTabs(@Nonnull V view) {
    }

    @Override
    public void createFilters(@Nonnull V view) {
    }

    public void onShortEventClicked(Event event) {
    }

    public void onPinButtonPressed() {
        // Scrolling is stopped before the mode toggles. Entering pin mode clears the pending flag,
        // so a commit needs a change made after that.
        runViewAction(view -> {
            view.stopScroll();
            if (mMode == Mode.PIN) {
                finishPinMode(view, true);
            } else {
                mPinChangesTriggered = false;
                setMode(Mode.PIN);
                view.changePinnedMode(true, true);
            }
        });
    }

    public boolean isFavouriteCategory(@Nonnull Category category) {
        return mFavourites.isFavouriteCategory(category.getId());
    }

    public boolean isFavouriteCoupon(Coupon coupon) {
        return mFavourites.isFavouriteCoupon(coupon.getId());
    }

    public void onCategoryPinned(Category category) {
        mFavourites.addFavouriteCategory(category.getId());
    }

    public void onCouponPinned(Coupon coupon) {
        mFavourites.addFavouriteCoupon(coupon.getId());
    }

    public void onCategoryUnpinned(Category category) {
        mFavourites.removeFavouriteCategory(category.getId());

    }

    public void onCouponUnpinned(Coupon coupon) {
        mFavourites.removeFavouriteCoupon(coupon.getId());
    }

    public abstract PageDescription getCurrentPageDescription();

    public boolean isPinnedMode() {
        return mMode == Mode.PIN;
    }

    public void swapCategories(Category category, Category item) {
        mFavourites.swapFavouriteCategories(category.getId(), item.getId());
    }

    public void swapCoupons(Coupon category, Coupon item) {
        mFavourites.swapFavouriteCoupons(category.getId(), item.getId());
    }

    public void onFavouriteCategoriesChanged() {
        mPinChangesTriggered = true;
    }

    public void onFavouriteCategoriesOrderChanged() {
        mPinChangesTriggered = true;
    }

    public void onFavouriteCouponsOrderChanged() {
        mPinChangesTriggered = true;
    }

    public void onFavouriteCouponsChanged() {
        mPinChangesTriggered = true;
    }

    /**
     * Does nothing unless the presenter is in pin mode.
     */
    protected void switchToDefaultMode(IBetContentView view) {
        if (mMode == Mode.PIN) {
            finishPinMode(view, false);
        }
    }

    /**
     * The mode is reset, then the view is switched, then the changes are committed.
     */
    protected void finishPinMode(IBetContentView view, boolean animate) {
        setMode(Mode.DEFAULT);
        view.changePinnedMode(false, animate);
        commitUserSettings();
    }

    public void switchExpandedState(Event event) {
        //Default implementation does nothing
    }

    protected void setMode(@Nonnull Mode mode) {
        this.mMode = mode;
    }

    /**
     * The flag is cleared even when no commit happens, for example for an unauthorised user, so
     * those changes are not retried later.
     */
    private void commitUserSettings() {
        if (mPinChangesTriggered && mClientContext.getAuthorization().isAuthorizedPartially()) {
            mClientContext.getUserDataManager().commitFavourites(null);
        }
        mPinChangesTriggered = false;
    }

    public EventItemCallbacksHandler getEventCallbacksHandler() {
        return mEventCallbacksHandler;
    }

    public void onLiveRegulatoryLinkClicked() {
        runViewAction(view -> view.getNavigation().openPortal(PortalPath.BETTING_RULES));
    }

    public void onFavouriteEventAdded(InAppLocation inAppLocation) {
    }

    public void onFavouriteEventsChanged() {
    }

    public void onFavouriteMarketsChanged() {
    }

    public void onFavouritesUpdated(ISettings settings) {
    }

    public void onSettingsUpdated(@Nullable ISettings oldSettings, ISettings newSettings) {
    }

    protected T getDefaultTab() {
        return null;
    }

    public void setCurrentPageDescription(PageDescription description) {
    }

    public void trackOnTimeFilterClick(TimeFilter timeFilter) {
    }
}
