/*
 * Maps login failures to ErrorType values: each cause is wrapped in a RequestException for one
 * fixed login response and passed to generateAuthorizationError, whose pair holds the type in a
 * and the exception in b. A further test builds a context whose authorization data holds a gateway
 * login response. It then performs the registration-complete post-login action, detaches a deposit
 * page through every captured navigation listener and checks that the action reports itself
 * finished.
 */
package velnedex.corp.sportsbook.core.login;

import org.junit.Test;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.Stubs;
import velnedex.corp.sportsbook.core.app_config.AppConfigManager;
import velnedex.corp.sportsbook.core.bean.AppConfig;
import velnedex.corp.sportsbook.core.bean.GatewayLoginResponse;
import velnedex.corp.sportsbook.core.brand.BrandCoreConfig;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.data.sbtech.KycDataResponse;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponsePartial;
import velnedex.corp.sportsbook.core.login.base.post_login.RegistrationCompletePostLoginAction;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velnedex.corp.sportsbook.core.login.AuthorizationErrors.ErrorType.ACCOUNT_TEMP_LOCKED;
import static velnedex.corp.sportsbook.core.login.AuthorizationErrors.ErrorType.CAPTCHA_REQUIRED;
import static velnedex.corp.sportsbook.core.login.AuthorizationErrors.ErrorType.INVALID_CAPTCHA;
import static velnedex.corp.sportsbook.core.login.AuthorizationErrors.ErrorType.TAC_INTERCEPTOR;

/** How the login API's and the portal's refusals become the errors the login page acts on. */
public class AuthorizationErrorsTest {

    /**
     * Serves only as the response each wrapped cause is attached to.
     */
    private static final HttpResponse LOGIN = new HttpResponse("http://localhost/sbtech/api/auth/platform/v2/login");

    private static Tuple.AB<AuthorizationErrors.ErrorType, Exception> error(Exception cause) {
        return AuthorizationErrors.generateAuthorizationError(new RequestException(LOGIN, cause));
    }

    @Test
    public void onlyTooManyRequestsAsksForCaptchaAndItsMessageNamesTheKind() {
        // Only status 429 counts as a captcha case; 400 does not.
        assertTrue(AuthorizationErrors.isCaptchaException(429));
        assertFalse(AuthorizationErrors.isCaptchaException(400));
        // With no third argument, INVALID_CREDENTIALS asks for a captcha and INVALID_CAPTCHA
        // reports a wrong one; a non-null third argument turns the same credentials failure into a
        // temporary lock.
        assertEquals(CAPTCHA_REQUIRED, error(new AuthorizationErrors.CaptchaException("INVALID_CREDENTIALS", 429, null, "png")).a);
        assertEquals(INVALID_CAPTCHA, error(new AuthorizationErrors.CaptchaException("INVALID_CAPTCHA", 429, null, "png")).a);
        assertEquals(ACCOUNT_TEMP_LOCKED, error(new AuthorizationErrors.CaptchaException("INVALID_CREDENTIALS", 429, "1002", "png")).a);
    }

    @Test
    public void restrictedLegalTextCarriesTheTermsToken() {
        // The token is the part of the message after restrictedLegalText and its colon, carried on
        // the TACInterceptorException in b.
        Tuple.AB<AuthorizationErrors.ErrorType, Exception> tac = error(
                new AuthorizationErrors.PortalLoginException("restrictedLegalText", "restrictedLegalText:t0k3n"));
        assertEquals(TAC_INTERCEPTOR, tac.a);
        assertEquals("t0k3n", ((AuthorizationErrors.TACInterceptorException) tac.b).token);
    }

    @Test
    public void registrationOfAVerifiedUserFinishesWhenTheDepositPageCloses() {
        // Sets up the CoreConfig singleton before the action is built.
        CoreConfig.getInstance().init(new BrandCoreConfig.Builder().build());
        // finished records each action handed to onActionFinished; listeners records each
        // navigation listener the action adds.
        List<Object> finished = new ArrayList<>(), listeners = new ArrayList<>();
        LoginResponsePartial login = new LoginResponsePartial((AuthorizationInputData) null);
        // The gateway login response carries a KycDataResponse whose first argument is true, the
        // case the test name calls a verified user.
        login.setGatewayLoginResponse(new GatewayLoginResponse(null, null, new KycDataResponse(true, null), null));
        Map<String, Object> authorization = new HashMap<>();
        authorization.put("getAuthorizationData", new AuthorizationData(login));
        authorization.put("getPostLoginManager", Stubs.of(Authorization.PostActionsManager.class,
                Collections.singletonMap("onActionFinished", (Function<Object[], Object>) args -> finished.add(args[0]))));
        Map<String, Object> answers = new HashMap<>();
        answers.put("getAuthorization", Stubs.of(Authorization.class, authorization));
        IClientContext context = Stubs.of(IClientContext.class, answers);
        // AppConfigManager needs the context, so it is added after the stub exists; the map is
        // read on each call, and getAppConfig returns an empty AppConfig.
        answers.put("getAppConfigManager", new AppConfigManager(context) {
            @Override
            public AppConfig getAppConfig() {
                return new AppConfig();
            }
        });
        Map<String, Object> navigation = new HashMap<>();
        navigation.put("addNavigationListener", (Function<Object[], Object>) args -> listeners.add(args[0]));
        // Posted actions run at once on the calling thread.
        navigation.put("postUIAction", (Function<Object[], Object>) args -> {
            ((Runnable) args[2]).run();
            return null;
        });
        navigation.put("postUIThread", (Function<Object[], Object>) args -> {
            ((Runnable) args[0]).run();
            return null;
        });
        ISportsbookNavigation nav = Stubs.of(ISportsbookNavigation.class, navigation);
        RegistrationCompletePostLoginAction action = new RegistrationCompletePostLoginAction(context, nav);
        action.perform();
        // A page stub whose getArgument answers DEPOSIT_FUNDS, the deposit page whose closing ends
        // the registration step.
        ISportsbookNavigationPage deposit = Stubs.of(ISportsbookNavigationPage.class, Collections.singletonMap("getArgument", "DEPOSIT_FUNDS"));
        // Tells every listener the action registered that this page has detached.
        for (Object listener : listeners) {
            ((ISportsbookNavigation.Listener) listener).onPageDetached(nav, deposit);
        }
        // The action must be reported finished exactly once.
        assertEquals(Collections.singletonList(action), finished);
    }
}
