/*
 * Wraps a list of QuickLink values as one QUICK_LINKS list row.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.bean.QuickLink;
import velnedex.corp.sportsbook.core.data.ListItemData;

import java.util.List;

import javax.annotation.Nonnull;

public class QuickLinksData extends ListItemData {

    private final List<QuickLink> mQuickLinks;

    public QuickLinksData(@Nonnull List<QuickLink> quickLinks) {
        // The row id is the list's hashCode as a string, so two lists with equal contents in the
        // same order give the same id.
        super(String.valueOf(quickLinks.hashCode()));
        mQuickLinks = quickLinks;
    }

    @Nonnull
    public List<QuickLink> getQuickLinks() {
        return mQuickLinks;
    }

    @Override
    public Type getType() {
        return Type.QUICK_LINKS;
    }

    public boolean isEmpty() {
        return mQuickLinks.isEmpty();
    }
}
