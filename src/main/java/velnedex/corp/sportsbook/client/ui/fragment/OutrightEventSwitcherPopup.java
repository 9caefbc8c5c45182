/*
 * Shows a popup for picking one string from a list. Both the list and the current choice come from
 * the fragment arguments as JSON strings under "all_filter" and "selected_filter". They are
 * decoded with Gson when the presenter is created, and each row is drawn with the shared default
 * item view.
 */
package velnedex.corp.sportsbook.client.ui.fragment;

import android.content.res.Resources;
import android.view.ViewGroup;

import com.google.gson.Gson;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bet_browser.IOutrigthEventSwitcherPopup;
import velnedex.corp.sportsbook.core.bet_browser.OutrightEventSwitcherPresenter;

public class OutrightEventSwitcherPopup  extends Popup<OutrightEventSwitcherPresenter, IOutrigthEventSwitcherPopup, String> implements IOutrigthEventSwitcherPopup {

    @Override
    String readSelectedItemFromArgs() {
        // The selection is stored as a JSON string, so an argument of "\"Winner\"" decodes to
        // Winner. A missing key gives a null string, and Gson turns that into null.
        return new Gson().fromJson(this.getArguments().getString("selected_filter"), String.class);
    }

    @Override
    String[] readItemsFromArgs() {
        return new Gson().fromJson(this.getArguments().getString("all_filter"), String[].class);
    }

    @Override
    ViewGroup createItemView(ViewGroup convertView, String item, int position) {
        Resources res = convertView.getContext().getResources();
        // The item string is passed twice, and the size argument is read from a dimension
        // resource, already converted to pixels.
        return createDefaultItemView(convertView, item, item,
                res.getDimensionPixelSize(R.dimen.text_market_filter_popup),
                0, position);
    }

    @Override
    protected OutrightEventSwitcherPresenter createPresenter(IClientContext clientContext) {
        // The presenter reads both values straight from the arguments, so the arguments must be
        // set before the presenter is created.
        return new OutrightEventSwitcherPresenter(clientContext, readItemsFromArgs(), readSelectedItemFromArgs());
    }

    @Override
    protected IOutrigthEventSwitcherPopup getIView() {
        return this;
    }
}
