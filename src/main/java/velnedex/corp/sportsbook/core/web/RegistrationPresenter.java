/*
 * Runs the registration web page and turns messages posted by its JavaScript into native actions.
 * The page URL joins the environment's web portal URL with the configured registration path, and
 * the stored PID and bonus code are added as query parameters. onJavaScriptAction parses each
 * message as JSON and dispatches on its type: a success hands the player id and token to the
 * success-login flow, an error is tracked, and a page show updates the title, step tracking and
 * close behaviour. A login that starts while the view is bound exits this page.
 */
package velnedex.corp.sportsbook.core.web;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.ISportsbookView;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.IPersistentData;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.post_login.PostLoginData;
import velnedex.corp.sportsbook.core.tracker.TrackDispatcher;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RegistrationPresenter extends WebPortalPresenter<IWebPortalView> {

    private static final String ACTION_REGISTRATION_ERROR = "@register/error";
    private static final String ACTION_REGISTRATION_SUCCESS = "@register/success";

    private boolean isCloseAsBack = false;

    public RegistrationPresenter(IClientContext clientContext) {
        super(clientContext, PortalPath.REGISTRATION);
    }

    @Override
    protected void onViewBound(@Nonnull IWebPortalView iWebPortalView) {
        super.onViewBound(iWebPortalView);
        iWebPortalView.clearCache();
    }

    @Nullable
    @Override
    protected URI createUrl(@Nonnull IWebPortalView view) {
        // The superclass URL is not consulted. The path is joined to webPortalUrl by plain string
        // concatenation, so the slashes in the two settings must line up.
        URI registrationNativeUrl = URI.create(mClientContext.getCurrentEnvironment().getSettings().getAppConfigUrl().webPortalUrl
                + CoreConfig.getInstance().getConfig().getPortalConfig().getNativeRegistrationPath());

        final Map<String, String> params = new HashMap<>();
        final IPersistentData localStorage = mClientContext.getLocalStorage();
        final String pid = localStorage.readPID();
        // The PID is sent under the btag key unless it is null, empty or the text "null" in any
        // letter case.
        if (!Strings.isNullOrEmpty(pid) && !pid.equalsIgnoreCase("null")) {
            params.put(APPS_FLYER_PID, pid);
        }

        final String bonusCode = localStorage.readRegistrationBonusCode();
        // An empty bonus code is skipped; successful registration writes it back as empty, so it
        // is sent only until then.
        if (!Strings.isNullOrEmpty(bonusCode)) {
            params.put("bonusCode", bonusCode);
        }

        // appendQuery runs only when there is at least one parameter; otherwise the bare
        // registration URL is returned.
        return !params.isEmpty() ? appendQuery(registrationNativeUrl, params) : registrationNativeUrl;
    }

    @Override
    public void onStartLogin() {
        // A login starting while this presenter is bound closes the registration page.
        runViewUIAction(ISportsbookView::exit);
    }

    @Override
    public void onJavaScriptAction(String data) {
        mLogger.debug("RegistrationPresenter onJavaScriptAction: " + data);
        // Messages have the shape {type, payload}. If type is missing, get returns null and the
        // asText call throws; that and malformed JSON land in the catch. Unknown types match no
        // case and have no effect.
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            JsonFactory factory = new JsonFactory(objectMapper);
            JsonParser parser = factory.createParser(data);
            JsonNode jsonNode = parser.readValueAsTree();
            String type = jsonNode.get("type").asText();
            switch (type) {
                // For example, {"type":"@register/success","payload":{"playerId":42,"token":"t"}}
                // reaches handleRegistrationAfterLoginAction with 42 and "t".
                case ACTION_REGISTRATION_SUCCESS:
                    onActionRegistrationSuccess(jsonNode.get("payload"));
                    break;
                case ACTION_REGISTRATION_ERROR:
                    // Failure is tracked only when both code and message are present; asInt turns
                    // a non-numeric code into 0.
                    JsonNode payloadNode = jsonNode.get("payload");
                    if (payloadNode != null) {
                        JsonNode codeNode = payloadNode.get("code");
                        Integer code = codeNode != null ? codeNode.asInt() : null;
                        JsonNode messageNode = payloadNode.get("message");
                        String message = messageNode != null ? messageNode.asText() : null;
                        if (code != null && message != null) {
                            TrackDispatcher.IMPL.onRegistrationFailed(code, message);
                        }
                    }
                    break;
                case "@app/close":
                    onActionCloseReceived(jsonNode);
                    break;
                case "@page/show":
                    // Reset first, so a page without actionClose restores the normal close.
                    isCloseAsBack = false;
                    payloadNode = jsonNode.get("payload");
                    if (payloadNode != null) {
                        JsonNode paramsNode = payloadNode.get("params");
                        if (paramsNode != null) {
                            JsonNode actionCloseNode = paramsNode.get("actionClose");
                            if (actionCloseNode != null) {
                                isCloseAsBack = actionCloseNode.asText().equals("back");
                            }
                            JsonNode stepNode = paramsNode.get("step");
                            if (stepNode != null) {
                                TrackDispatcher.IMPL.onRegistrationStepChanged(stepNode.asText());
                            }
                        }
                        JsonNode titleNode = payloadNode.get("title");
                        if (titleNode != null) {
                            runViewUIAction(view -> view.setTitle(titleNode.asText()));
                        }
                    }
                    break;
                case "@app/open":
                    payloadNode = jsonNode.get("payload");
                    if (payloadNode != null) {
                        JsonNode statusNode = payloadNode.get("status");
                        if (statusNode != null) {
                            statusNode.asText();
                        }
                        JsonNode countryNode = payloadNode.get("country");
                        if (countryNode != null) {
                            countryNode.asText();
                        }
                    }
                    break;
                case "@page/hide":
                    payloadNode = jsonNode.get("payload");
                    if (payloadNode != null) {
                        JsonNode paramsNode = payloadNode.get("params");
                        if (paramsNode != null) {
                            JsonNode stepNode = paramsNode.get("step");
                            if (stepNode != null) {
                                stepNode.asText();
                            }
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            // Parse and dispatch failures are printed only on non-production builds; otherwise the
            // message is dropped silently.
            if (!mClientContext.getBuildInfo().isProd) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * -1 and null mark fields that are absent. The page succeeds only when both playerId and token
     * are present; otherwise the failed-login page opens.
     */
    protected void onActionRegistrationSuccess(JsonNode payloadNode) {
        long playerId = -1;
        String token = null;
        if (payloadNode != null) {
            final JsonNode playerIdNode = payloadNode.get("playerId");
            if (playerIdNode != null) {
                playerId = playerIdNode.asLong();
            }
            final JsonNode tokenNode = payloadNode.get("token");
            if (tokenNode != null) {
                token = tokenNode.asText();
            }
        }

        if (playerId != -1 && token != null) {
            handleRegistrationAfterLoginAction(new RegistrationResultData(playerId, token));
        } else {
            showSuccessLoginErrorView();
        }
    }

    protected void handleRegistrationAfterLoginAction(RegistrationResultData registrationResultData) {
        // Inside the view action: it tracks completion, clears the bonus code, and reads optional
        // post-login data as a JSON array of PostLoginData from the view's post_login_data
        // argument.
        runViewUIAction(view -> {
            final TrackDispatcher tracker = TrackDispatcher.IMPL;
            tracker.onRegistrationComplete(registrationResultData.playerId);

            //clear bonus code after successful registration
            mClientContext.getLocalStorage().writeRegistrationBonusCode("");

            final String postLoginDataStr = view.getArgument("post_login_data");
            // A missing argument gives null post-login data, not an empty array.
            final PostLoginData[] postLoginObject = postLoginDataStr != null ?
                    new Gson().fromJson(postLoginDataStr, PostLoginData[].class) : null;

            // The page exits before the success login opens, while showSuccessLoginErrorView opens
            // the failed login first and exits afterwards.
            view.exit();
            view.getNavigation().openSuccessRegistrationLogin(registrationResultData, postLoginObject);
        });
    }

    protected void showSuccessLoginErrorView() {
        runViewUIAction(view -> {
            final AuthorizationInputData authorizationInputData = new AuthorizationInputData();
            view.getNavigation().openFailedLogin(Authorization.Mode.REGISTRATION, authorizationInputData, AuthorizationErrors.ErrorType.REGISTRATION_LOGIN_FAIL, new AuthorizationErrors.RegistrationLoginException());
            view.exit();
        });
    }

    @Override
    protected void setBackButtonVisibility(@Nonnull IWebPortalView view, boolean show) {
        // The requested visibility is ignored, so this hook always hides the back button.
        super.setBackButtonVisibility(view, false);
    }

    @Override
    public void onCloseClick(@Nonnull IWebPortalView view) {
        // With isCloseAsBack set by the latest @page/show, close steps the web content back
        // instead of running the normal close.
        if (isCloseAsBack) {
            view.getWebViewInteraction().goPreviousPage();
        } else {
            super.onCloseClick(view);
        }
    }

    /**
     * Exposes loadUrl publicly, without going through the auth gate in tryLoadInitialUrl.
     */
    public void loadInitialUrl(IWebPortalView view) {
        loadUrl(view);
    }
}
