/*
 * Checks that CustomTabLayout tells its listeners whether a selection was animated: select(false)
 * on the third tab reports three:false, a plain select() on the second reports two:true, and the
 * selected position ends at 1.
 */
package com.google.android.material;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomTabLayoutTest {

    @Test
    public void listenersLearnWhetherTheSelectionWasAnimated() {
        // Material components need a MaterialComponents theme, so the application context is
        // wrapped in one.
        CustomTabLayout tabs = new CustomTabLayout(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents_Light_NoActionBar));
        tabs.addTab(tabs.newTab().setText("one"));
        tabs.addTab(tabs.newTab().setText("two"));
        tabs.addTab(tabs.newTab().setText("three"));
        final List<String> selections = new ArrayList<>();
        // Registered after the three tabs are added, so any selection made while adding them is
        // not recorded; only onTabSelected writes to the list.
        tabs.addOnTabSelectedListener(new CustomTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(CustomTabLayout.Tab tab, boolean animated) {
                selections.add(tab.getText() + ":" + animated);
            }

            @Override
            public void onTabUnselected(CustomTabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(CustomTabLayout.Tab tab) {
            }
        });

        // select(false) selects the third tab without animation.
        tabs.getTabAt(2).select(false);
        tabs.getTabAt(1).select();

        assertEquals(1, tabs.getSelectedTabPosition());
        // Entries read text:animated, in call order.
        assertEquals("[three:false, two:true]", selections.toString());
    }
}
