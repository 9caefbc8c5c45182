/*
 * Translates between SliderMessage objects and the JSON text exchanged with the slider game host.
 * convert builds a JsonObject tree through the four fill overloads, one per nested section, and
 * serializes it. parse streams an incoming string with a Gson JsonReader and routes each top-level
 * key to a helper that fills one section of a HostMessage. Both directions share the key constants
 * below. Each reader helper must consume exactly one JSON value so the caller's loop stays
 * aligned. Neither method throws: convert logs and returns null, and parse returns an empty
 * HostMessage.
 */
package com.velnedex.slidergamelib;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.LoggerFactory;

class SliderParser {
   /**
    * Wire key names shared by both directions. Some constant names differ from their keys:
    * GAME_TYPE is "GameName" and NAME_IDENTIFIER is "PlayerId". TYPE and DESCRIPTION are reused
    * inside tracker, error and host-action objects.
    */
   private static final String MESSAGE_ID = "MsgID";
   private static final String APP_INFO = "AppInfo";
   private static final String BRAND = "Brand";
   private static final String PROVIDER_ID = "ProviderId";
   private static final String COUNTRY_CODE = "CountryCode";
   private static final String HISTORY_ENABLED = "HistoryEnabled";
   private static final String LANGUAGE = "Language";
   private static final String IP = "IP";
   private static final String SLIDER_GAMES = "SliderGames";
   private static final String GAME_TYPE = "GameName";
   private static final String GAME_BASE_URL = "GameBaseUrl";
   private static final String HOST_LOGIN = "HostLogin";
   private static final String STATE = "State";
   private static final String ACCOUNT_NAME = "AccountName";
   private static final String SCREEN_NAME = "ScreenName";
   private static final String CURRENCY_CODE = "CurrencyCode";
   private static final String IP_CONTRY_CODE = "IpCountryCode";
   private static final String SESSION_TOKEN = "SessionToken";
   private static final String NAME_IDENTIFIER = "PlayerId";
   private static final String GAME_STATE = "GameState";
   private static final String VISIBLE = "Visible";
   private static final String NETWORK_STATUS = "NetworkStatus";
   private static final String SCORE = "Score";
   private static final String SHOW = "Show";
   private static final String HEIGHT = "Height";

   private static final String ERROR = "Error";
   private static final String CODE = "Code";
   private static final String DESCRIPTION = "Description";
   private static final String BALANCE = "Balance";
   private static final String VALUE = "Value";

   private static final String REQUEST_HOST_ACTION = "RequestHostAction";
   private static final String TYPE = "Type";
   private static final String PARAMS = "Params";

   private static final String TRACKER = "Tracker";
   private static final String NAME = "Name";
   private static final String EVENT_NAME = "EventName";
   private static final String EXTRAS = "Extras";

   /**
    * Serializes the outgoing message. MsgID is written as a string, so id 12 becomes "12".
    * AppInfo, HostLogin and GameState are always present, as empty objects when their source is
    * null, and Score appears only when isScoreExists is true. Any exception, such as a null
    * network status reaching toString, is logged by class name and message and makes the method
    * return null, so callers must check for null.
    */
   @Nullable
   public static String convert(SliderMessage msg) {
      try {
         JsonObject obj = new JsonObject();
         obj.add(MESSAGE_ID, new JsonPrimitive(String.valueOf(msg.getMessageId())));
         obj.add(APP_INFO, fill(msg.getAppInfo()));
         obj.add(HOST_LOGIN, fill(msg.getHostLogin()));
         obj.add(GAME_STATE, fill(msg.getGameState()));
         obj.add(NETWORK_STATUS, new JsonPrimitive(msg.getNetworkStatus().toString()));
         if (msg.isScoreExists()) {
            obj.add(SCORE, fill(msg.getScore()));
         }
         return obj.toString();
      } catch (Exception ex) {
         LoggerFactory.getLogger(SliderParser.class.getSimpleName()).error(ex.getClass().getSimpleName() + " " + ex.getMessage());
      }
      return null;
   }

   /**
    * Reads one host message object key by key. For example, {"MsgID":"7","Balance":{"Value":1500}}
    * yields message id 7 and balance 1500. Unlisted keys are skipped with skipValue, which
    * consumes their whole nested value. Any failure, such as a non-numeric MsgID, a wrong token
    * type or truncated JSON, discards what was read and returns a fresh HostMessage instead.
    */
   public static HostMessage parse(String msg) {
      JsonReader reader;
      try {
         reader = new JsonReader(new StringReader(msg));
         reader.beginObject();
         HostMessage hostMessage = new HostMessage();
         while (reader.hasNext()) {
            switch (reader.nextName()) {
               case MESSAGE_ID:
                  // Integer.parseInt on nextString accepts both "7" and 7, because JsonReader
                  // returns numbers as strings.
                  hostMessage.setMessageId(Integer.parseInt(reader.nextString()));
                  break;
               case GAME_STATE:
                  hostMessage.setGameState(HostMessage.GameState.getState(reader.nextString()));
                  break;
               case ERROR:
                  // The Error and Balance holders must be set before their helpers run, because
                  // those helpers write through hostMessage.getError() and getBalance().
                  hostMessage.setError(new HostMessage.Error());
                  parseError(reader, hostMessage);
                  break;
               case BALANCE:
                  hostMessage.setBalance(new HostMessage.Balance());
                  parseBalance(reader, hostMessage);
                  break;
               case GAME_TYPE:
                  hostMessage.setGameType(reader.nextString());
                  break;
               case TRACKER:
                  HostMessage.Tracker tracker = new HostMessage.Tracker();
                  parseTracker(reader, tracker);
                  hostMessage.setTracker(tracker);
                  break;
               case REQUEST_HOST_ACTION:
                  // Actions are appended, so the message collects every entry of the array.
                  parseRequestHostActions(reader, hostMessage);
                  break;
               default:
                  reader.skipValue();
            }
         }
         reader.endObject();
         reader.close();
         return hostMessage;
      } catch (Exception ex) {
         return new HostMessage();
      }
   }

   /**
    * Expects an array of objects, and each action is attached to the message before its fields are
    * read. Params must be a flat object whose values read as strings, added in document order.
    * Type text is mapped through RequestHostAction.Type.getType.
    */
   private static void parseRequestHostActions(JsonReader reader, HostMessage hostMessage) throws IOException {
      reader.beginArray();
      while (reader.hasNext()) {
         HostMessage.RequestHostAction action = new HostMessage.RequestHostAction();
         hostMessage.addRequestHostAction(action);
         reader.beginObject();
         while (reader.hasNext()) {
            switch (reader.nextName()) {
               case TYPE:
                  action.setType(HostMessage.RequestHostAction.Type
                          .getType(reader.nextString()));
                  break;
               case PARAMS:
                  reader.beginObject();
                  while (reader.hasNext()) {
                     action.addParam(reader.nextName(), reader.nextString());
                  }
                  reader.endObject();
                  break;
               case DESCRIPTION:
                  action.setDescription(reader.nextString());
                  break;
               default:
                  reader.skipValue();
            }
         }
         reader.endObject();
      }
      reader.endArray();
   }

   /**
    * Fills the tracker from one object. Extras is replaced by a new map on each occurrence, and
    * every extra value is stored as the string from nextString, so a number like 3 is kept as "3".
    */
   private static void parseTracker(JsonReader reader, HostMessage.Tracker tracker) throws IOException {
      reader.beginObject();
      while (reader.hasNext()) {
         switch (reader.nextName()) {
            case TYPE:
               tracker.setType(HostMessage.Tracker.Type.parseType(reader.nextString()));
               break;
            case NAME:
               tracker.setName(reader.nextString());
               break;
            case EVENT_NAME:
               tracker.setEventName(reader.nextString());
               break;
            case EXTRAS:
               Map<String, Object> params = new HashMap<String, Object>();
               tracker.setExtras(params);
               reader.beginObject();
               while (reader.hasNext()) {
                  params.put(reader.nextName(), reader.nextString());
               }
               reader.endObject();
               break;
            default:
               reader.skipValue();
         }
      }
      reader.endObject();
   }

   /**
    * Only Value is read. nextLong needs a number that fits in a long; otherwise the exception ends
    * the whole parse.
    */
   private static void parseBalance(JsonReader reader, HostMessage hostMessage) throws IOException {
      reader.beginObject();
      while (reader.hasNext()) {
         String token = reader.nextName();
         if (token.equals(VALUE)) {
            hostMessage.getBalance().setValue(reader.nextLong());
         } else {
            reader.skipValue();
         }
      }
      reader.endObject();
   }

   /**
    * Code text is mapped through Error.Code.getCode, and other keys are skipped.
    */
   private static void parseError(JsonReader reader, HostMessage hostMessage) throws IOException {
      reader.beginObject();
      while (reader.hasNext()) {
         switch (reader.nextName()) {
            case CODE:
               hostMessage.getError().setCode(HostMessage.Error.Code.getCode(reader.nextString()));
               break;
            case DESCRIPTION:
               hostMessage.getError().setDescription(reader.nextString());
               break;
            default:
               reader.skipValue();
               break;
         }
      }
      reader.endObject();
   }

   /**
    * Builds the AppInfo section, or an empty object for null. Each game type becomes its own
    * object in SliderGames. The shared HistoryEnabled flag, when set, is copied into every entry,
    * so two types give two entries carrying the same flag.
    */
   private static JsonObject fill(SliderMessage.AppInfo appInfo) {
      JsonObject obj = new JsonObject();
      if (appInfo != null) {
         obj.add(BRAND, new JsonPrimitive(appInfo.getBrand()));
         obj.add(PROVIDER_ID, new JsonPrimitive(appInfo.getProviderId()));
         obj.add(LANGUAGE, new JsonPrimitive(appInfo.getLanguage()));
         obj.add(IP, new JsonPrimitive(appInfo.getIpAddress()));
         obj.add(GAME_BASE_URL, new JsonPrimitive(appInfo.getBaseUrl()));
         JsonArray games = new JsonArray();
         for (String game : appInfo.getGameTypes()) {
            JsonObject gameObj = new JsonObject();
            gameObj.add(GAME_TYPE, new JsonPrimitive(game));
            if (appInfo.getHistoryEnabled() != null) {
               gameObj.add(HISTORY_ENABLED, new JsonPrimitive(appInfo.getHistoryEnabled()));
            }
            games.add(gameObj);
         }
         obj.add(SLIDER_GAMES, games);
      }
      return obj;
   }

   /**
    * Builds the HostLogin section, or an empty object for null. State is written via toString.
    * SessionToken is omitted when null, while the other fields are always written.
    */
   private static JsonObject fill(SliderMessage.HostLogin hostLogin) {
      JsonObject obj = new JsonObject();
      if (hostLogin != null) {
         obj.add(STATE, new JsonPrimitive(hostLogin.getState().toString()));
         obj.add(ACCOUNT_NAME, new JsonPrimitive(hostLogin.getAccountName()));
         obj.add(SCREEN_NAME, new JsonPrimitive(hostLogin.getScreenName()));
         obj.add(CURRENCY_CODE, new JsonPrimitive(hostLogin.getCurrencyCode()));
         obj.add(COUNTRY_CODE, new JsonPrimitive(hostLogin.getCountryCode()));
         obj.add(IP_CONTRY_CODE, new JsonPrimitive(hostLogin.getIpCountryCode()));
         if (hostLogin.getSessionToken() != null) {
            obj.add(SESSION_TOKEN,
                  new JsonPrimitive(hostLogin.getSessionToken()));
         }
         obj.add(NAME_IDENTIFIER, new JsonPrimitive(hostLogin.getNameIdentifier()));
      }
      return obj;
   }

   /**
    * State and Visible are written as toString text, and only when non-null. GameName is always
    * written for a non-null state.
    */
   private static JsonObject fill(SliderMessage.GameState gameState) {
      JsonObject obj = new JsonObject();
      if (gameState != null) {
         if (gameState.getState() != null) {
            obj.add(STATE, new JsonPrimitive(gameState.getState().toString()));
         }
         if (gameState.getVisible() != null) {
            obj.add(VISIBLE, new JsonPrimitive(gameState.getVisible().toString()));
         }
         obj.add(GAME_TYPE, new JsonPrimitive(gameState.getGameType()));
      }
      return obj;
   }

   /**
    * Show is written as the strings "True" or "False", not as JSON booleans, and Height only when
    * non-null. A null score gives an empty object.
    */
   private static JsonObject fill(SliderMessage.Score score) {
      JsonObject obj = new JsonObject();
      if (score != null) {
         obj.add(SHOW, score.isShow() ? new JsonPrimitive("True") :
                 new JsonPrimitive("False"));
         if (score.getHeight() != null) {
            obj.add(HEIGHT, new JsonPrimitive(score.getHeight()));
         }
      }
      return obj;
   }
}
