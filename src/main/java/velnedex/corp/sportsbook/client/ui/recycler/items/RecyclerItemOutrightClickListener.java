/*
 * Captures one outright selection's context when the row is bound and, on a click, hands that
 * context, the callback and the clicked view to RecyclerItemOutright.handleClick. Every field is
 * final, so a listener always reports the position, event, market and selection it was built with,
 * even after the list changes.
 */
package velnedex.corp.sportsbook.client.ui.recycler.items;

import android.view.View;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.Selection;

import javax.annotation.Nonnull;

public final class RecyclerItemOutrightClickListener implements View.OnClickListener {
    @Nonnull public final   RecyclerItemOutright outright;
    @Nonnull public final RecyclerItemOutright.Callback    callback;
                     public final   int                      position;
    @Nonnull public final   Event                        event;
    @Nonnull public final   Market                       market;
    @Nonnull public final   Selection                    selection;

    public RecyclerItemOutrightClickListener(@Nonnull RecyclerItemOutright outright, @Nonnull RecyclerItemOutright.Callback callback, int position, @Nonnull Event event, @Nonnull Market market, @Nonnull Selection selection) {
        this.outright = outright;
        this.callback = callback;
        this.position = position;
        this.event = event;
        this.market = market;
        this.selection = selection;
    }

    @Override
    public final void onClick(@Nonnull View v) {
        // The outright item decides what the click does. This class only forwards it, and passes v
        // so that handleClick can use the tapped view.
        outright.handleClick(callback, position, event, market, selection, v);
    }
}
