/*
 * Home lobby banners widget that keeps no content of its own: each call reads the teasers stored
 * under "HOME" from the client context, and the widget shows only while that list is non-empty.
 */
package velnedex.corp.sportsbook.core.lobby.sports.widget;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.teaser.TeaserData;

import java.util.List;

import javax.annotation.Nonnull;

public class BannersWidgetData extends HomeWidgetData {

    public BannersWidgetData(final String id, final String title) {
        super(id, title);
    }

    @Override
    public Type getType() {
        return Type.BANNERS;
    }

    @Override
    public boolean hasDataToShow(final IClientContext context) {
        return !getTeaserData(context).isEmpty();
    }

    @Nonnull
    public List<TeaserData> getTeaserData(final IClientContext context) {
        // Read again on every call, so each result follows the manager's current state.
        return context.getTeaserDataManager().getTeasers("HOME");
    }
}
