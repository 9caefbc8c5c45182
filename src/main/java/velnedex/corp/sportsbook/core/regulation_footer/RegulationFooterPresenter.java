/*
 * Handles clicks from the regulation footer. Each action string is first reported to the tracker
 * together with the page type and then mapped to a navigation call: an external page in the
 * browser, a portal page, the FAQ, or the contact dialog. The Navigation used for all of these is
 * taken from the view when it is bound and dropped when it is unbound, so actions are expected
 * only while a view is bound. Subclasses add behaviour by overriding onActionInternal, whose
 * boolean result tells them whether the base class recognised the action.
 */
package velnedex.corp.sportsbook.core.regulation_footer;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;
import velnedex.corp.sportsbook.core.web.PortalPath;

import javax.annotation.Nonnull;

public class RegulationFooterPresenter extends BasePresenter<ISportsbookView> implements IRegulationFooterListener {
    private static final String ECOGRA_URL = "https://www.ecogra.org/ata/dispute.php";
    private static final String GAMBLING_COMMISSION_URL = "https://secure.gamblingcommission.gov.uk/PublicRegister/Search/Detail/38905";
    private static final String GOV_OF_GIBRALTAR_URL = "https://www.gibraltar.gov.gi/new/remote-gambling";
    private static final String GAMBLE_AWARE_URL = "https://www.begambleaware.org/";
    private static final String ESSA_URL = "https://ibia.bet";
    private static final String GAMECARE_URL = "https://www.gamcare.org.uk/";
    private static final String GAMSTOP_URL = "https://www.gamstop.co.uk/";

    /**
     * Set in onViewBound and cleared in onViewUnbound; every branch of onActionInternal
     * dereferences it.
     */
    protected Navigation navigation;

    /**
     * Page the footer sits on, sent with every tracked action so events can be told apart per
     * page.
     */
    private final PageType pageType;

    public RegulationFooterPresenter(IClientContext clientContext, PageType pageType) {
        super(clientContext);
        this.pageType = pageType;
    }

    @Override
    protected void onViewBound(@Nonnull ISportsbookView view) {
        super.onViewBound(view);
        // Only a Navigation instance is kept; any other implementation from the view leaves this
        // field null.
        navigation = view.getNavigation() instanceof Navigation ? (Navigation) view.getNavigation() : null;
    }

    @Override
    protected void onViewUnbound(ISportsbookView view) {
        super.onViewUnbound(view);
        // Drops the reference so the presenter does not keep hold of the unbound view's
        // navigation.
        navigation = null;
    }

    @Override
    public final void onRegulationFooterAction(String action) {
        TrackDispatcher.IMPL.onRegulationFooterAction(action, pageType);
        onActionInternal(action);
    }

    /**
     * Returns true when the action matched a known key and navigation was triggered, and false
     * otherwise, so an override can call super and handle only unmatched keys. Switching on a
     * String throws NullPointerException when the action is null.
     */
    protected boolean onActionInternal(String action) {
        switch (action) {
            case RegulationAction.GAMBLING_COMMISSION:
                navigation.openBrowser(GAMBLING_COMMISSION_URL);
                break;
            case RegulationAction.GOV_OF_GIBRALTAR:
                navigation.openBrowser(GOV_OF_GIBRALTAR_URL);
                break;
            case RegulationAction.GAMBLE_AWARE_ICON_CLICK:
                navigation.openBrowser(GAMBLE_AWARE_URL);
                break;
            case RegulationAction.ECOGRA_ICON_CLICK:
                navigation.openBrowser(ECOGRA_URL);
                break;
            case RegulationAction.ESSA_ICON_CLICK:
                navigation.openBrowser(ESSA_URL);
                break;
            case RegulationAction.GAMECARE_ICON_CLICK:
                navigation.openBrowser(GAMECARE_URL);
                break;
            case RegulationAction.GAMSTOP_ICON_CLICK:
                navigation.openBrowser(GAMSTOP_URL);
                break;
            case RegulationAction.PLAY_RESPONSIBLY_CLICK:
                // The responsible gaming path is computed from the client context, unlike the
                // other portal pages, which use fixed PortalPath constants.
                navigation.openPortal(PortalPath.getResponsibleGaming(mClientContext));
                break;
            case RegulationAction.HELP_AND_FAQ_CLICK:
                navigation.openFAQ();
                break;
            case RegulationAction.TERMS_AND_CONDITIONS_CLICK:
                navigation.openPortal(PortalPath.TERMS_CONDITIONS);
                break;
            case RegulationAction.PRIVACY_POLICY_CLICK:
                navigation.openPortal(PortalPath.PRIVACY_POLICY);
                break;
            case RegulationAction.COOKIE_POLICY_CLICK:
                navigation.openPortal(PortalPath.COOKIE_POLICY);
                break;
            case RegulationAction.BETTING_RULES_CLICK:
                navigation.openPortal(PortalPath.BETTING_RULES);
                break;
            case RegulationAction.MODERN_SLAVERY_STATEMENT_CLICK:
                navigation.openPortal(PortalPath.MODERN_SLAVERY);
                break;
            case RegulationAction.CONTACT_US_CLICK:
                navigation.openContactUsDialog();
                break;
            // Unknown keys do nothing here, though they have already been tracked by
            // onRegulationFooterAction.
            default:
                return false;
        }

        return true;
    }
}
