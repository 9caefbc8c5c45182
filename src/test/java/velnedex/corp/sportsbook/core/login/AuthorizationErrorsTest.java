package velnedex.corp.sportsbook.core.login;

import org.junit.Test;

import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.util.Tuple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velnedex.corp.sportsbook.core.login.AuthorizationErrors.ErrorType.ACCOUNT_TEMP_LOCKED;
import static velnedex.corp.sportsbook.core.login.AuthorizationErrors.ErrorType.CAPTCHA_REQUIRED;
import static velnedex.corp.sportsbook.core.login.AuthorizationErrors.ErrorType.INVALID_CAPTCHA;
import static velnedex.corp.sportsbook.core.login.AuthorizationErrors.ErrorType.TAC_INTERCEPTOR;

/** How the login API's and the portal's refusals become the errors the login page acts on. */
public class AuthorizationErrorsTest {

    private static final HttpResponse LOGIN = new HttpResponse("http://localhost/sbtech/api/auth/platform/v2/login");

    private static Tuple.AB<AuthorizationErrors.ErrorType, Exception> error(Exception cause) {
        return AuthorizationErrors.generateAuthorizationError(new RequestException(LOGIN, cause));
    }

    @Test
    public void onlyTooManyRequestsAsksForCaptchaAndItsMessageNamesTheKind() {
        assertTrue(AuthorizationErrors.isCaptchaException(429));
        assertFalse(AuthorizationErrors.isCaptchaException(400));
        assertEquals(CAPTCHA_REQUIRED, error(new AuthorizationErrors.CaptchaException("INVALID_CREDENTIALS", 429, null, "png")).a);
        assertEquals(INVALID_CAPTCHA, error(new AuthorizationErrors.CaptchaException("INVALID_CAPTCHA", 429, null, "png")).a);
        assertEquals(ACCOUNT_TEMP_LOCKED, error(new AuthorizationErrors.CaptchaException("INVALID_CREDENTIALS", 429, "1002", "png")).a);
    }

    @Test
    public void restrictedLegalTextCarriesTheTermsToken() {
        Tuple.AB<AuthorizationErrors.ErrorType, Exception> tac = error(
                new AuthorizationErrors.PortalLoginException("restrictedLegalText", "restrictedLegalText:t0k3n"));
        assertEquals(TAC_INTERCEPTOR, tac.a);
        assertEquals("t0k3n", ((AuthorizationErrors.TACInterceptorException) tac.b).token);
    }
}
