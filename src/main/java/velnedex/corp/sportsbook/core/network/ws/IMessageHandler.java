/*
 * Declares the composite push-handler API for events, wagers, cashout and connection changes, plus
 * the channel names and enums it shares. MessageType holds channel templates that getChannelName
 * fills with format arguments, and both enums map names arriving in JSON back to constants
 * case-insensitively, falling back to UNDEFINED or DO_NOTHING.
 */
package velnedex.corp.sportsbook.core.network.ws;

import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.data.Sports;
import velnedex.corp.sportsbook.core.my_bets.data.CashOutPushResponse;

import java.util.EnumSet;

import javax.annotation.Nullable;

import org.cometd.bayeux.client.ClientSessionChannel;

public interface IMessageHandler extends IMessageHandlerEvent, IMessageHandlerWager, IMessageHandlerCashout, OnConnectedListener {

    /**
     * The three prefixes that MessageHandler uses as map keys also route incoming channels by
     * startsWith.
     */
    String CHANNEL_PREFIX_EVENT = "/push/event/v1/";
    String CHANNEL_PREFIX_WAGER = "/service/v1/bethistory/wager/";
    String CHANNEL_PREFIX_WAGERS = "/service/v1/private/bethistory/wagers";
    String CHANNEL_PREFIX_CASHOUT = "/service/push/v1/cashout";
    String CHANNEL_PATH_DETAILS = "details";
    String CHANNEL_PATH_FULL_DETAILS = "fulldetails";
    String CHANNEL_PATH_SELECTION = "selection";
    String CHANNEL_PATH_SCOREBOARD = "sb/full";
    String CHANNEL_PATH_STATS = "stats";
    String CHANNEL_PATH_MARKETS = "markets";
    String CHANNEL_PATH_NEXT_RACE = "nextrace";
    String CHANNEL_PATH_VISUALISATION = "visualization";

    enum Operation {
        ADD("Add"),
        UPDATE("Update"),
        REMOVE("Remove"),
        INITIAL("Initial"),
        DO_NOTHING("");

        Operation(String op) {
            this.text = op;
        }

        final String text;

        /**
         * Case-insensitive match; null, empty or unknown text all give DO_NOTHING.
         */
        static Operation from(String text) {
            for (Operation op : values()) {
                if (op.text.equalsIgnoreCase(text)) {
                    return op;
                }
            }

            return DO_NOTHING;
        }
    }


    enum MessageType {
        FULL_DETAILS("?", CHANNEL_PREFIX_EVENT + "%s/" + CHANNEL_PATH_FULL_DETAILS),
        EVENT("event", CHANNEL_PREFIX_EVENT + "%s/" + CHANNEL_PATH_DETAILS),
        NEXT_RACE("nextrace", CHANNEL_PREFIX_EVENT + CHANNEL_PATH_NEXT_RACE),
        /**
         * Positional placeholders: getChannelName("123", "456") gives
         * "/push/event/v1/123/markets/456".
         */
        MARKET("market", CHANNEL_PREFIX_EVENT + "%1$s/" + CHANNEL_PATH_MARKETS + "/%2$s"),
        /**
         * Shares jsonName "market" with MARKET, so from("market") always returns MARKET, the one
         * declared first.
         */
        MARKETS("market", CHANNEL_PREFIX_EVENT + "%s/" + CHANNEL_PATH_MARKETS),
        SCOREBOARD("scoreboard", CHANNEL_PREFIX_EVENT + "%s/" + CHANNEL_PATH_SCOREBOARD),
        STATISTIC("statistics", CHANNEL_PREFIX_EVENT + "%s/" + CHANNEL_PATH_STATS),
        SELECTION("selection", CHANNEL_PREFIX_EVENT + "%1$s/" + CHANNEL_PATH_MARKETS + "/%2$s/" + CHANNEL_PATH_SELECTION + "/%3$s"),
        WAGER_SUBSCRIBE_ID("subscribe/id", CHANNEL_PREFIX_WAGER + "subscribe/id"),
        WAGER_SUBSCRIBE_NEW("subscribe/new", CHANNEL_PREFIX_WAGER + "subscribe/new"),
        CASHOUT("cashOut", CHANNEL_PREFIX_CASHOUT),
        WAGER("wager", CHANNEL_PREFIX_WAGERS),
        UNDEFINED("", "");

        MessageType(String jsonName, String channelName) {
            this.jsonName = jsonName;
            this.channelName = channelName;
        }

        final String jsonName;
        private final String channelName;

        /**
         * Returns the first match in declaration order; unknown names give UNDEFINED.
         */
        public static MessageType from(String jsonName) {
            for (MessageType type : values()) {
                if (type.jsonName.equalsIgnoreCase(jsonName)) {
                    return type;
                }
            }

            return UNDEFINED;
        }

        /**
         * Extra arguments are ignored by String.format, while too few for a template with
         * placeholders throw MissingFormatArgumentException; EVENT with "123" gives
         * "/push/event/v1/123/details".
         */
        public String getChannelName(String... values) {
            return String.format(channelName, (Object[]) values);
        }

        /**
         * Returns potential list of objects that can come in a single event push. Depend on event's params.
         *
         * @param event the event
         * @return the set containing {@link MessageType}
         */
        public static EnumSet<MessageType> defaultMessageTypes(@Nullable Event event) {
            // Traced: null event keeps EVENT, SCOREBOARD and STATISTIC; a regular non-football
            // event drops STATISTIC; regular football removes nothing and so becomes FULL_DETAILS
            // alone; specials or outrights drop both, leaving EVENT.
            EnumSet<MessageType> res = EnumSet.of(EVENT, SCOREBOARD, STATISTIC);
            if (event != null) {
                boolean removed = false;
                if (!event.isSpecials() && !event.isOutright()) {
                    if (event.getSport() != Sports.Football) {
                        removed = res.remove(STATISTIC);
                    }
                } else if (res.remove(SCOREBOARD) && res.remove(STATISTIC)) {
                    removed = true;
                }
                if (!removed) {
                    res.clear();
                    res.add(MessageType.FULL_DETAILS);
                }
            }
            return res;
        }

        /**
         * Football gets FULL_DETAILS alone; any other sport, and a null event, get EVENT and
         * SCOREBOARD.
         */
        public static EnumSet<MessageType> defaultSevMessageTypes(@Nullable Event event) {
            if (event != null && event.getSport() == Sports.Football) {
                return EnumSet.of(FULL_DETAILS);
            }
            return EnumSet.of(EVENT, SCOREBOARD);
        }
    }

    /**
     * Sub-handler contract: the prefix routes incoming messages and the URL routes connection
     * changes.
     */
    interface IMessageHandlerInternal extends ClientSessionChannel.MessageListener, OnConnectedListener {

        String getChannelPrefix();

        String getUrl();
    }

    interface EventCallback {
        void onEventMessageReceived(MessageType messageType, Operation operation, Event event);
    }

    interface WagerCallback {
        void onWagerMessageReceived(MessageType messageType, Operation operation, Object wager);
    }

    interface CashoutCallback {
        void onCashoutMessageReceived(MessageType messageType, Operation operation, CashOutPushResponse response);
    }
}
