/*
 * Builds the page of type MORE. Signed-out users see login and register buttons. Signed-in users
 * see the header, balance, free bet, deposit and account, history and logout links. The page also
 * holds a grid of quick links, a promotional teaser pager and a regulation footer. The fragment is
 * the view of a MorePresenter, which pushes state through the IMoreView update methods. Clicks go
 * back through onViewClick and the quick-link and teaser callbacks, which forward them to the
 * presenter, the navigation or the UI trackers. The root view is cached by class name in
 * onDestroyView and may be reused in onCreateView. onResume registers the footer callback, scroll
 * behaviour and navigation listener, and onPause removes them.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ResourceIdHolder;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.LockExecutor;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.behavior.scrolling.SVVerticalScrollingBehavior;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemQuickLink;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemTeaserPromotional;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.RegulationFooterView;
import velnedex.corp.sportsbook.client.ui.view.ScrollViewWithCustomBehavior;
import velnedex.corp.sportsbook.client.ui.view.TeaserViewPager;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;
import velnedex.corp.sportsbook.core.more.IMoreView;
import velnedex.corp.sportsbook.core.more.MorePresenter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.regulation_footer.IRegulationFooterListener;
import velnedex.corp.sportsbook.core.user_menu.UserMenuStringIds;
import velnedex.corp.sportsbook.core.user_menu.menu.UserMenuComponent;
import velnedex.corp.sportsbook.core.web.PortalPath;

import java.util.List;

import javax.annotation.Nonnull;

public class MoreFragment extends AbstractFragment<MorePresenter, IMoreView> implements IMoreView, ISportsbookNavigation.Listener, TeaserViewPager.Listener, IRegulationFooterListener, RecyclerItemQuickLink.Listener<MoreFragment.QuickLinkWrapper> {
    public static final String REPLACE_TARGET_TIME = "{time}";
    /**
     * Id of the teaser recycler item built in updateTeasersView.
     */
    public static final String RECYCLER_MORE_PROMOTIONAL_ID = "promotional_more";
    /**
     * Argument key: when true, onViewCreated keeps the current scroll position instead of jumping
     * to the top.
     */
    public static final String OPENING_FLAG_BELOW = "opening_flag_below";
    private View mAuthorizedHeader;
    private View mBalanceContainer;
    private View mLoadingView;
    private TextView mBalance;
    private TextView mBalanceLabel;
    private TextView mHeaderTitle;
    private View mFooterHelp;
    private View mFooterResponsibly;
    private View mFooterMyAccount;
    private View mFooterHistory;
    private View mFooterLogout;
    private View mPromotionsSeeAllContainer;
    private View mBtnDeposit;
    private View mLoginButtons;
    private View mBtnLogin;
    private View mBtnRegister;
    private LinearLayout mMoreFreebetContainer;
    private BaseTextView mMoreFreebetValue;
    /**
     * Cleared and refilled on every updateQuickLinks call.
     */
    private GridLayout mQuickLinksView;
    private View mTeaserHeaderContainer;
    /**
     * Spacer that is visible only while the single-event navigation layer holds a page.
     */
    private View mSEVSpace;
    private ScrollViewWithCustomBehavior mScrollContainer;

    /**
     * The pager, its holder and the recycler item are kept across teaser updates: the item is
     * created once and afterwards only gets new data.
     */
    private TeaserViewPager mTeasersPager;
    private RecyclerItemTeaserPromotional.Holder mTeasersHolder;
    private RecyclerItemTeaserPromotional mTeasersRecyclerItem;
    private RegulationFooterView mRegulationFooterView;

    @Override
    protected MorePresenter createPresenter(IClientContext context) {
        return new MorePresenter(context);
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view that onDestroyView cached under this class name when there is one, and
        // inflates only otherwise; attachToRoot is false because the returned view is added by the
        // fragment machinery.
        View view = getCachedView(getClass().getName());
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_more, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UITrackDispatcher.IMPL.onFragmentViewCreated(this, view, savedInstanceState);
        mScrollContainer = view.findViewById(R.id.scrolled_container);
        Bundle arguments = getArguments();
        // The scroll is reset to the top unless OPENING_FLAG_BELOW is true, since a reused cached
        // view would otherwise keep its old offset.
        if(arguments != null && arguments.getBoolean(OPENING_FLAG_BELOW, false)) {
            // We are doing nothing
        } else {
            mScrollContainer.scrollTo(0, 0);
        }
        mAuthorizedHeader = view.findViewById(R.id.more_section_header);
        mBalanceContainer = view.findViewById(R.id.more_section_balance);
        mHeaderTitle = view.findViewById(R.id.more_header_username);
        mLoginButtons = view.findViewById(R.id.login_register_buttons);
        mBtnLogin = view.findViewById(R.id.button_login);
        // The fragment listens to these views itself; onViewClick picks the action by view id.
        mBtnLogin.setOnClickListener(this);
        mBtnRegister = view.findViewById(R.id.button_register);
        mBtnRegister.setOnClickListener(this);
        mTeasersPager = view.findViewById(R.id.sports_promotional_pager);
        // The holder wraps the pager so the teaser recycler item can bind into it without a
        // RecyclerView.
        mTeasersHolder = new RecyclerItemTeaserPromotional.Holder(mTeasersPager, RecyclerItemType.TEASERS);
        mTeaserHeaderContainer = view.findViewById(R.id.more_section_promotions);
        mPromotionsSeeAllContainer = view.findViewById(R.id.more_promotions_see_all);
        mPromotionsSeeAllContainer.setOnClickListener(this);
        mMoreFreebetContainer = view.findViewById(R.id.more_freebet_container);
        mMoreFreebetValue = view.findViewById(R.id.more_freebet_value);
        mLoadingView = view.findViewById(R.id.more_balance_loading);
        mBalance = view.findViewById(R.id.more_balance_value);
        mBalanceLabel = view.findViewById(R.id.more_balance_label);
        mBtnDeposit = view.findViewById(R.id.more_button_deposit);
        mBtnDeposit.setOnClickListener(this);
        mFooterMyAccount = view.findViewById(R.id.more_my_account);
        mFooterMyAccount.setOnClickListener(this);
        mFooterHistory = view.findViewById(R.id.more_footer_history);
        mFooterHistory.setOnClickListener(this);
        mFooterLogout = view.findViewById(R.id.more_footer_logout);
        mFooterLogout.setOnClickListener(this);
        mSEVSpace = view.findViewById(R.id.more_sev_space);

        // Defaults until the presenter calls updateLoginButtons and updateLoginState. The free-bet
        // row starts hidden; updateFreeBet shows it when there is a value.
        mLoginButtons.setVisibility(View.VISIBLE);
        setTeaserSectionVisibility(View.VISIBLE);
        mMoreFreebetContainer.setVisibility(View.GONE);

        // Both must run here, before onResume, which uses mRegulationFooterView.
        initFooter(view);
        initQuickLinks(view);
        // Runs after the pager and holder are set, since it binds into them, and may hide again
        // the teaser section made visible above.
        updateTeasersView();
    }

    @Override
    protected void onBecomeActive() {
        super.onBecomeActive();
        UITrackDispatcher.IMPL.onFragmentBecomeActive(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each registration here is undone in onPause, so the footer callback, scroll behaviour
        // and navigation listener exist only while resumed.
        mRegulationFooterView.onResume();
        mRegulationFooterView.setCallback(this);
        // Resyncs the spacer on resume, because the listener is removed while paused and misses
        // attach and detach events.
        mSEVSpace.setVisibility(getFullNavigation().isLayerEmpty(PageType.Layer.SINGLE_EVENT) ? View.GONE : View.VISIBLE);
        mScrollContainer.setBehavior(new SVVerticalScrollingBehavior());
        getFullNavigation().addNavigationListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mRegulationFooterView.onPause();
        mRegulationFooterView.setCallback(null);
        mScrollContainer.setBehavior(null);
        getFullNavigation().removeNavigationListener(this);
    }

    private void initQuickLinks(final View view) {
        mQuickLinksView = view.findViewById(R.id.more_quick_links_layout);
    }

    private void initFooter(final View view) {
        mRegulationFooterView = view.findViewById(R.id.regulation_footer_view);
        mFooterHelp = view.findViewById(R.id.more_footer_help);
        mFooterResponsibly = view.findViewById(R.id.more_footer_responsible_gambling);
        mFooterHelp.setOnClickListener(this);
        mFooterResponsibly.setOnClickListener(this);

        // The test settings entry, and the in-play blackjack entry when its feature flag is on,
        // appear only when the app is not a production version.
        if (!((App) getActivity().getApplication()).isProdVersion()) {
            View settings = view.findViewById(R.id.test_settings_btn);
            settings.setVisibility(View.VISIBLE);
            settings.setOnClickListener(view1 -> mPresenter.onTestSettingsClick());
            if (CoreConfig.getInstance().getConfig().getFeatureConfig().isInplayBlackJackEnabled()) {
                View web_inplay_bj = view.findViewById(R.id.web_inplay_bj);
                web_inplay_bj.setVisibility(View.VISIBLE);
                web_inplay_bj.setOnClickListener(view1 -> mPresenter.onWebCasinoInPlayBlackJackClicked(this));
            }
        }
    }

    @Override
    public void updateLoginState(boolean logged, boolean waiting) {
        // Each signed-in-only control follows logged; the login buttons are set separately by
        // updateLoginButtons.
        mBalanceContainer.setVisibility(logged ? View.VISIBLE : View.GONE);
        mFooterMyAccount.setVisibility(logged ? View.VISIBLE : View.GONE);
        mBtnDeposit.setVisibility(logged ? View.VISIBLE : View.GONE);
        mFooterHistory.setVisibility(logged ? View.VISIBLE : View.GONE);
        mFooterLogout.setVisibility(logged ? View.VISIBLE : View.GONE);
        // A login change also re-reads the teaser list, which may show or hide the teaser section.
        updateTeasersView();
    }

    @Override
    public void updateLoginButtons(boolean show) {
        mLoginButtons.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateQuickLinks(@Nonnull List<UserMenuComponent> components, IResourcesProvider provider) {
        // Clearing first makes repeated calls replace the links rather than append to them.
        mQuickLinksView.removeAllViews();
        int marginSide = UiTools.getPixelForDp(getContext(), 5f);
        int marginBottom = UiTools.getPixelForDp(getContext(), 8f);

        for (int i = 0; i < components.size(); i++) {
            // Three columns: item i goes to column i % 3, so the fifth item (i = 4) lands in
            // column 1. Outer edges get no side margin (left in column 0, right in column 2) and
            // inner edges 5 dp each, so neighbours sit 10 dp apart, with 8 dp under every item.
            final int column = i % 3;
            final UserMenuComponent component = components.get(i);
            // Inflating against the grid without attaching gives the root GridLayout.LayoutParams,
            // which the cast on the next line needs.
            View root = LayoutInflater.from(getContext()).inflate(R.layout.recycler_item_quick_link_more, mQuickLinksView, false);
            GridLayout.LayoutParams params = (GridLayout.LayoutParams) root.getLayoutParams();
            params.rightMargin = marginSide;
            params.leftMargin = marginSide;
            params.bottomMargin = marginBottom;
            if (column == 0) {
                params.leftMargin = 0;
            } else if (column == 2) {
                params.rightMargin = 0;
            }
            params.setGravity(Gravity.FILL_HORIZONTAL);
            // Only the column is fixed and GridLayout places the row; weight 1 shares the width
            // among the columns and FILL_HORIZONTAL stretches each link across its cell.
            params.columnSpec = GridLayout.spec(column, 1f);
            ImageView img = root.findViewById(R.id.sports_category_item_icon);
            img.setImageDrawable(ResourceIdHolder.drawableFromEnum(component.getIcon(), getActivity()));
            TextView title = root.findViewById(R.id.sports_category_item_title);
            title.setText(provider.stringFromEnum(component.getDisplayingName()));
            mQuickLinksView.addView(root);
            root.setOnClickListener(v -> {
                // Help and FAQ also goes to the trackers, whose Zendesk tracker opens the help center.
                if (component.getDisplayingName() == UserMenuStringIds.HELP_FAQ) {
                    UITrackDispatcher.IMPL.onHelpAndFaqClick(getActivity());
                }
                // The component's own action runs for every link, after any tracking call.
                component.execute();
            });
        }
    }

    @Override
    public void updateTeasersView() {
        // Teasers are fetched under the "MORE" key on every call; a non-empty list shows and
        // rebinds the section, and an empty one hides both the pager and its header.
        List<TeaserData> teasersDataList = ClientContext.getInstance().getTeaserDataManager().getTeasers("MORE");
        if(!teasersDataList.isEmpty()) {
            setTeaserSectionVisibility(View.VISIBLE);
            // Built on first use; later calls only swap its data before binding it into the fixed
            // holder at position 0.
            if (mTeasersRecyclerItem == null) {
                mTeasersRecyclerItem = new RecyclerItemTeaserPromotional(RECYCLER_MORE_PROMOTIONAL_ID, teasersDataList, this);
            } else {
                mTeasersRecyclerItem.setTeaserData(teasersDataList);
            }
            mTeasersRecyclerItem.onBindViewHolder(mTeasersHolder, 0, null);
        } else {
            setTeaserSectionVisibility(View.GONE);
        }
    }

    @Override
    public void showContactUsMenu() {
        // Does nothing while the navigation priority lock is held, so the contact dialog cannot
        // open during another navigation action.
        if (LockExecutor.getInstance().isLocked(ISportsbookView.ACTION_PRIORITY_NAVIGATION)) {
            return;
        }
        getFullNavigation().openContactUsDialog();
    }

    @Override
    public void scrollToTop() {
        mScrollContainer.scrollTo(0, 0);
    }

    private void setTeaserSectionVisibility(int visibility) {
        mTeasersPager.setVisibility(visibility);
        mTeaserHeaderContainer.setVisibility(visibility);
    }

    @Override
    public void updateHeader(String username) {
        mHeaderTitle.setText(username);
    }

    @Override
    public void updateBalance(String balance, boolean refreshing) {
        // While refreshing, the loading view replaces the value; the text is set either way, so it
        // is ready when refreshing ends.
        mLoadingView.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        mBalance.setVisibility(refreshing ? View.GONE : View.VISIBLE);
        mBalance.setText(balance);

        // Fits the text to its layout width first, because the bottom padding set next uses the
        // resized paint. That padding is the label's descent minus the balance's descent: a label
        // descent of 5.0 and a balance descent of 7.5 give −2.5, cast to −2 px.
        UiTools.adjustTextSizeToWidth(mBalance, mBalance.getLayoutParams().width, (int) mBalance.getResources().getDimension(R.dimen.text_size_18));

        // For adjust baseline of balance and free bet value textview
        mBalance.setPadding(
                mBalance.getPaddingLeft()
                , mBalance.getPaddingTop()
                , mBalance.getPaddingRight()
                , (int) (mBalanceLabel.getPaint().descent() - mBalance.getPaint().descent())
        );

    }

    @Override
    public void updateFreeBet(String freeBet) {
        mMoreFreebetValue.setText(freeBet);
        // Null or empty hides the row; the text is set before the visibility check either way.
        mMoreFreebetContainer.setVisibility(freeBet == null || freeBet.isEmpty() ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onViewClick(View v) {
        final int id = v.getId();
        // Login, register and deposit clicks are also reported to the trackers with PageType.MORE.
        // The other ids go only to the presenter or the navigation.
        if (id == R.id.button_login) {
            mPresenter.onLoginClick();
            UITrackDispatcher.IMPL.onLoginButtonClick(PageType.MORE);
        } else if (id == R.id.button_register) {
            mPresenter.onLinkButtonClick(PortalPath.REGISTRATION);
            UITrackDispatcher.IMPL.onRegistrationButtonClick(PageType.MORE);
        } else if (id == R.id.more_button_deposit) {
            mPresenter.onLinkButtonClick(PortalPath.DEPOSIT_FUNDS);
            UITrackDispatcher.IMPL.onDepositButtonClicked(PageType.MORE);
        } else if (id == R.id.more_footer_responsible_gambling) {
            // The responsible-gaming portal path is resolved from the client context on each
            // click.
            getFullNavigation().openPortal(PortalPath.getResponsibleGaming(ClientContext.getInstance()));
        } else if (id == R.id.more_footer_help) {
            getFullNavigation().openUserMenu(UserMenuStringIds.HELP_AND_INFO);
        } else if (id == R.id.more_promotions_see_all) {
            mPresenter.onLinkButtonClick(PortalPath.PROMOTIONS);
        } else if (id == R.id.more_my_account) {
            getFullNavigation().openUserMenu(UserMenuStringIds.MY_ACCOUNT);
        } else if (id == R.id.more_footer_history) {
            getFullNavigation().openUserMenu(UserMenuStringIds.HISTORY);
        } else if (id == R.id.more_footer_logout) {
            mPresenter.onLogoutClick();
        }
    }

    @Override
    public void onQuickLinkClicked(QuickLinkWrapper data, int position) {
        // Only the wrapper's action runs; the position plays no part.
        data.getAction().run();
    }

    @Override
    public PageType getType() {
        return PageType.MORE;
    }

    @Override
    public void onPageAttached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Any page attached on the single-event layer shows the spacer. onPageDetached hides it
        // only once that layer is empty, so stacked pages keep it visible.
        if(page.getType().layer == PageType.Layer.SINGLE_EVENT) {
            mSEVSpace.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        if(navigation.isLayerEmpty(PageType.Layer.SINGLE_EVENT)) {
            mSEVSpace.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stores the root view under the class name, so the next onCreateView of this class can
        // return it instead of inflating.
        putCachedView(getClass().getName(), mRootView);
    }

    @Override
    public void onRegulationFooterAction(String action) {
        mPresenter.onRegulationFooterAction(action);
    }

    @Override
    protected IMoreView getIView() {
        return this;
    }

    @Override
    public boolean onActivityBackPressed() {
        // Returns false, so this page does not consume activity back presses.
        return false;
    }

    @Override
    public void onTeaserClicked(TeaserData item) {
        mPresenter.onTeaserClicked(item);
        // The click is tracked after the presenter handles it, labelled "promotional" with
        // PageType.MORE.
        UITrackDispatcher.IMPL.onTeaserClick(item, "promotional", PageType.MORE);
    }

    @Override
    public void onTeaserTACClicked(TeaserData item) {
        mPresenter.onTeaserTACClicked(item);
        UITrackDispatcher.IMPL.onTeaserTACClick(item, "promotional", PageType.MORE);
    }

    /**
     * Quick-link item whose title doubles as its id, so two wrappers with the same title share an
     * id. The constructor is private, so only code inside MoreFragment can create one.
     */
    public static class QuickLinkWrapper implements RecyclerItemQuickLink.Item {
        private final String title;
        private final Runnable action;
        private final Drawable icon;

        private QuickLinkWrapper(@Nonnull String title, Drawable icon, @Nonnull Runnable action) {
            this.title = title;
            this.action = action;
            this.icon = icon;
        }

        private Runnable getAction() {
            return action;
        }

        @Override
        public String getId() {
            return title;
        }

        @Override
        public String getTitle(Context context) {
            return title;
        }

        @Override
        public Drawable getIcon(Context context) {
            return icon;
        }

        @Override
        public int getBackgroundRes() {
            // Every wrapper uses the same background drawable.
            return R.drawable.quick_link_item_background;
        }
    }
}
