/*
 * Builds the A-Z bet browser screen. The presenter is created from a page description stored in
 * the fragment arguments. The presenter's ListItemData list is turned into recycler items through
 * showListItems. Clicks and drag swaps on those items go back to the presenter, and most of them
 * are also reported to UITrackDispatcher. QuickLinkWrapper adapts each QuickLink to the quick-link
 * row, and the link's image is loaded only when that row is bound.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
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
import velnedex.corp.sportsbook.client.ui.view.FontDrawable;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.UpdateAnimation;
import velnedex.corp.sportsbook.core.bean.Category;
import velnedex.corp.sportsbook.core.bean.Coupon;
import velnedex.corp.sportsbook.core.bean.QuickLink;
import velnedex.corp.sportsbook.core.bet_browser.BetBrowserModel;
import velnedex.corp.sportsbook.core.bet_browser.CategoryHeaderListItemData;
import velnedex.corp.sportsbook.core.bet_browser.CategoryListItemData;
import velnedex.corp.sportsbook.core.bet_browser.CouponListItemData;
import velnedex.corp.sportsbook.core.bet_browser.ISportsBrowserView;
import velnedex.corp.sportsbook.core.bet_browser.QuickLinksData;
import velnedex.corp.sportsbook.core.bet_browser.data.TimeFilter;
import velnedex.corp.sportsbook.core.bet_browser.sports.AzPresenter;
import velnedex.corp.sportsbook.core.bet_browser.sports.SportsBrowserTabs;
import velnedex.corp.sportsbook.core.data.ListItemData;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class AzFragment extends AbstractBetBrowserFragment<AzPresenter> implements RecyclerItemCoupon.Callback, RecyclerItemQuickLink.Listener<AzFragment.QuickLinkWrapper> {

    /**
     * Adapts a QuickLink to the quick-link recycler item. The id and title come straight from the
     * QuickLink. The icon sits in a mutable field that stays null until setDrawable supplies a
     * loaded image.
     */
    public static class QuickLinkWrapper implements RecyclerItemQuickLink.Item {

        private QuickLink data;
        /**
         * Holds the last icon handed out or stored by an image load. getIcon reads it for every id
         * except the font-icon case.
         */
        private Drawable drawable;

        QuickLinkWrapper(QuickLink data) {
            super();
            this.data = data;
        }

        @Override
        public String getId() {
            return data.getId();
        }

        @Override
        public String getTitle(Context context) {
            return data.getTitle();
        }

        @Override
        public Drawable getIcon(Context context) {
            // the in-play quick link uses a font icon instead of a loaded image
            if (getId().equals("-100")) {
                // For this id a new FontDrawable is built on every call, sized and coloured from
                // resources. It overwrites whatever setDrawable had stored.
                FontDrawable drawable = new FontDrawable(context);
                drawable.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.recycler_icon_drawable_size));
                drawable.setColor(ContextCompat.getColor(context, R.color.text_colour1));
                drawable.setCurrentString(R.string.gs_icon_in_play);
                return this.drawable = drawable;
            }

            // Every other link returns what setDrawable stored, which is null until the image
            // callback has run.
            return this.drawable;
        }

        @Override
        public int getBackgroundRes() {
            return R.drawable.quick_link_item_background;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public QuickLink getData() {
            return data;
        }
    }


    @Override
    protected AzPresenter createPresenter(IClientContext context) {
        // Stays null when the fragment has no arguments, and the presenter is then built with a
        // null description.
        BetBrowserModel.PageDescription pageDescription = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // This is the key updateDescriptionArguments writes to, so a recreated fragment builds
            // its presenter from the latest description.
            pageDescription = (BetBrowserModel.PageDescription) arguments.getSerializable("page_description_key");
        }
        return new AzPresenter(context, pageDescription);
    }

    @Override
    protected void onFilterSelect(ISportsBrowserView view, TimeFilter filter) {
        super.onFilterSelect(view, filter);
        // The time filter choice is tracked only after the base class has handled it.
        UITrackDispatcher.IMPL.onAZTimeFilterSelected(filter);
    }

    @Override
    public void showListItems(List<ListItemData> items, UpdateAnimation animation) {
        // A raw list is used because it mixes several recycler item classes. The rows keep the
        // presenter's item order.
        List recyclerItems = new ArrayList<>();

        for (ListItemData itemData : items) {
            //если это список quick icons
            if (itemData.getType() == ListItemData.Type.QUICK_LINKS) {
                QuickLinksData quickLinksData = (QuickLinksData) itemData;
                // Empty quick link data adds nothing, not even the section title.
                if (!quickLinksData.isEmpty()) {
                    final List links = new ArrayList<>();
                    // Each QuickLink becomes one RecyclerItemQuickLink that wraps a
                    // QuickLinkWrapper, with this fragment as its click listener.
                    CollectionUtils.iterate(quickLinksData.getQuickLinks(), data->links.add(new RecyclerItemQuickLink(new QuickLinkWrapper(data), this)));
                    String title = mTitleView.getResources().getString(R.string.more_quick_links);
                    recyclerItems.add(new RecyclerItemAZSectionTitle(title).setTitle(title));
                    // An anonymous subclass is used so that binding the horizontal row also starts
                    // loading the link icons.
                    recyclerItems.add(new RecyclerItemHorizontalRecycler.QuickLinksRecyclerItem(RecyclerItemType.RECYCLER_QUICK_LINKS.name(), links) {

                        @Override
                        public void onBindViewHolder(RecyclerItemHorizontalRecycler.Holder holder, int position, RecyclerView recyclerView) {
                            super.onBindViewHolder(holder, position, recyclerView);
                            // Every bind requests an image for every link, so the loads repeat
                            // each time the row is rebound.
                            for (int i = 0; i < links.size(); i++) {
                                final RecyclerItemQuickLink link = (RecyclerItemQuickLink) links.get(i);
                                final int adapterPosition = i;
                                // The loop index is used as the inner adapter position, which
                                // holds only while links keeps the inner recycler's order. When a
                                // drawable arrives, it is stored on the wrapper and only that
                                // position is redrawn, so getIcon then returns it.
                                GraphicUtils.obtainDrawable(holder.itemView.getResources(), ((QuickLinkWrapper) link.getData()).getData().getImageUrl(), null, drawable -> {
                                    ((QuickLinkWrapper) link.getData()).setDrawable(drawable);
                                    holder.recycler.notifyItemChanged(adapterPosition);
                                });
                            }
                        }
                    });
                }
            } else if (itemData.getType() == ListItemData.Type.CATEGORY_HEADER) {
                CategoryHeaderListItemData data = (CategoryHeaderListItemData) itemData;
                int pad10 = mTitleView.getResources().getDimensionPixelSize(R.dimen.padding_10);
                // Each header is preceded by a spacer of padding_10 height. The spacer's id joins
                // the SPACE type and the header id, so a header with id 12 gets an id ending in
                // "_12" and every spacer stays distinct.
                recyclerItems.add(new RecyclerItemSpace(RecyclerItemType.SPACE + "_" + data.getId(), pad10));
                recyclerItems.add(new RecyclerItemCategoryHeader(data, this));

            } else if (itemData.getType() == ListItemData.Type.CATEGORY_ITEM) {
                RecyclerItemCategory item = new RecyclerItemCategory((CategoryListItemData) itemData, this);
                // Category and coupon rows copy the presenter's pinned mode when they are built. A
                // later mode change reaches them only through another showListItems call.
                item.setPinnedMode(mPresenter.isPinnedMode());
                recyclerItems.add(item);
            } else if (itemData.getType() == ListItemData.Type.COUPON) {
                Coupon coupon = ((CouponListItemData) itemData).getCoupon();
                // Coupons whose isAZ() is false are left out of the list.
                if (coupon.isAZ()) {
                    RecyclerItemCoupon couponItem = new RecyclerItemCoupon(coupon, this);
                    couponItem.setPinnedMode(mPresenter.isPinnedMode());
                    recyclerItems.add(couponItem);
                }
            }
        }

        // The whole list replaces the recycler contents in one call, using the presenter's
        // animation.
        mRecycler.updateItems(recyclerItems, animation);
    }

    @Override
    public void showDefaultHeader() {
        setHeaderTitle(getString(R.string.a_z));
    }

    @Override
    public void updateDescriptionArguments(BetBrowserModel.PageDescription description) {
        // Writing the description back into the arguments lets createPresenter read it on
        // recreation. Navigation is updated with the same description.
        getArguments().putSerializable("page_description_key", description);
        getNavigation().updateAzDescription(description);
    }

    @Override
    public void onCategoryClick(Category category, int position) {
        // The presenter handles the click first, then the category and its row position are
        // tracked.
        mPresenter.onSportClicked(getIView(), category, getCheckedFilter());
        UITrackDispatcher.IMPL.onAZCategoryItemClick(category, position);
    }

    @Override
    public void onCouponClicked(Coupon coupon) {
        mPresenter.onCouponClicked(getIView(), coupon, getCheckedFilter());
    }

    @Override
    public void onItemsSwapped(PinnedRecyclerItem recyclerItem, PinnedRecyclerItem replacing) {
        // A swap reaches the presenter only when both items are categories or both are coupons. A
        // mixed pair is ignored.
        if (recyclerItem.getType() == RecyclerItemType.CATEGORY && replacing.getType() == RecyclerItemType.CATEGORY) {
            mPresenter.swapCategories(((RecyclerItemCategory) recyclerItem).getCategory(), ((RecyclerItemCategory) replacing).getCategory());
        } else if (recyclerItem.getType() == RecyclerItemType.COUPON && replacing.getType() == RecyclerItemType.COUPON) {
            mPresenter.swapCoupons(((RecyclerItemCoupon) recyclerItem).getCoupon(), ((RecyclerItemCoupon) replacing).getCoupon());
        }
    }

    @Override
    public void onQuickLinkClicked(QuickLinkWrapper item, int position) {
        mPresenter.onQuickLinkClicked(getIView(), item.getData(), getCheckedFilter());
        // The click is tracked with the presenter type, the sport of the current description and
        // the link title resolved with the activity as context.
        UITrackDispatcher.IMPL.onTrendingCouponClick(mPresenter.getType(), getCurrentDescription().dataDescription.sport, item.getTitle(getActivity()), position);
    }

    @Override
    Spannable getTabName(SportsBrowserTabs tab, boolean checked) {
        // Any tab other than AZ_COUPONS shows the sports label.
        @StringRes int resourceId = (tab == SportsBrowserTabs.AZ_COUPONS) ? R.string.coupons : R.string.sports;
        return new SpannableString(getString(resourceId));
    }

    @Override
    public PageType getType() {
        return PageType.AZ;
    }

    @Override
    public ISportsBrowserView getIView() {
        return this;
    }
}
