/*
 * Helpers for the login flow: a timing and error-reporting wrapper for requests, JWT payload
 * decoding and expiry checks, a cookie writer for the portal domain, and a runner for post-login
 * actions. TrackedRequestAction runs one request and reports the elapsed milliseconds plus an
 * error code and message taken from any RequestException. PostActionsManagerImpl runs queued
 * actions one at a time. run starts the head of the queue, and each action's finish callback pulls
 * the next one until the queue is drained.
 */
package velnedex.corp.sportsbook.core.login;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.IClientUtils;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;
import velnedex.corp.sportsbook.core.login.base.post_login.PostAuthorizationAction;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.io.IOException;
import java.net.URI;
import java.util.Calendar;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizationUtils {

  /**
   * Reports once per perform call, with null error fields on success. On RequestException it
   * reports the extracted code and message and then rethrows; other exceptions propagate without a
   * report.
   */
  public static class TrackedRequestAction<R> {
    public interface Action<R> { R perform() throws RequestException; }

    public interface TrackAction {
      void track(String elapsedTime, String errorMessage, @Nullable String errorCode);
    }

    private final Action<R> mAction;
    private final TrackAction mTrackAction;
    /**
     * Kept in a field, so overlapping perform calls on one instance share the same start time.
     */
    private long mStartTime;

    public TrackedRequestAction(Action<R> action, TrackAction trackAction) {
      mAction = action;
      mTrackAction = trackAction;
    }

    public R perform() throws RequestException {
      mStartTime = System.currentTimeMillis();
      try {
        R perform = mAction.perform();
        mTrackAction.track(String
            .valueOf(System.currentTimeMillis() - mStartTime), null, null);
        return perform;
      } catch (RequestException e) {
        Tuple.AB<String, String> errors = getTrackedLoginErrors(e);
        // track takes the message before the code, while the tuple holds the code in a and the
        // message in b.
        mTrackAction.track(String.valueOf(System.currentTimeMillis() - mStartTime),
            errors.b, errors.a);
        throw e;
      }
    }


    /**
     * Portal errors report their key as the code, while other response errors and captcha errors
     * report their numeric code as text. Anything else starts from the HTTP status and result type
     * name. Those values are then replaced by the code and message fields of a JSON body when the
     * body parses.
     */
    static Tuple.AB<String, String> getTrackedLoginErrors(RequestException e) {
      String errorCode;
      String errorMessage;
      if (e.exception instanceof ResponseError) {
        ResponseError responseError = (ResponseError) e.exception;
        if (e.exception instanceof AuthorizationErrors.PortalLoginException) {
          AuthorizationErrors.PortalLoginException portalLoginException =
              (AuthorizationErrors.PortalLoginException) e.exception;
          errorCode = portalLoginException.errorType;
          errorMessage = portalLoginException.getErrorMessage();
        } else {
          errorCode = String.valueOf(responseError.getErrorCode());
          errorMessage = responseError.getErrorMessage();
        }
      } else if (e.exception instanceof AuthorizationErrors.CaptchaException) {
        AuthorizationErrors.CaptchaException captchaException = (AuthorizationErrors.CaptchaException) e.exception;
        errorCode = String.valueOf(captchaException.getErrorCode());
        errorMessage = captchaException.getErrorMessage();
      } else {
        errorCode = String.valueOf(e.response.status);
        errorMessage = e.resultType.name();

        try {
          JsonNode node = e.response.body == null ? null :
              new ObjectMapper().readTree(e.response.body);
          errorCode = String.valueOf(node.get("code").asInt());
          errorMessage = node.get("message").asText();
        } catch (Exception ignored) { }
      }
      return Tuple.of(errorCode, errorMessage);
    }
  }

  /**
   * exp is read as seconds and converted to milliseconds, so an exp of 60 becomes 60000. The token
   * counts as expired only when now is strictly after that instant. A payload that fails to decode
   * counts as expired.
   */
  public static boolean isJWTTokenExpired(@Nonnull String token, IClientUtils utils) {
    try {
      long exp = parseJWTTokenBody(token, utils).get("exp").asLong();
      Calendar expirationTokenDate = Calendar.getInstance();
      expirationTokenDate.setTimeInMillis(TimeUnit.SECONDS.toMillis(exp));
      Calendar current = Calendar.getInstance();
      return current.after(expirationTokenDate);
    } catch (IOException e) {
      return true;
    }
  }

  /**
   * Takes the second dot-separated segment, the JWT payload, decodes it with the client utils'
   * Base64 decoder and parses the result as JSON.
   */
  public static JsonNode parseJWTTokenBody(String token, IClientUtils utils) throws IOException {
    String[] split = token.split("\\.");
    String s = utils.getDecodedBase64String(split[1]);
    ObjectMapper objectMapper = new ObjectMapper();
    return objectMapper.readTree(s);
  }

  /**
   * Scopes the cookie to the last two labels of the portal host, so host a.b.c gives domain .b.c;
   * a single-label host keeps the whole host.
   */
  public static void setSBTechCookie(IClientContext context, String cookieName, String cookieValue) {
    String baseUrl = context.getCurrentEnvironment().getSettings().getSBTech().portalBaseUrl;
    URI uri = URI.create(baseUrl);
    String host = uri.getHost();
    String[] split = uri.getHost().split("\\.");
    String domainCookie = "." + host + ";";
    if (split.length >= 2) {
      domainCookie = "." + split[split.length - 2] + "." + split[split.length - 1] + ";";
    }
    context.getCookieManager().setCookie(baseUrl, cookieName + "=" + cookieValue + "; domain="
        + domainCookie + "path=/;");
  }

  /**
   * setActions must come before run. run performs the head action, and that action is expected to
   * call onActionFinished, which polls and performs the next one.
   */
  static class PostActionsManagerImpl implements Authorization.PostActionsManager {
    private Queue<PostAuthorizationAction> mPostLoginActions;
    private Logger mLogger;

    {
      // Logger named after the runtime class's simple name.
      mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    }

    @Override
    public void onActionStarted(PostAuthorizationAction action) {
      mLogger.debug("PostLoginAction: " + action.getClass().getSimpleName() + " started.");
    }

    @Override
    public void onActionFinished(PostAuthorizationAction action) {
      mLogger.debug("PostLoginAction: " + action.getClass().getSimpleName() + " finished.");
      if (mPostLoginActions != null && !mPostLoginActions.isEmpty()) {
        mPostLoginActions.poll().perform();
      } else {
        // Dropping the queue makes later run calls no-ops until setActions supplies a new one.
        mPostLoginActions = null;
      }
    }

    @Override
    public void run() {
      if (mPostLoginActions == null || mPostLoginActions.isEmpty()) {
        return;
      }

      mPostLoginActions.poll().perform();
    }

    void setActions(Queue<PostAuthorizationAction> postLoginActions) {
      mPostLoginActions = postLoginActions;
    }

    @Override
    public boolean isEmpty() {
      return null == mPostLoginActions || mPostLoginActions.isEmpty();
    }
  }
}
