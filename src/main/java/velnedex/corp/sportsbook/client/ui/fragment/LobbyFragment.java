/*
 * Hosts the lobby's tabbed pages in one content container: a native sports list, plus web pages
 * for casino, live casino and promotions. The sports page is built in onCreateView. Each web page
 * is built the first time openTab reaches its tab and is kept in mPages, keyed by tab. Only
 * mCurrentPage is bound to its presenter, while resume and pause reach every created page.
 * Layouts, the sports page and the regulation footer are reused from a view cache and from the
 * navigation object, so each builder first looks for an existing view before inflating.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.behavior.scrolling.RVVerticalScrollingBehavior;
import velnedex.corp.sportsbook.client.ui.view.RecyclerViewWithCustomBehavior;
import velnedex.corp.sportsbook.client.ui.view.RegulationFooterView;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.lobby.ILobbyInternalView;
import velnedex.corp.sportsbook.core.lobby.ILobbyView;
import velnedex.corp.sportsbook.core.lobby.LobbyPresenter;
import velnedex.corp.sportsbook.core.lobby.LobbyTabs;
import velnedex.corp.sportsbook.core.lobby.sports.ILobbySportsView;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public class LobbyFragment extends TabsFragment<LobbyPresenter, ILobbyView, LobbyTabs> implements ILobbyView {

    /**
     * Pages created so far; onCreateView adds the sports entry and openTab adds web entries, so a
     * missing key means that tab has not been opened yet.
     */
    private Map<LobbyTabs, ILobbyInternalView> mPages = new HashMap<>();
    /**
     * Page currently shown and bound; null when openTab could not create the requested page.
     */
    private ILobbyInternalView mCurrentPage;
    private RecyclerViewWithCustomBehavior mSportsRecycler;
    private View mSportsView;
    private View mHeaderButtons;
    private RegulationFooterView mRegulationView;
    private View mProgress;

    @Override
    protected LobbyPresenter createPresenter(IClientContext client) {
        return new LobbyPresenter(client);
    }

    @Override
    protected ILobbyView getIView() {
        return this;
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a root cached under the class name, so the lookups below may find views added
        // during an earlier creation.
        ViewGroup ret = (ViewGroup) getCachedView(getClass().getName());
        if (ret == null) {
            ret = (ViewGroup) inflater.inflate(R.layout.fragment_common_lobby, container, false);
        }

        ViewGroup tabContainer = (ViewGroup) ret.findViewById(R.id.tab_container);
        // Checking for the account menu id keeps a reused root from getting a second menu.
        if (tabContainer.findViewById(R.id.account_menu_id) == null) {
            View amv = Brand.getUiFactory().getAccountMenu(getContext());
            if (amv != null) {
                tabContainer.addView(amv);
            }
        }

        ViewGroup contentContainer = (ViewGroup) ret.findViewById(R.id.content_container);
        // FOCUS_BEFORE_DESCENDANTS gives the container the first chance at focus, ahead of its
        // page views.
        contentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        //Create sports page
        mPages.put(LobbyTabs.SPORTS, createLobbySportsPage(ret, contentContainer));
        // Sports is always the initial current page, whatever tab onViewCreated selects
        // afterwards.
        mCurrentPage = mPages.get(LobbyTabs.SPORTS);
        //Add header buttons
        createAuthorizationButtons(ret);

        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Page views are destroyed first, then every page is hidden; the map is not cleared, so
        // the same web page objects stay available after a later onCreateView.
        for (ILobbyInternalView page : mPages.values()) {
            page.onDestroyView();
        }
        for (Map.Entry<LobbyTabs, ILobbyInternalView> pageEntry : mPages.entrySet()) {
            pageEntry.getValue().setVisibility(false);
        }
    }

    private void createAuthorizationButtons(View root) {
        mHeaderButtons = root.findViewById(R.id.login_register_buttons);
        // The buttons are inflated into the app bar only when the root lacks them; click listeners
        // are reattached every time so they point at this fragment instance.
        if (mHeaderButtons == null) {
            ViewGroup container = root.findViewById(R.id.app_bar_container);
            mHeaderButtons = LayoutInflater.from(root.getContext()).inflate(R.layout.view_login_register_button, container, false);
            container.addView(mHeaderButtons);
        }
        mHeaderButtons.findViewById(R.id.button_login).setOnClickListener(this);
        mHeaderButtons.findViewById(R.id.button_register).setOnClickListener(this);
    }

    private ILobbySportsView createLobbySportsPage(View root, ViewGroup contentContainer) {
        mSportsView = root.findViewById(R.id.lobby_sports_layout);
        if (mSportsView == null) {
            mSportsView = LayoutInflater.from(root.getContext()).inflate(R.layout.layout_lobby_sports, contentContainer, false);
            contentContainer.addView(mSportsView);
        }
        mSportsRecycler = (RecyclerViewWithCustomBehavior) mSportsView.findViewById(R.id.lobby_sports_recycler);

        // A sports page stored in the navigation is reused across fragment recreation and pointed
        // at this fragment; the cast assumes the stored page is a LobbySportsPage.
        ILobbySportsView page = getNavigation().getLobbySportsView();
        if (page == null) {
            page = new LobbySportsPage(this, mSportsView);
        } else {
            ((LobbySportsPage) page).setLobbyFragment(this);
        }

        // The footer is cached under its class simple name and inflated with no parent, so one
        // instance is kept across creations; it is not added to the layout here.
        mRegulationView = (RegulationFooterView) getCachedView(RegulationFooterView.class.getSimpleName());
        if (mRegulationView == null) {
            mRegulationView = (RegulationFooterView) LayoutInflater.from(root.getContext()).inflate(R.layout.regulation_footer_view, null, false);
            putCachedView(RegulationFooterView.class.getSimpleName(), mRegulationView);
        }
        // Storing the page lets the next call to this method find it at the navigation lookup
        // above.
        getNavigation().setLobbySportsView(page);
        page.setVisibility(true);
        return page;
    }

    private ILobbyInternalView createWebPage(LobbyTabs tabType, View root, ViewGroup contentContainer) {
        int id = getPageId(tabType);

        // Each web tab has its own container id; a reused root may already hold that container,
        // otherwise a fresh one is inflated and given the id so later lookups find it.
        ViewGroup pageContainer = (ViewGroup) root.findViewById(id);
        if (pageContainer == null) {
            pageContainer = (ViewGroup) LayoutInflater.from(root.getContext()).inflate(R.layout.layout_lobby_web_page, contentContainer, false);
            pageContainer.setId(id);
            contentContainer.addView(pageContainer);
        }

        return instantiateWebPage(tabType, pageContainer);
    }

    private int getPageId(LobbyTabs tabType) {
        switch (tabType) {
            case CASINO:
                return R.id.lobby_page_casino;
            case LIVE_CASINO:
                return R.id.lobby_page_live_casino;
            case PROMOTIONS:
                return R.id.lobby_page_promotions;
        }
        // Any other tab, such as SPORTS, maps to the sports layout id.
        return R.id.lobby_sports_layout;
    }

    private ILobbyInternalView instantiateWebPage(LobbyTabs tabType, ViewGroup pageContainer) {
        ILobbyInternalView result;
        switch (tabType) {
            case CASINO:
                result = new LobbyCasinoPage(this, pageContainer);
                break;
            case LIVE_CASINO:
                result = new LobbyLiveCasinoPage(this, pageContainer);
                break;
            case PROMOTIONS:
                //no break
            default:
                // PROMOTIONS and any unlisted tab get the brand-specific promotions page from the
                // UI factory.
                result = Brand.getUiFactory().createPromotionsPage(this, pageContainer);
                break;
        }
        // New pages start hidden; openTab shows one after binding it.
        result.setVisibility(false);
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scrolling behaviour is installed on resume and removed again in onPause.
        mSportsRecycler.setBehavior(new RVVerticalScrollingBehavior());
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("reset_all_scroll_positions")) {
            // The reset flag is consumed only when sports is current; otherwise it stays in the
            // arguments and is checked again on the next resume.
            if (mCurrentPage != null && mCurrentPage.getTabType() == LobbyTabs.SPORTS) {
                ((ILobbySportsView) mCurrentPage).resetAllScrollPositions();
                arguments.remove("reset_all_scroll_positions");
            }
        }
        mRegulationView.onResume();
        // Every created page is resumed, not only the current one.
        for (ILobbyInternalView page : mPages.values()) {
            page.onActivityResume();
        }
    }

    @Override
    public void onPause() {
        mSportsRecycler.setBehavior(null);
        mRegulationView.onPause();
        for (ILobbyInternalView page : mPages.values()) {
            page.onActivityPause();
        }
        // super.onPause runs last, after the footer and all pages are paused.
        super.onPause();
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = view.findViewById(R.id.fragment_progress);
        // Raises the fragment progress view above the content so it draws on top of the pages.
        mProgress.bringToFront();
        // The tab is stored as a LobbyTabs ordinal; if arguments exist without the key, getInt
        // yields 0 and the first declared tab is selected, while null arguments give -1 and skip
        // selection.
        int requiredTab = getArguments() == null ? -1 : getArguments().getInt("required_tab");
        if (requiredTab != -1) {
            selectTab(LobbyTabs.values()[requiredTab]);
        }
    }

    @Override
    public void onViewClick(View v) {
        super.onViewClick(v);
        // Login and register clicks go to the presenter and are tracked against the lobby page
        // type.
        if (v.getId() == R.id.button_login) {
            mPresenter.onLoginButtonClicked();
            UITrackDispatcher.IMPL.onLoginButtonClick(PageType.LOBBY);
        } else if (v.getId() == R.id.button_register) {
            mPresenter.onRegistrationButtonClicked();
            UITrackDispatcher.IMPL.onRegistrationButtonClick(PageType.LOBBY);
        }
    }

    @Override
    void onBindPresenter() {
        super.onBindPresenter();
        // Only the current page is bound along with the fragment's presenter; other created pages
        // stay unbound.
        if (mCurrentPage != null) {
            mCurrentPage.onBindPresenter();
        }
    }

    @Override
    void unbindPresenter() {
        super.unbindPresenter();
        if (mCurrentPage != null) {
            mCurrentPage.onUnbindPresenter();
        }
    }

    @Override
    public void onNewArguments(Bundle extra_args) {
        super.onNewArguments(extra_args);
        final int requiredTab = extra_args == null ? -1 : extra_args.getInt("required_tab");
        // Null arguments mean sports; for example, a bundle whose required_tab holds the CASINO
        // ordinal opens the casino tab.
        LobbyTabs tabToOpen = requiredTab == -1 ? LobbyTabs.SPORTS : LobbyTabs.values()[requiredTab];
        // Requesting sports while sports is shown only resets its scroll positions instead of
        // selecting the tab again.
        if (mCurrentPage != null && mCurrentPage.getTabType() == LobbyTabs.SPORTS && tabToOpen == LobbyTabs.SPORTS) {
            ((ILobbySportsView) mCurrentPage).resetAllScrollPositions();
        } else {
            selectTab(tabToOpen);
        }
        // A non-empty promotionID for the promotions tab is passed on under the key "promo", but
        // only if that page already exists in mPages.
        if (extra_args != null && tabToOpen == LobbyTabs.PROMOTIONS && extra_args.containsKey("promotionID") &&
            !Strings.isNullOrEmpty(extra_args.getString("promotionID"))) {
            ILobbyInternalView page = mPages.get(tabToOpen);
            Map<String, String> args = new HashMap<>();
            args.put("promo", extra_args.getString("promotionID"));
            if (page != null) {
                page.onNewArguments(args);
            }
        }
    }

    @Override
    public void openTab(LobbyTabs tabType, boolean trackClick) {
        // Reopening the tab already shown does nothing, not even tracking.
        if (mCurrentPage != null && mCurrentPage.getTabType() == tabType) {
            return;
        }
        if (trackClick) {
            UITrackDispatcher.IMPL.onLobbyTabClick(tabType);
        }
        // The old page is unbound and hidden first, so only one page is bound and visible at a
        // time.
        if (mCurrentPage != null) {
            mCurrentPage.onUnbindPresenter();
            mCurrentPage.setVisibility(false);
        }
        mCurrentPage = mPages.get(tabType);
        // Missing pages are built only for the three web tabs and only while the fragment has a
        // view; otherwise mCurrentPage stays null and nothing is shown.
        if (mCurrentPage == null) {
            View ret = getView();
            if (ret != null) {
                ViewGroup contentContainer = (ViewGroup) getView().findViewById(R.id.content_container);
                switch (tabType) {
                    case CASINO:
                        //no break
                    case LIVE_CASINO:
                        //no break
                    case PROMOTIONS:
                        mPages.put(tabType, createWebPage(tabType, ret, contentContainer));
                        break;
                    default:
                        break;
                }
            }
            mCurrentPage = mPages.get(tabType);
        }

        if (mCurrentPage != null) {
            // Every switch to sports resets its scroll positions.
            if (mCurrentPage.getTabType() == LobbyTabs.SPORTS) {
                ((ILobbySportsView) mCurrentPage).resetAllScrollPositions();
            }
            // The page is bound before it is made visible.
            mCurrentPage.onBindPresenter();
            mCurrentPage.setVisibility(true);
        }
    }

    @Override
    public void forceUpdateCurrentPage() {
        if (mCurrentPage != null) {
            mCurrentPage.forceUpdate();
        }
    }

    @Override
    public void setHeaderButtonsVisibility(boolean isVisible) {
        // mHeaderButtons is assigned in onCreateView, so this must not run before the view exists.
        mHeaderButtons.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    Spannable getTabName(LobbyTabs tab, boolean is_selected) {
        // Lobby-type tabs use their product name strings; other tabs, and lobby tabs outside these
        // four, use the superclass label.
        if (tab.getType() == HeaderTab.Type.LOBBY) {
            switch (tab) {
                case SPORTS:
                    return new SpannableString(getString(R.string.product_sports));
                case CASINO:
                    return new SpannableString(getString(R.string.product_casino));
                case LIVE_CASINO:
                    return new SpannableString(getString(R.string.product_live_casino));
                case PROMOTIONS:
                    return new SpannableString(getString(R.string.product_promotions));
            }
        }
        return super.getTabName(tab, is_selected);
    }

    @Override
    public PageType getType() {
        return PageType.LOBBY;
    }

    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onActivityBackPressed() {
        // Back from any tab other than sports returns to sports and consumes the event; on sports
        // it returns false so the caller handles back.
        if (mPresenter.getCurrentTab() != LobbyTabs.SPORTS) {
            selectTab(LobbyTabs.SPORTS);
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a change to portrait refreshes the sports list adapter.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mSportsRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean exit() {
        return true;
    }

}
