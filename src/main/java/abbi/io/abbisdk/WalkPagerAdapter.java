/*
 * Supplies a two-tab pager with an elements page and a screens page. Each page fragment is created
 * with a "state" argument of 6 or 7, depending on its position.
 */
package abbi.io.abbisdk;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class WalkPagerAdapter extends FragmentPagerAdapter {

    final int pageCount = 2;

    private String titles[] = new String[] { "ELEMENTS", "SCREENS" };

    public WalkPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Positions 0 and 1 are the only ones handled; any other position returns null.
     */
    public PageFragment createPage(int position) {
        PageFragment page = null;
        Bundle bundle = new Bundle();
        switch (position){
            case 0:
                page = new ElementsFragment();
                bundle.putInt("state", 6);
                page.setArguments(bundle);
                break;
            case 1:
                page = new ScreensFragment();
                bundle.putInt("state", 7);
                page.setArguments(bundle);
                break;
        }
        return page;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment yet for the position, so
        // each call builds a new page.
        return createPage(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The position must be 0 or 1, or the array lookup throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }
}
