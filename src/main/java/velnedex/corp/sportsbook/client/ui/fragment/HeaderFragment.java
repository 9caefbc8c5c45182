/*
 * Base for fragments with a header bar made of a back icon, a title and a row of icons supplied by
 * the subclass. A ScrollingHeadersManager ties the fixed header, the scrollable tabs and the
 * sticky headers to the recycler's scrolling. onViewCreated finds the views, builds the icons and
 * attaches the manager. onDestroyView clears the click listeners and detaches the manager before
 * calling super. Subclasses supply icons through onCreateHeaderIcons, usually built with
 * createIconView, and handle their clicks by view id in onHeaderIconClick.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersManager;
import velnedex.corp.sportsbook.client.ui.scrolling_headers.ScrollingHeadersParent;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.FiltersPresenter;
import velnedex.corp.sportsbook.core.HeaderFilter;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.header.IHeaderView;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public abstract class HeaderFragment<P extends FiltersPresenter<V, T, F>, V extends IHeaderView<T, F>,
        T extends HeaderTab, F extends HeaderFilter>
        extends FiltersFragment<P, V, T, F> implements IHeaderView<T, F> {

    ViewGroup mHeaderLayout;
    TextView mTitleView;

    private LinearLayout mIconsContainer;
    private TextView mIconBack;

    protected ScrollingHeadersManager mScrollingHeadersManager;

    /**
     * Pixel sizes read in onViewCreated; they stay 0 until then, so createIconView and
     * createHeaderIcons depend on that having run.
     */
    private int mIconSize;
    private int mIconPadding;

    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHeaderLayout = view.findViewById(R.id.header_layout);
        mIconBack = mHeaderLayout.findViewById(R.id.header_icon_back);
        mTitleView = mHeaderLayout.findViewById(R.id.header_title);
        mIconsContainer = mHeaderLayout.findViewById(R.id.header_icons_container);

        // The header and title start fully opaque each time the view is created.
        mHeaderLayout.setAlpha(1.0f);
        mTitleView.setAlpha(1.0f);

        mIconSize = getResources().getDimensionPixelSize(R.dimen.fragment_header_icon_text_size);
        mIconPadding = getResources().getDimensionPixelOffset(R.dimen.padding_header_icon);

        mIconBack.setOnClickListener(v -> onHeaderBackClick());
        // This must come after mIconPadding is read, since every icon is padded with it.
        createHeaderIcons();

        // The manager uses mContainerLayout and mRecycler from FiltersFragment. A subclass
        // override may return null, so attach runs only for a non-null manager.
        mScrollingHeadersManager = initScrollingHeadersManager(mContainerLayout, mRecycler.getRecyclerView());
        if (mScrollingHeadersManager != null) {
            mScrollingHeadersManager.attach();
        }
    }

    protected ScrollingHeadersManager initScrollingHeadersManager(View container, RecyclerView recyclerView) {
        // The root view is cast to ScrollingHeadersParent, so the fragment layout's root must
        // implement it. Each header layout is registered with its role: fixed, scrollable or
        // sticky.
        return new ScrollingHeadersManager((ScrollingHeadersParent) mRootView, container, recyclerView)
                .registerHeaderLayout(mHeaderLayout, ScrollingHeadersManager.HEADER_LAYOUT_TYPE_FIXED)
                .registerHeaderLayout(mTabsContainer, ScrollingHeadersManager.HEADER_LAYOUT_TYPE_SCROLLABLE)
                .registerHeaderLayout(mStickyHeadersContainer, ScrollingHeadersManager.HEADER_LAYOUT_TYPE_STICKY);
    }

    @Override
    public void onDestroyView() {
        // The listeners are cleared so the icon views stop pointing back at this fragment once its
        // view is gone.
        mIconBack.setOnClickListener(null);

        for (int i = 0; i < mIconsContainer.getChildCount(); i++) {
            mIconsContainer.getChildAt(i).setOnClickListener(null);
        }

        if (mScrollingHeadersManager != null) {
            mScrollingHeadersManager.detach();
        }

        super.onDestroyView();
    }

    public void createHeaderIcons() {

        // The container is rebuilt only when the icon count or any id, compared in order, differs.
        // Example: children [a, b] against new icons [a, c] forces a rebuild. When they match, the
        // new views are configured but not added, and the children already shown stay in place.
        final List<View> icons = onCreateHeaderIcons();
        // A single listener serves all icons and dispatches by view id, so each icon needs its own
        // id.
        final View.OnClickListener listener = v -> HeaderFragment.this.onHeaderIconClick(v.getId());
        boolean needToRebuild = icons.size() != mIconsContainer.getChildCount();
        if (!needToRebuild) {
            for (int i = 0; i < mIconsContainer.getChildCount(); i++) {
                if (mIconsContainer.getChildAt(i).getId() != icons.get(i).getId()) {
                    needToRebuild = true;
                    break;
                }
            }
        }
        if (needToRebuild) {
            mIconsContainer.removeAllViews();
        }
        for (View icon : icons) {
            // Each icon takes its content width and the full row height with no weight, and gets
            // only right padding as spacing.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 0;
            icon.setLayoutParams(params);
            icon.setOnClickListener(listener);
            icon.setPadding(0, 0, mIconPadding, 0);
            if (icon instanceof TextView) {
                ((TextView) icon).setGravity(Gravity.CENTER_VERTICAL);
            }
            if (needToRebuild) {
                mIconsContainer.addView(icon);
            }
        }
    }

    /**
     * @param icon text icon
     * @param id   view id of the icon
     * @return TextView
     */
    @Nonnull
    TextView createIconView(int icon, int id) {
        // setText(int) treats icon as a string resource id, and the text size is in pixels taken
        // from mIconSize.
        final FontIconView ivIcon = new FontIconView(getActivity());
        ivIcon.setTextColor(ContextCompat.getColor(getActivity(), R.color.header_main_text));
        ivIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconSize);
        ivIcon.setText(icon);
        ivIcon.setId(id);
        return ivIcon;
    }

    /**
     * override to create icons
     *
     * @return list of custom header icons
     */
    @Nonnull
    List<View> onCreateHeaderIcons() {
        // The default is no icons; an empty list still clears any icons left from an earlier call.
        return new ArrayList<>();
    }

    /**
     * override if icons were created
     *
     * @param id view id of the clicked icon
     */
    void onHeaderIconClick(int id) {

    }

    void onHeaderBackClick() {
        // Default back action navigates back on the main layer; subclasses may override it.
        getNavigation().navigateBackMainLayer();
    }

    @Override
    public void setBtnBackVisibility(boolean isVisible) {
        // INVISIBLE keeps the icon's space in the layout, and the title's left margin switches
        // between the big and small dimensions to match the icon's state.
        mIconBack.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);

        final int padding = isVisible ? R.dimen.header_text_left_big_margin : R.dimen.header_text_left_small_margin;
        final int paddingValue = getResources().getDimensionPixelOffset(padding);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
        layoutParams.leftMargin = paddingValue;
        mTitleView.setLayoutParams(layoutParams);
    }

    @Override
    public void setHeaderTitle(String title) {
        mTitleView.setText(title);
    }

}
