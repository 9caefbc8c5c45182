/*
 * Builds the A-Z overview for a single sport. The presenter is chosen from the page description in
 * the arguments, and its ListItemData list is turned into recycler rows by the same rules
 * AzFragment uses. Quick links reuse AzFragment.QuickLinkWrapper, including the icon loading on
 * bind. Category clicks go to the presenter as competition clicks. Item swaps, coupon clicks and
 * quick-link clicks go back to the presenter as well.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;
import velnedex.corp.sportsbook.client.ui.GraphicUtils;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerItemAZSectionTitle;
import velnedex.corp.sportsbook.client.ui.recycler.RecyclerItemCategoryHeader;
import velnedex.corp.sportsbook.client.ui.recycler.items.PinnedRecyclerItem;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCategory;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemCoupon;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemHorizontalRecycler;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemQuickLink;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemSpace;
import velnedex.corp.sportsbook.client.ui.recycler.items.RecyclerItemType;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;
import velnedex.corp.sportsbook.core.bet_browser.CategoryListItemData;
import velnedex.corp.sportsbook.core.bet_browser.CouponListItemData;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.QuickLinksData;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzGroupedSportOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzSportOverviewPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class AzSportOverviewFragment extends AbstractBetBrowserFragment<AzSportOverviewPresenter> implements RecyclerItemCoupon.Callback, RecyclerItemQuickLink.Listener<AzFragment.QuickLinkWrapper> {

    @Override
    protected AzSportOverviewPresenter createPresenter(IClientContext context) {
        BetBrowserModel.PageDescription pageDescription = null;
        if (getArguments() != null) {
            // Reads the same key that updateDescriptionArguments writes.
            pageDescription = (BetBrowserModel.PageDescription) getArguments().getSerializable("page_description_key");
        }

        // A sport with groups gets the grouped presenter; otherwise the plain overview presenter
        // is used.
        if (pageDescription.sportHasGroups()) {
            return new AzGroupedSportOverviewPresenter(context, pageDescription);
        }

        return new AzSportOverviewPresenter(context, pageDescription);
    }

    @Override
    public void showListItems(List<ListItemData> items, UpdateAnimation animation) {
        // A raw list is used because it holds several recycler item classes, kept in the
        // presenter's order.
        List recyclerItems = new ArrayList<>();
        for (ListItemData itemData : items) {
            //если это список quick icons
            if (itemData.getType() == ListItemData.Type.QUICK_LINKS) {
                QuickLinksData quickLinksData = (QuickLinksData) itemData;
                // Empty quick link data adds neither a title nor a row.
                if (!quickLinksData.isEmpty()) {
                    final List links = new ArrayList<>();
                    // Each QuickLink is wrapped in AzFragment.QuickLinkWrapper, which matches this
                    // class's listener type, so onQuickLinkClicked receives the wrapper.
                    CollectionUtils.iterate(quickLinksData.getQuickLinks(), data->links.add(new RecyclerItemQuickLink(new AzFragment.QuickLinkWrapper(data), this)));
                    String title = mTitleView.getResources().getString(R.string.more_quick_links);
                    recyclerItems.add(new RecyclerItemAZSectionTitle(title).setTitle(title));

                    // The anonymous subclass exists so that binding the row starts the icon loads.
                    recyclerItems.add(new RecyclerItemHorizontalRecycler.QuickLinksRecyclerItem(RecyclerItemType.RECYCLER_QUICK_LINKS.name(), links) {
                        @Override
                        public void onBindViewHolder(@NonNull RecyclerItemHorizontalRecycler.Holder holder, int position, @NonNull RecyclerView recyclerView) {
                            super.onBindViewHolder(holder, position, recyclerView);
                            for (int i = 0; i < links.size(); i++) {
                                final RecyclerItemQuickLink link = (RecyclerItemQuickLink) links.get(i);
                                final int adapterPosition = i;
                                // Each loop index is the link's inner adapter position. A loaded
                                // drawable is stored on its wrapper, and just that position is
                                // redrawn so its icon appears.
                                GraphicUtils.obtainDrawable(holder.itemView.getResources(), ((AzFragment.QuickLinkWrapper) link.getData()).getData().getImageUrl(), null, drawable -> {
                                    ((AzFragment.QuickLinkWrapper) link.getData()).setDrawable(drawable);
                                    holder.recycler.notifyItemChanged(adapterPosition);
                                });
                            }
                        }
                    });
                }
            } else if (itemData.getType() == ListItemData.Type.CATEGORY_HEADER) {
                CategoryHeaderListItemData data = (CategoryHeaderListItemData) itemData;
                int pad10 = mTitleView.getResources().getDimensionPixelSize(R.dimen.padding_10);
                // Spacer ids join the SPACE type with the header id, so each header gets its own
                // spacer.
                recyclerItems.add(new RecyclerItemSpace(RecyclerItemType.SPACE + "_" + data.getId(), pad10));
                recyclerItems.add(new RecyclerItemCategoryHeader(data, this));

            } else if (itemData.getType() == ListItemData.Type.CATEGORY_ITEM) {
                RecyclerItemCategory item = new RecyclerItemCategory((CategoryListItemData) itemData, this);
                // Rows take the presenter's pinned mode only at build time.
                item.setPinnedMode(mPresenter.isPinnedMode());
                recyclerItems.add(item);
            } else if (itemData.getType() == ListItemData.Type.COUPON) {
                Coupon coupon = ((CouponListItemData) itemData).getCoupon();
                // Coupons not marked A-Z are dropped.
                if (coupon.isAZ()) {
                    RecyclerItemCoupon couponItem = new RecyclerItemCoupon(coupon, this);
                    couponItem.setPinnedMode(mPresenter.isPinnedMode());
                    recyclerItems.add(couponItem);
                }
            }
        }

        // The whole row list is replaced at once, using the given animation.
        mRecycler.updateItems(recyclerItems, animation);
    }

    @Override
    public void showDefaultHeader() {
        setHeaderTitle(getString(R.string.a_z));
    }

    @Override
    public void updateDescriptionArguments(BetBrowserModel.PageDescription description) {
        // Keeping the description in the arguments lets createPresenter restore it on recreation.
        // Navigation receives it too.
        getArguments().putSerializable("page_description_key", description);
        getNavigation().updateAzDescription(description);
    }

    @Override
    public void onCategoryClick(Category category, int position) {
        // On this page a category is treated as a competition, and the presenter call takes no
        // view argument.
        mPresenter.onCompetitionClicked(category, getCheckedFilter());
        UITrackDispatcher.IMPL.onAZCategoryItemClick(category, position);
    }

    @Override
    public void onCouponClicked(Coupon coupon) {
        // Passes this, the same object getIView returns.
        mPresenter.onCouponClicked(this, coupon, getCheckedFilter());
    }

    @Override
    public void onQuickLinkClicked(AzFragment.QuickLinkWrapper item, int position) {
        mPresenter.onQuickLinkClicked(getIView(), item.getData(), getCheckedFilter());
        UITrackDispatcher.IMPL.onTrendingCouponClick(mPresenter.getType(), getCurrentDescription().dataDescription.sport, item.getTitle(getActivity()), position);
    }

    @Override
    public void onItemsSwapped(PinnedRecyclerItem recyclerItem, PinnedRecyclerItem replacing) {
        // Only like pairs are forwarded, category with category or coupon with coupon. Mixed pairs
        // are ignored.
        if (recyclerItem.getType() == RecyclerItemType.CATEGORY && replacing.getType() == RecyclerItemType.CATEGORY) {
            mPresenter.swapCategories(((RecyclerItemCategory) recyclerItem).getCategory(), ((RecyclerItemCategory) replacing).getCategory());
        } else if (recyclerItem.getType() == RecyclerItemType.COUPON && replacing.getType() == RecyclerItemType.COUPON) {
            mPresenter.swapCoupons(((RecyclerItemCoupon) recyclerItem).getCoupon(), ((RecyclerItemCoupon) replacing).getCoupon());
        }
    }

    @Override
    Spannable getTabName(SportsBrowserTabs tab, boolean checked) {
        @StringRes int resourceId;
        // Tabs not listed here, such as any other SportsBrowserTabs value, fall through to the
        // competitions label.
        switch (tab) {
            case SPORT_OUTRIGHTS:
                resourceId = R.string.outrights;
                break;
            case SPORT_SPECIALS:
                resourceId = R.string.specials;
                break;
            case SPORT_COUPONS:
                resourceId = R.string.coupons;
                break;
            default:
                resourceId = R.string.competitions;
        }
        return new SpannableString(getString(resourceId));
    }

    @Override
    public PageType getType() {
        return PageType.AZ;
    }

    @Override
    public ISportsBrowserView getIView() {
        // The fragment itself serves as the sports browser view.
        return this;
    }

}
