/*
 * Callback contract for a media area beside a single-event page. It is told when a page is bound,
 * selected, unselected, started, stopped or destroyed, and it receives event updates. It also
 * answers whether market groups should be hidden. Stub implements every callback as a no-op and
 * always answers false.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items.sev;

import velnedex.corp.sportsbook.core.bean.Event;

import javax.annotation.Nonnull;

public interface SevMediaPager {
    boolean needHideMarketGroups();
    void onPageBound(SingleEventPage page);
    void onPageDestroyed();
    void onPageSelected();
    void onPageUnSelected();
    void onStart();
    void onStop();
    void updateEvent(@Nonnull Event event);

    class Stub implements SevMediaPager {
        @Override
        public boolean needHideMarketGroups() {
            return false;
        }

        @Override
        public void onPageBound(SingleEventPage page) {

        }

        @Override
        public void onPageDestroyed() {

        }

        @Override
        public void onPageSelected() {

        }

        @Override
        public void onPageUnSelected() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void updateEvent(@Nonnull Event event) {

        }
    }
}
