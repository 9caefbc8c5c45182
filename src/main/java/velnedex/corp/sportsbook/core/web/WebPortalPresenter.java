/*
 * Drives a browser view that shows a web portal page, and reacts to the JSON messages the page
 * sends back through onJavaScriptAction. Each message carries a "type" string and usually a
 * "payload" object; the type selects a handler that hides progress, sets the title and back
 * button, closes the screen with an optional follow-up navigation, refreshes reality checks, or
 * answers a token request. The platform token and session id are sent to the page on request and
 * again after a session is prolonged, so the page keeps current credentials. Back navigation is
 * decided by the view itself through view.canGoBack and view.goBack.
 */
package velnedex.corp.sportsbook.core.web;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.login.AuthorizationData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;

import javax.annotation.Nonnull;

public class WebPortalPresenter<V extends IWebPortalView> extends PortalPresenter<V> {

    public static final String PAYLOAD = "payload";
    public static final String REALITY_CHECK_PAGE = "RealityCheck";

    /**
     * The values of the "type" field that onJavaScriptAction dispatches on. Any other type is
     * ignored without error.
     */
    public static final String WEB_PORTAL_ACTION_OPEN = "@app/open";
    public static final String WEB_PORTAL_ACTION_SHOW = "@page/show";
    public static final String WEB_PORTAL_ACTION_CLOSE = "@app/close";
    public final static String WEB_PORTAL_GET_TOKEN = "@app/getToken";
    public final static String WEB_PORTAL_SET_TOKEN = "@app/setToken";

    public final static String WEB_PORTAL_SHOULD_SHOW = "@page/shouldShow";
    public final static String WEB_PORTAL_ACTION_HIDE = "@page/hide";

    public WebPortalPresenter(IClientContext context, PortalPath path) {
        super(context, path);
    }

    @Override
    protected void updateTitle(@Nonnull V view, @Nonnull String url) {
        // Only static pages take their title from the loaded page. Dynamic portal pages set their
        // title through "@page/show" messages instead.
        if (WebPortal.isStaticPage(mPortalPath)) {
            super.updateTitle(view, url);
        }
    }

    @Override
    public boolean canGoBack() {
        final V view = view();
        // With no view bound, this reports false, so goBack does nothing.
        return view != null && view.canGoBack();
    }

    @Override
    public boolean goBack(IBrowserView view) {
        if (canGoBack()) {
            view.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onProlongSessionFinished(@Nonnull LoginResponseFull data) {
        // The parent is called first, and only then are the tokens sent to the page, so the page
        // receives the authorization data as it stands once the parent has handled the response.
        super.onProlongSessionFinished(data);
        sendSetTokenMessage();
    }

    @Override
    public void onJavaScriptAction(String json) {
        mLogger.debug("WebPortalPresenter onJavaScriptAction: " + json);
        try {
            // The message is parsed into a tree rather than bound to a class, so handlers read
            // only the fields they need. A missing "type" or "payload" field, or malformed JSON,
            // throws inside this try block; the message is then dropped, and the stack trace is
            // printed only in non-production builds.
            JsonFactory jsonFactory = new JsonFactory(new ObjectMapper());
            JsonParser jsonParser = jsonFactory.createParser(json);

            final JsonNode jsonNode = jsonParser.readValueAsTree();
            final String actionName = jsonNode.get("type").asText();

            switch (actionName) {
                case WEB_PORTAL_ACTION_OPEN:
                    // "@app/open" only hides the progress indicator that the view showed when the
                    // load started.
                    runViewUIAction(IBrowserView::hideProgress);
                    break;
                case WEB_PORTAL_ACTION_SHOW:
                    onActionShowReceived(jsonNode);
                    break;
                case WEB_PORTAL_ACTION_CLOSE:
                    onActionCloseReceived(jsonNode);
                    break;
                case WEB_PORTAL_SHOULD_SHOW:
                    onShouldShowPageMessageReceived(jsonNode);
                    break;
                case WEB_PORTAL_ACTION_HIDE:
                    onActionHideReceived(jsonNode);
                    break;
                case WEB_PORTAL_GET_TOKEN:
                    sendSetTokenMessage();
                    break;
            }
        } catch (Exception e) {
            if (!mClientContext.getBuildInfo().isProd) {
                e.printStackTrace();
            }
        }
    }

    private void onActionHideReceived(JsonNode jsonNode) {
        JsonNode name = jsonNode.get("payload").get("name");
        String payloadName = name.asText();
        // Only a payload name equal to REALITY_CHECK_PAGE triggers a refresh; hiding any other
        // page has no effect.
        if (payloadName.equals(REALITY_CHECK_PAGE)) {
            ClientContext.getInstance().getRealityCheckManager().refresh();
        }
    }

    protected void onActionShowReceived(JsonNode jsonNode) {
        // Both payload and payload.title must be present; otherwise the exception is caught in
        // onJavaScriptAction and the title stays unchanged.
        JsonNode jsonNodeTitle = jsonNode.get(PAYLOAD).get("title");
        String title = jsonNodeTitle.asText();

        runViewUIAction(view -> {
            view.setTitle(title);
            // canGoBack is evaluated when the UI action runs, so the back button reflects the
            // view's history at that moment.
            view.setBackButtonVisibility(canGoBack());
        });
    }

    protected void onActionCloseReceived(JsonNode jsonNode) {
        // The screen is closed before the optional action is read, so each action below runs in
        // addition to the close. A missing payload or action, or an unknown action string, just
        // closes the screen.
        runViewUIAction(ISportsbookView::exit);
        JsonNode payloadJSON = jsonNode.get("payload");
        if (payloadJSON != null) {
            JsonNode actionJSON = payloadJSON.get("action");
            if (actionJSON != null) {
                String action = actionJSON.asText();
                switch (action) {
                    case "more":
                        runViewUIAction(view -> view.getNavigation().openMore(false));
                        break;
                    case "home":
                        runViewUIAction(view -> view.getNavigation().openLobby());
                        break;
                    case "logout":
                        runViewUIAction(view -> {
                            mClientContext.getAuthorization().logout();
                            view.getNavigation().openLobby();
                        });
                        break;
                    case "login":
                        runViewUIAction(view -> {
                            // A user who is already fully authorized gets no login screen; the
                            // screen is still closed.
                            if (!mClientContext.getAuthorization().isAuthorizedFully()) {
                                view.getNavigation().openLogin();
                            }
                        });
                        break;
                    case "contactus":
                        runViewUIAction(view -> view.getNavigation().openContactUsDialog());
                        break;
                }
            }
        }
    }

    private void sendSetTokenMessage() {
        final AuthorizationData authorizationData = mClientContext.getAuthorization().getAuthorizationData();
        // With no signed-in user, nothing is sent and the page gets no reply to its token request.
        if (authorizationData != null) {
            runViewUIAction(view -> view.getWebViewInteraction().sendToken(authorizationData.getGatewayData().getPlatformToken(), authorizationData.getGatewayData().getSessionId()));
        }
    }

    protected void onShouldShowPageMessageReceived(JsonNode jsonNode) {
        // payload.name must be present. If it is missing, the exception ends handling before the
        // payload is replaced.
        JsonNode name = jsonNode.get("payload").get("name");
        String payloadName = name.asText();

        ObjectNode objectNode = (ObjectNode)jsonNode;
        objectNode.remove("payload");
        // The payload of the received node is swapped for an empty object. This changes only the
        // tree parsed in onJavaScriptAction.
        objectNode.set("payload", new ObjectNode(JsonNodeFactory.instance));
    }
}
