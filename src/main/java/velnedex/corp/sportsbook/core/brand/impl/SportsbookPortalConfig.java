/*
 * Default portal behaviour built on SbTechPortal, to which URL recognition and URI building are
 * delegated. Responsible-gaming links depend on login state, every portal link except PIN change
 * is offered, and redirects are left unhandled. Each create method returns a new presenter,
 * delegate or handler bound to the given context.
 */
package velnedex.corp.sportsbook.core.brand.impl;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.brand.IPortalConfig;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.reality_check.RealityCheckDelegate;
import velnedex.corp.sportsbook.core.web.PortalPath;
import velnedex.corp.sportsbook.core.web.RegistrationPresenter;
import velnedex.corp.sportsbook.core.web.SbTechJsMessagesHandler;
import velnedex.corp.sportsbook.core.web.SbTechPortal;
import velnedex.corp.sportsbook.core.web.SbTechPortalPresenter;

import java.net.URI;
import java.util.Map;

import javax.annotation.Nullable;

public class SportsbookPortalConfig implements IPortalConfig {

    @Override
    public boolean isPortalUrl(IClientContext clientContext, @Nullable String url) {
        // The base URL is read and parsed on every call, before url is checked, so a malformed
        // base URL makes URI.create throw IllegalArgumentException even when url is null.
        URI portalUri = URI.create(clientContext.getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl);
        // Matching is a plain substring test on the host, so any url containing the host anywhere,
        // such as inside a query string, counts as a portal URL.
        return url != null && url.contains(portalUri.getHost());
    }

    @Nullable
    @Override
    public PortalPath getPortalPath(IClientContext clientContext, @Nullable String url) {
        return SbTechPortal.getPortalPath(clientContext, url);
    }

    @Override
    public String createPortalURI(IClientContext context, PortalPath path, Map<String, String> pathParams) {
        return SbTechPortal.createUrl(context, path, pathParams);
    }

    @Override
    public PortalPath getResponsibleGamingPath(IClientContext clientContext) {
        // Fully authorized users get the logged-in variant of the responsible gaming page;
        // everyone else, including partly authorized users, gets the public one.
        return clientContext.getAuthorization().isAuthorizedFully() ? PortalPath.PLAY_RESPONSIBLY_LOGGED_IN : PortalPath.PLAY_RESPONSIBLY;
    }

    @Override
    public String getSbTechLangPath() {
        return "en/";
    }

    @Override
    public boolean isGameHistoryTabEnabled() {
        return true;
    }

    @Override
    public boolean isPortalLinkAvailable(PortalPath portalPath) {
        // Only CHANGE_PIN is reported unavailable; every other path falls through to true.
        switch (portalPath) {
            case CHANGE_PIN:
                return false;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean handleRedirect(String url, IClientContext clientContext, ISportsbookNavigation navigator) {
        return false;
    }

    @Override
    public boolean nativeRegistration(AppConfig appConfig) {
        // A null app config turns native registration off instead of failing.
        return appConfig != null && appConfig.features.registration.nativeRegistration;
    }

    @Override
    public String getNativeRegistrationPath() {
        return "/pages/register/";
    }

    @Override
    public String getPortalHomeRedirectPattern() {
        return "vb-home";
    }

    @Override
    public String getFivesHelpUrl() {
        return "https://help.brand.example/hc/en-gb/articles/360016546819-Fives";
    }

    @Override
    public RegistrationPresenter createRegistrationPresenter(IClientContext context) {
        return new RegistrationPresenter(context);
    }

    @Override
    public RealityCheckDelegate createRealityCheckDelegate(IClientContext context) {
        return new RealityCheckDelegate(context);
    }

    @Override
    public SbTechJsMessagesHandler createSbTechJsMessagesHandler(IClientContext context, SbTechPortalPresenter presenter) {
        return new SbTechJsMessagesHandler<>(context, presenter);
    }
}
