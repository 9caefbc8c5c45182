/*
 * Presents a popup of String choices, passing the strings and the current one unsorted to
 * PopupPresenter.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.IClientContext;

public class OutrightEventSwitcherPresenter extends PopupPresenter<IOutrigthEventSwitcherPopup, String> {
    public OutrightEventSwitcherPresenter(IClientContext clientContext, String[] outrightIds, String currentOutrightId) {
        super(clientContext, outrightIds, currentOutrightId);
    }
}
