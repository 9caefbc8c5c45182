/*
 * Browser page that receives tracking events and exposes its content height, resizing and vertical
 * scrolling.
 */
package velnedex.corp.sportsbook.core.web;

import javax.annotation.Nonnull;

public interface IFivesView extends velnedex.corp.sportsbook.core.web.IBrowserView {

    void onTrackEventReceived(@Nonnull String eventAction);

    int getWebContentHeight();

    void resize(int height);

    void scrollTo(int y);
}
