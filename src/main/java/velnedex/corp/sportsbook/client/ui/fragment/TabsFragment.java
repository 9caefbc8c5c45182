/*
 * Base fragment that shows a header tab strip above a swipeable content area and keeps the strip
 * in step with a presenter. onCreateView reuses a root view cached under the concrete class name,
 * and onDestroyView stores the root view back under that same key. Each tab carries its model
 * object as its tag, and createTabs, removeTab, selectTabInternal and setAvailableTabs all find
 * tabs by comparing tags with equals. The tab-selected listener is attached only between onResume
 * and onPause, and the isResumed flag lets selectTabInternal call the presenter itself while that
 * listener is detached.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.CustomTabLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.SwipeLayout;
import velnedex.corp.sportsbook.client.ui.view.TabsLayout;
import velnedex.corp.sportsbook.core.HeaderTab;
import velnedex.corp.sportsbook.core.ITabsView;
import velnedex.corp.sportsbook.core.TabsPresenter;

import java.util.List;

import javax.annotation.Nonnull;

public abstract class TabsFragment<P extends TabsPresenter<V, T>,
        V extends ITabsView<T>,
        T extends HeaderTab> extends AbstractFragment<P, V> implements ITabsView<T>, CustomTabLayout.OnTabSelectedListener
{
    ViewGroup mTabsContainer;
    TabsLayout mTabLayout;
    ViewGroup mStickyHeadersContainer;
    SwipeLayout mContainerLayout;

    /**
     * True only between onResume and onPause, matching the time the tab listener is attached;
     * selectTabInternal reads it to decide whether it must call onTabSelected directly.
     */
    private boolean isResumed;

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cache key is the concrete subclass name, so each subclass gets back only its own
        // earlier layout; a new view is inflated only when nothing is cached.
        View rootView = getCachedView(getClass().getName());

        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_common, container, false);
        }

        return rootView;
    }



    @Override
    public void onViewCreated(@Nonnull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mTabsContainer = view.findViewById(R.id.app_bar_container);
        mTabLayout = view.findViewById(R.id.fragment_tab_layout);
        // A cached root view can come back with the strip changed, for example set to GONE by
        // setTabsVisibility, so visibility and alpha are reset on every view creation.
        mTabLayout.setVisibility(View.VISIBLE);
        mStickyHeadersContainer = view.findViewById(R.id.sticky_headers_container);
        mTabLayout.setAlpha(1.0f);
        mContainerLayout = view.findViewById(R.id.content_container);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Selection events reach the presenter through this listener only while resumed;
        // selectTabInternal covers the paused case.
        mTabLayout.addOnTabSelectedListener(this);
        isResumed = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mTabLayout.removeOnTabSelectedListener(this);
        isResumed = false;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Stored under the same key onCreateView reads, so the next instance of this subclass
        // reuses the view instead of inflating a new one.
        putCachedView(getClass().getName(), mRootView);
    }



    @Override
    public void createTabs(List<T> newTabs, T defaultTab)
    {
        // The current strip counts as unchanged only if it has the same size and every tag equals
        // the new tab at the same index. For example, current [A, B] and new [A, C] differ at
        // index 1, so all tabs are removed and A and C are inserted again.
        boolean isTabsTheSame = mTabLayout.getTabCount() == newTabs.size();

        if (isTabsTheSame)
        {
            for (int i = 0; i < mTabLayout.getTabCount(); i++)
            {
                if (!mTabLayout.getTabAt(i).getTag().equals(newTabs.get(i)))
                {
                    isTabsTheSame = false;
                    break;
                }
            }
        }

        if (!isTabsTheSame)
        {
            mTabLayout.removeAllTabs();
            for (T tab : newTabs)
            {
                // Each tab is appended at the current end, so list order is kept, and only the tab
                // equal to defaultTab is inserted selected.
                insertTab(tab, tab.equals(defaultTab), tabsCount());
            }
        } else
        {
            // Neither notify flag is set here, so the presenter hears of this selection only
            // through the listener, and only if the fragment is resumed.
            selectTabInternal(defaultTab, false, false, false);
            for (int i = 0; i < mTabLayout.getTabCount(); i++)
            {
                TabsLayout.Tab tab = mTabLayout.getTabAt(i);
                if (tab != null)
                {
                    //noinspection unchecked
                    T tag = (T) tab.getTag();
                    // Labels are rebuilt because getTabName can depend on the selection state that
                    // just changed.
                    onCreateTabText(tab, tag, tab.isSelected());
                }
            }
        }
    }

    @Override
    public void insertTab(T tab, boolean select, int position)
    {
        // Builds a tab from the common_tab layout, sets its label for the given selection state
        // and its model as tag, then adds it at position, selecting it when select is true.
        final TabsLayout.Tab tabItem = mTabLayout.newTab();
        tabItem.setCustomView(getTabItemCustomView());
        onCreateTabText(tabItem, tab, select);
        tabItem.setTag(tab);
        mTabLayout.addTab(tabItem, position, select);
    }

    protected View getTabItemCustomView()
    {
        return LayoutInflater.from(getContext()).inflate(R.layout.common_tab, mTabLayout, false);
    }

    protected void onCreateTabText(TabsLayout.Tab customTab, T tag, boolean isSelected)
    {
        customTab.setText(getTabName(tag, isSelected));
    }

    @Override
    public void removeTab(T tab)
    {
        // Only the first tab whose tag equals the argument is removed; if no tag matches, nothing
        // changes.
        for (int i = 0; i < mTabLayout.getTabCount(); i++)
        {
            if (mTabLayout.getTabAt(i).getTag().equals(tab))
            {
                mTabLayout.removeTabAt(i);
                break;
            }
        }
    }

    @Override
    public void selectTab(T tab)
    {
        // This public path passes notifyIfFragmentPaused as true, so the presenter still learns of
        // the selection while the listener is detached.
        selectTab(tab, false);
    }

    @Override
    public void selectTab(T tab, boolean notifyIfTabAlreadySelected)
    {
        selectTabInternal(tab, true, notifyIfTabAlreadySelected, false);
    }

    /**
     * Selects the first tab whose tag equals tabToSelect. It calls onTabSelected directly in two
     * cases: the caller asked for it while the fragment is paused, or the caller asked for it and
     * the tab was already selected. Because && binds tighter than ||, these are two separate
     * conditions.
     */
    private void selectTabInternal(T tabToSelect, boolean notifyIfFragmentPaused, boolean notifyIfTabAlreadySelected, boolean animation)
    {
        for (int i = 0; i < mTabLayout.getTabCount(); i++)
        {
            TabsLayout.Tab tab = mTabLayout.getTabAt(i);

            if (tabToSelect.equals(tab.getTag()))
            {
                // Read before select() so it holds the state from before this call.
                final boolean wasTabSelectedBefore = tab.isSelected();
                tab.select(animation);
                if (notifyIfFragmentPaused && !isResumed || notifyIfTabAlreadySelected && wasTabSelectedBefore)
                {
                    onTabSelected(tab, animation);
                }
                break;
            }
        }
    }

    @Override
    public int tabsCount()
    {
        return mTabLayout.getTabCount();
    }

    @Override
    public void setAvailableTabs(List<T> availableTabs)
    {
        for (int i = 0; i < mTabLayout.getTabCount(); i++)
        {
            // Each tab is enabled only if its tag is in availableTabs; an empty list disables
            // every tab.
            mTabLayout.setTabEnabled(i, availableTabs.contains(mTabLayout.getTabAt(i).getTag()));
        }
    }

    @Override
    public void onTabSelected(TabsLayout.Tab tab, boolean animation)
    {
        // The tag is cast unchecked to T and passed on with the animation flag.
        mPresenter.onTabSelected(getIView(), (T) tab.getTag(), animation);
    }

    @Override
    public void setTabsVisibility(boolean isVisible)
    {
        mTabLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * This default label ignores both arguments and gives every tab the same product_sports
     * string; subclasses override it to vary the text.
     */
    Spannable getTabName(T tab, boolean isSelected)
    {
        return new SpannableString(getString(R.string.product_sports));
    }

    @Override
    public void onTabUnselected(TabsLayout.Tab tab)
    {
    }

    @Override
    public void onTabReselected(TabsLayout.Tab tab)
    {
    }

    protected void setSwipeEnabled(boolean enabled){
        mContainerLayout.setSwipeEnabled(enabled);
    }
}
