/*
 * Chooses the client subclass by API level: Nougat and later get PortalWebClientN, Marshmallow
 * gets PortalWebClientM, Lollipop gets PortalWebClientL, and older versions get this plain client.
 * Each subclass extends the one before it, so higher levels keep all the lower-level handling.
 */
package velnedex.corp.sportsbook.client.web;

import android.os.Build;

import velnedex.corp.sportsbook.core.web.IBrowserView;
import velnedex.corp.sportsbook.core.web.PortalPresenter;
import velnedex.corp.sportsbook.core.web.WebPresenter;

import javax.annotation.Nonnull;

public class PortalWebClient extends AbstractWebViewClient<IBrowserView, WebPresenter<IBrowserView>> {
    
    public static PortalWebClient create(@Nonnull IBrowserView view, @Nonnull PortalPresenter presenter) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return new PortalWebClientN(view, presenter);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return new PortalWebClientM(view, presenter);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return new PortalWebClientL(view, presenter);
        }
        return new PortalWebClient(view, presenter);
    }
    
    /**
     * Package-private, so code outside this package has to go through create.
     */
    PortalWebClient(@Nonnull IBrowserView view, @Nonnull PortalPresenter presenter) {
        super(view, presenter);
    }
}
