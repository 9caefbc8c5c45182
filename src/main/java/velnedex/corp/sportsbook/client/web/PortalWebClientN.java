/*
 * Keeps the Marshmallow behaviour unchanged; the factory returns it on Nougat and later.
 */
package velnedex.corp.sportsbook.client.web;

import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.PortalPresenter;

import javax.annotation.Nonnull;

class PortalWebClientN extends PortalWebClientM {
    
    PortalWebClientN(@Nonnull IBrowserView view, @Nonnull PortalPresenter presenter) {
        super(view, presenter);
    }
    
}
