/*
 * Defines how the app works with the brand's web portal. It recognises portal URLs and maps them
 * to PortalPath values, builds portal URIs from a path and parameters, and supplies fixed portal
 * paths and URLs. It also creates the presenters, delegates and message handlers used by portal
 * screens.
 */
package velnedex.corp.sportsbook.core.brand;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.reality_check.RealityCheckDelegate;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.RegistrationPresenter;
import velnedex.corp.sportsbook.core.web.SbTechJsMessagesHandler;
import velnedex.corp.sportsbook.core.web.SbTechPortalPresenter;

import java.util.Map;

import javax.annotation.Nullable;

public interface IPortalConfig {

    /**
     * Both the url argument and the result may be null, so callers must check the returned path
     * before using it.
     */
    @Nullable
    PortalPath getPortalPath(final IClientContext clientContext, @Nullable String url);

    /**
     * The url may be null here as well, so implementations must accept that case.
     */
    boolean isPortalUrl(IClientContext clientContext, @Nullable String url);

    String createPortalURI(IClientContext context, PortalPath path, Map<String, String> pathParams);

    String getSbTechLangPath();

    String getNativeRegistrationPath();

    String getPortalHomeRedirectPattern();

    String getFivesHelpUrl();

    RegistrationPresenter createRegistrationPresenter(IClientContext context);

    RealityCheckDelegate createRealityCheckDelegate(IClientContext context);

    SbTechJsMessagesHandler createSbTechJsMessagesHandler(IClientContext context, SbTechPortalPresenter presenter);

    boolean nativeRegistration(AppConfig appConfig);

    PortalPath getResponsibleGamingPath(IClientContext clientContext);

    boolean isGameHistoryTabEnabled();

    boolean isPortalLinkAvailable(PortalPath portalPath);

    boolean handleRedirect(final String url, final IClientContext clientContext, final ISportsbookNavigation navigator);
}
