/*
 * Maps failures from the login flow onto one ErrorType, paired with the exception the caller
 * should surface. Login code wraps server and local failures in RequestException.
 * generateAuthorizationError unwraps the inner exception and matches portal error keys or response
 * error messages against the string constants here. When nothing matches it falls back to
 * UNKNOWN_ERROR. checkSelfExclusionAndCoolOff reads the claims of a secure token and raises
 * self-exclusion or cool-off as a wrapped RequestException, so those cases go through the same
 * mapping. The nested exception types carry the details the caller needs, such as the captcha
 * image, the legal-text token or the exclusion end date.
 */
package velnedex.corp.sportsbook.core.login;

import com.fasterxml.jackson.databind.JsonNode;

import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.data.parser.common.ResponseError;
import velnedex.corp.sportsbook.core.network.http.HttpResponse;
import velnedex.corp.sportsbook.core.network.http.RequestException;
import velnedex.corp.sportsbook.core.util.Tuple;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nullable;

public class AuthorizationErrors {

  /**
   * Carries no data; it maps to REGISTRATION_LOGIN_FAIL only when thrown directly, not when
   * wrapped in a RequestException.
   */
  public static class RegistrationLoginException extends Exception { }

  /**
   * The token is the text after the first colon of a portal legal-text error message; it also maps
   * to TAC_INTERCEPTOR when thrown unwrapped.
   */
  public static class TACInterceptorException extends Exception {
    public final String token;

    public TACInterceptorException(String token) {
      this.token = token;
    }
  }

  /**
   * Maps to AUTHENTICATION_ERROR both wrapped and unwrapped; its message field is separate from
   * Throwable's detail message, which stays null because no message is passed to super.
   */
  public static class AuthenticationException extends Exception {
    public final int code;
    public final String message;

    public AuthenticationException(int code, String message) {
      this.code = code;
      this.message = message;
    }
  }

  /**
   * Categories produced by generateAuthorizationError; UNKNOWN_ERROR is the starting value that
   * stands when no branch matches.
   */
  public enum ErrorType {
    WRONG_CREDENTIALS,
    ACCOUNT_TEMP_LOCKED,
    INVALID_USER_ID,
    PASSWORD_CHANGE_REQUIRED,
    DATE_OF_BIRTH_EMPTY,
    CAPTCHA_REQUIRED,
    INVALID_CAPTCHA,
    UNSUPPORTED_API_VERSION,
    RESTRICTED_COUNTRY,
    PLAYER_BLOCKED,
    PLAYER_TERMINATED,
    ACCOUNT_RESTRICTED,
    TOO_MANY_ATTEMPTS,
    ALREADY_LOGGED_IN,
    SELF_EXCLUSION,
    COOL_OFF,
    REGISTRATION_LOGIN_FAIL,
    TAC_DECLINED,
    TAC_INTERCEPTOR,
    PORTAL_ACCOUNT_LOCKED,
    PORTAL_ACCOUNT_FROZEN,
    PORTAL_COUNTRY_RESTRICTED,
    PORTAL_EMAIL_NOT_VERIFIED,
    PORTAL_TOO_MANY_ATTEMPTS,

    TIMEOUT_ERROR,
    
    UNKNOWN_ERROR,
    
    AUTHENTICATION_ERROR,
  }

  /**
   * Uses the hash of the portal error key as the numeric ResponseError code, so equal keys give
   * equal codes. The key itself stays in errorType, which both the mapping here and the login
   * tracking read. A null key throws at construction because hashCode is called on it.
   */
  public static class PortalLoginException extends ResponseError {
    public final String errorType;

    public PortalLoginException(String errorType, String errorMessage) {
      super(errorType.hashCode(), errorMessage);
      this.errorType = errorType;
    }
  }

  public static class CaptchaException extends Exception {

    private final String mErrorMessage;
    private final int mErrorCode;
    private final String mBase64CaptchaImage;
    private final String mExplanationCode;

    /**
     * Package-private, so only code in this package creates it; the message and explanation code
     * together select CAPTCHA_REQUIRED, ACCOUNT_TEMP_LOCKED or INVALID_CAPTCHA in the mapping.
     */
    CaptchaException(String errorMessage, int errorCode, String explanationCode, String base64CaptchaImage) {
      this.mErrorMessage = errorMessage;
      this.mErrorCode = errorCode;
      mExplanationCode = explanationCode;
      this.mBase64CaptchaImage = base64CaptchaImage;
    }

    public String getCaptchaImage() {
      return mBase64CaptchaImage;
    }

    public String getErrorMessage() {
      return mErrorMessage;
    }

    public int getErrorCode() {
      return mErrorCode;
    }

    /**
     * May be null; the mapping calls equals on the constant, so a null code just fails to match.
     */
    @Nullable
    public String getExplanationCode() {
      return mExplanationCode;
    }
  }

  /**
   * Computes a display end date by adding the exclusion period in days to the timestamp parsed
   * from the token.
   */
  public static class SelfExclusionException extends Exception {
    private static final String DISPLAY_DATE_FORMAT = "yyy-MM-dd";
    private static final String RESPONSE_DATE_FORMAT = "yyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Per-instance parser for timestamps with a literal Z suffix; the constructor switches it to
     * UTC so that suffix is honoured.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat(RESPONSE_DATE_FORMAT,
        Formatter.DEFAULT_LOCALE);
    private final String mFormattedEndDate;

    SelfExclusionException(String endDate, int exclusionPeriodInDays) {
      mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      String formattedEndDate = null;
      // A period of -1 skips the computation and leaves the end date null.
      if (exclusionPeriodInDays != -1) {
        try {
          Calendar calendarEndDate = Calendar.getInstance();
          calendarEndDate.setTime(mDateFormat.parse(endDate));
          // Example: a period of 7 moves the parsed instant seven days forward, with Calendar
          // rolling month and year as needed.
          calendarEndDate.add(Calendar.DAY_OF_MONTH, exclusionPeriodInDays);
          // The display formatter uses the JVM's default locale and time zone rather than the UTC
          // zone used for parsing.
          formattedEndDate = new SimpleDateFormat(DISPLAY_DATE_FORMAT).format(calendarEndDate.getTime());
        } catch (ParseException e) {
          // An unparseable timestamp is logged and leaves the end date null instead of failing the
          // exception's construction.
          e.printStackTrace();
        }
      }
      mFormattedEndDate = formattedEndDate;
    }

    /**
     * Null when the period was -1 or the timestamp could not be parsed.
     */
    @Nullable
    public String getFormattedEndDate() {
      return mFormattedEndDate;
    }
  }

  /**
   * Raised by checkSelfExclusionAndCoolOff when the token marks the account as both timed out and
   * frozen.
   */
  static class CoolOffException extends Exception { }

  static final String INVALID_TOKEN = "INVALID_TOKEN";
  /**
   * Unmodifiable, so package code can read the codes but cannot change the list.
   */
  static final List<Integer> GATEWAY_SESSION_TIMEOUT_ERRORS = Collections.unmodifiableList(
      Arrays.asList(1122, 1123, 1204, 3001, 3008));

  /**
   * Server error messages, matched exactly and case-sensitively by the switch in
   * generateAuthorizationError.
   */
  private static final String TOO_MANY_ATTEMPTS_TRY_LATER = "TOO_MANY_ATTEMPTS_TRY_LATER";
  private static final String ERROR_MSG_WRONG_CREDENTIALS = "INVALID_CREDENTIALS";
  private static final String ERROR_MESSAGE_INVALID_CAPTCHA = "INVALID_CAPTCHA";
  /**
   * Compared with CaptchaException's explanation code, not with its numeric error code.
   */
  private static final String ERROR_ACCOUNT_TEMP_LOCKED_EXPLANATION_CODE = "1002";
  private static final String ERROR_PASSWORD_CHANGE_REQUIRED = "PASSWORD_CHANGE_REQUIRED";
  private static final String ERROR_INVALID_USER_ID = "INVALID_USER_ID";
  private static final String ERROR_ALL_FIELDS_SHOULD_BE_COMPLETED = "ALL_FIELDS_SHOULD_BE_COMPLETED";
  private static final String ERROR_LOGIN_OR_PASSWORD_EMPTY = "LOGIN_OR_PASSWORD_EMPTY";
  private static final String ERROR_UNSUPPORTED_API_VERSION = "UNSUPPORTED_API_VERSION";
  private static final String ERROR_DATE_OF_BIRTH_EMPTY = "DATE_OF_BIRTH_EMPTY";
  private static final String ERROR_COUNTRY_IS_NOT_RECOGNIZED = "COUNTRY_IS_NOT_RECOGNIZED";
  private static final String ERROR_RESTRICTED_ACCOUNT = "RESTRICTED_ACCOUNT";
  private static final String ERROR_PLAYER_BLOCKED = "PLAYER_BLOCKED";
  private static final String ERROR_PLAYER_TERMINATED = "PLAYER_TERMINATED";
  private static final String ERROR_RESTRICTED_COUNTRY = "RESTRICTED_COUNTRY";
  private static final String USER_ALREADY_LOGGED_IN = "USER_ALREADY_LOGGED_IN";
  /**
   * HTTP 429; isCaptchaException treats this status as the captcha case.
   */
  private static final int ERROR_CODE_TOO_MANY_REQUESTS = 429;

  /**
   * Portal error keys compared with PortalLoginException.errorType; PORTAL_ERROR_UNKNOWN and
   * PORTAL_ERROR_AJAX_GENERAL have no case in the mapping, so they end as UNKNOWN_ERROR.
   */
  public static final String PORTAL_ERROR_UNKNOWN = "errorUnknown";
  public static final String PORTAL_ERROR_AJAX_GENERAL = "Error";
  public static final String PORTAL_ERROR_AJAX_TOO_MANY_ATTEMPTS = "tooManyLoginAttempts";
  public static final String PORTAL_ERROR_AJAX_COUNTRY = "restrictedByCountryIP";
  public static final String PORTAL_ERROR_AJAX_COUNTRY_2 = "restrictedCountry";
  public static final String PORTAL_ERROR_AJAX_EMAIL_NOT_VERIFIED = "restrictedEmailIsVerified";
  public static final String PORTAL_ERROR_AJAX_ACCOUNT_FROZEN = "restrictedAccount:frozen";
  public static final String PORTAL_ERROR_AJAX_ACCOUNT_LOCKED = "lockedUserAccount";
  /**
   * The one portal key that becomes TAC_INTERCEPTOR; its message is read in key:token form.
   */
  public static final String PORTAL_ERROR_AJAX_LEGAL = "restrictedLegalText";

  /**
   * Decodes the token's JWT payload and throws a SelfExclusionException wrapped in a
   * RequestException when both self-exclusion claims are present. Otherwise it throws a wrapped
   * CoolOffException when IsTimeouted and IsFrozen are both true. Either wrapper's response is
   * built from the login endpoint URL. Self-exclusion is checked first, so a token carrying both
   * sets of claims reports self-exclusion, and the method returns normally when neither applies.
   */
  static void checkSelfExclusionAndCoolOff(IClientContext context, String secureToken) throws RequestException {
    try {
      JsonNode jsonNode = AuthorizationUtils.parseJWTTokenBody(secureToken, context.getClientUtils());
      if (jsonNode.has("SelfExclusionDate") && jsonNode.has("SelfExclusionPeriod")) {
        throw new RequestException(
            new HttpResponse(context.getCurrentEnvironment().getSettings().getSBTech().baseUrl + "auth/platform/v2/login"),
            new SelfExclusionException(jsonNode.get("SelfExclusionDate").asText(),
            jsonNode.get("SelfExclusionPeriod").asInt()));
      } else if (jsonNode.has("IsTimeouted") && jsonNode.get("IsTimeouted").asBoolean() &&
          jsonNode.has("IsFrozen") && jsonNode.get("IsFrozen").asBoolean()) {
        throw new RequestException(
            new HttpResponse(context.getCurrentEnvironment().getSettings().getSBTech().baseUrl + "auth/platform/v2/login"),
            new CoolOffException());
      }
    } catch (IOException e) {
      // A payload that cannot be decoded is only logged and treated as carrying no restriction, so
      // the caller continues.
      e.printStackTrace();
    }
  }

  /**
   * Returns the category together with the exception to surface. On matched wrapped branches the
   * second element becomes the inner exception. Unmatched wrappers and unrecognised direct
   * exceptions come back unchanged with UNKNOWN_ERROR.
   */
  static Tuple.AB<ErrorType, Exception> generateAuthorizationError(Exception e) {
    ErrorType errorType = ErrorType.UNKNOWN_ERROR;
    if (e instanceof RequestException) {
      RequestException requestException = (RequestException) e;
      if (requestException.exception instanceof ResponseError) {
        // Set before any key or message matching, so a response error with an unknown key or
        // message still replaces its wrapper, paired with UNKNOWN_ERROR.
        e = requestException.exception;

        // Portal errors are matched on their key; other response errors are matched on their
        // message text.
        if (requestException.exception instanceof PortalLoginException) {
          PortalLoginException portalLoginException = (PortalLoginException) requestException.exception;
          switch (portalLoginException.errorType) {
            case PORTAL_ERROR_AJAX_ACCOUNT_LOCKED:
              errorType = ErrorType.PORTAL_ACCOUNT_LOCKED;
              break;

            case PORTAL_ERROR_AJAX_ACCOUNT_FROZEN:
              errorType = ErrorType.PORTAL_ACCOUNT_FROZEN;
              break;

            case PORTAL_ERROR_AJAX_COUNTRY:
            case PORTAL_ERROR_AJAX_COUNTRY_2:
              errorType = ErrorType.PORTAL_COUNTRY_RESTRICTED;
              break;

            case PORTAL_ERROR_AJAX_EMAIL_NOT_VERIFIED:
              errorType = ErrorType.PORTAL_EMAIL_NOT_VERIFIED;
              break;

            case PORTAL_ERROR_AJAX_TOO_MANY_ATTEMPTS:
              errorType = ErrorType.PORTAL_TOO_MANY_ATTEMPTS;
              break;

            case PORTAL_ERROR_AJAX_LEGAL:
              errorType = ErrorType.TAC_INTERCEPTOR;
              // Only the second colon-separated segment is kept: a message x:abc gives token abc,
              // and a:b:c gives b. A message without a colon has no second segment, so the index
              // access throws.
              e = new TACInterceptorException(
                  portalLoginException.getErrorMessage().split(":")[1]);
              break;
          }

        } else {
          ResponseError responseError = (ResponseError) requestException.exception;

          // Skips the switch for a null message, since switching on a null String throws
          // NullPointerException.
          if (responseError.getErrorMessage() != null) {
            switch (responseError.getErrorMessage()) {
              case ERROR_PASSWORD_CHANGE_REQUIRED:
                errorType = ErrorType.PASSWORD_CHANGE_REQUIRED;
                break;

              case TOO_MANY_ATTEMPTS_TRY_LATER:
                errorType = ErrorType.TOO_MANY_ATTEMPTS;
                break;

              // Empty fields and bad credentials share one category.
              case ERROR_LOGIN_OR_PASSWORD_EMPTY:
              case ERROR_ALL_FIELDS_SHOULD_BE_COMPLETED:
              case ERROR_MSG_WRONG_CREDENTIALS:
                errorType = ErrorType.WRONG_CREDENTIALS;
                break;

              case ERROR_INVALID_USER_ID:
                errorType = ErrorType.INVALID_USER_ID;
                break;

              case ERROR_UNSUPPORTED_API_VERSION:
                errorType = ErrorType.UNSUPPORTED_API_VERSION;
                break;

              case ERROR_DATE_OF_BIRTH_EMPTY:
                errorType = ErrorType.DATE_OF_BIRTH_EMPTY;
                break;

              case ERROR_COUNTRY_IS_NOT_RECOGNIZED:
              case ERROR_RESTRICTED_COUNTRY:
                errorType = ErrorType.RESTRICTED_COUNTRY;
                break;

              case ERROR_RESTRICTED_ACCOUNT:
                errorType = ErrorType.ACCOUNT_RESTRICTED;
                break;

              case USER_ALREADY_LOGGED_IN:
                errorType = ErrorType.ALREADY_LOGGED_IN;
                break;

              case ERROR_PLAYER_BLOCKED:
                errorType = ErrorType.PLAYER_BLOCKED;
                break;

              case ERROR_PLAYER_TERMINATED:
                errorType = ErrorType.PLAYER_TERMINATED;
                break;
            }
          }
        }
      } else if (requestException.exception instanceof CaptchaException) {
        CaptchaException captchaException = (CaptchaException) requestException.exception;
        // Starts as CAPTCHA_REQUIRED and is then narrowed. Wrong credentials with the temp-locked
        // explanation code become ACCOUNT_TEMP_LOCKED, and an invalid-captcha message becomes
        // INVALID_CAPTCHA.
        errorType = ErrorType.CAPTCHA_REQUIRED;

        if (captchaException.getErrorMessage().equals(ERROR_MSG_WRONG_CREDENTIALS) &&
            ERROR_ACCOUNT_TEMP_LOCKED_EXPLANATION_CODE.equals(captchaException.getExplanationCode())) {

          errorType = ErrorType.ACCOUNT_TEMP_LOCKED;
        } else if (ERROR_MESSAGE_INVALID_CAPTCHA.equals(captchaException.getErrorMessage())) {
          errorType = ErrorType.INVALID_CAPTCHA;
        }
        e = requestException.exception;
      } else if (requestException.exception instanceof SelfExclusionException) {
        errorType = ErrorType.SELF_EXCLUSION;
        e = requestException.exception;
      } else if (requestException.exception instanceof CoolOffException) {
        errorType = ErrorType.COOL_OFF;
        e = requestException.exception;
      } else if (requestException.resultType == RequestException.ResultType.TIMEOUT_ERROR) {
        errorType = ErrorType.TIMEOUT_ERROR;
        e = requestException.exception;
      } else if (requestException.exception instanceof AuthenticationException) {
        errorType = ErrorType.AUTHENTICATION_ERROR;
        e = requestException.exception;
      }
    } else if (e instanceof RegistrationLoginException) {
      errorType = ErrorType.REGISTRATION_LOGIN_FAIL;
    } else if (e instanceof TACInterceptorException) {
      errorType = ErrorType.TAC_INTERCEPTOR;
    } else if (e instanceof AuthenticationException) {
      errorType = ErrorType.AUTHENTICATION_ERROR;
    }
    return new Tuple.AB<>(errorType, e);
  }

  /**
   * True only for status 429; any other code, including zero or negative values, gives false.
   */
  static boolean isCaptchaException(int errorCode) {
    switch (errorCode) {
      case ERROR_CODE_TOO_MANY_REQUESTS:
        return true;
    }

    return false;
  }
}
