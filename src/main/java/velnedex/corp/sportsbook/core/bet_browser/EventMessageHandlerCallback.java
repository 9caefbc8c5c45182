/*
 * Applies push messages about one event to the locally held copy of that event.
 * onEventMessageReceived looks up the copy through the abstract getEvent, can adopt unknown
 * events, and then routes the message by type to one handle method per kind of data: event fields,
 * selections, markets, scoreboard and statistics. Each handle method changes the stored event in
 * place and can be overridden; subclasses call super first and then react. Versions are checked
 * only for selection messages.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bean.Market;
import velnedex.corp.sportsbook.core.bean.MarketGroup;
import velnedex.corp.sportsbook.core.bean.Selection;
import velnedex.corp.sportsbook.core.bean.scoreboard.Scoreboard;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EventMessageHandlerCallback implements IMessageHandler.EventCallback {

    /**
     * The logger is named "EMHCallback_" plus the given name, so log lines can be told apart per
     * subscriber.
     */
    private final Logger mLogger;
    protected final IClientContext mContext;

    public EventMessageHandlerCallback(IClientContext clientContext, String name) {
        mContext = clientContext;
        mLogger = LoggerFactory.getLogger("EMHCallback_" + name);
    }

    @Override
    public void onEventMessageReceived(IMessageHandler.MessageType msgType, IMessageHandler.Operation operation, Event event) {
        Event e = getEvent(event.getId());
        // If there is no local copy and handleNewEvent allows it, the incoming event is passed to
        // onInitEvent and then used itself as the target, so the later steps update the message
        // object.
        if (e == null) {
            if (!handleNewEvent()) return; //skip events which were not initially downloaded
            onInitEvent(event);
            e = event;
        }
        // The stored copy must carry the same id, compared without regard to case; otherwise the
        // message is ignored.
        if (event.getId().equalsIgnoreCase(e.getId())) {
            switch (msgType) {
                case EVENT:
                case NEXT_RACE:
                    handleEventMessage(operation, event, e);
                    break;
                case SELECTION:
                    // A selection message is read as one market holding one selection; only the
                    // first of each is used.
                    Market market = event.getMarkets().get(0);
                    Selection selection = market.getSelections()[0];
                    handleSelectionMessage(operation, market, selection, e);
                    break;
                case MARKET:
                case MARKETS:
                    List<Market> markets = event.getMarkets();
                    handleMarketMessage(msgType, operation, markets, e);
                    break;
                case SCOREBOARD:
                    if (event.getScoreboard() != null) {
                        handleScoreboardMessage(operation, event.getScoreboard(), e);
                    }
                    break;
                case STATISTIC:
                    Event.IStatistics statistics = event.getStatistics();
                    handleStatisticsMessage(operation, statistics, e);
                    break;
                // A full-details message is applied as an event update, then as a scoreboard
                // update if a scoreboard is present, then as a statistics update, all with the
                // same operation.
                case FULL_DETAILS:
                    handleEventMessage(operation, event, e);
                    if (event.getScoreboard() != null) {
                        handleScoreboardMessage(operation, event.getScoreboard(), e);
                    }
                    Event.IStatistics stats = event.getStatistics();
                    handleStatisticsMessage(operation, stats, e);
                    break;
            }
        }
    }

    /**
     * By default, events with no local copy are accepted; returning false drops their messages.
     */
    protected boolean handleNewEvent() {
        return true;
    }

    @Nullable
    protected abstract Event getEvent(String eventId);

    /**
     * Called for an adopted event before its message is handled; it does nothing here.
     */
    protected void onInitEvent(Event newEvent) {

    }

    protected void handleStatisticsMessage(IMessageHandler.Operation operation, @Nullable Event.IStatistics statistics, Event event) {
        mLogger.debug("handleStatisticsMessage: (" + event.getId() + ") " + operation);
        switch (operation) {
            case INITIAL:
            case ADD:
            case UPDATE:
                // Statistics are replaced as a whole, and become null when the message carries
                // none.
                event.setStatistics(statistics);
                break;
            case REMOVE:
                event.setStatistics(null);
                break;
        }
    }

    protected boolean handleSelectionMessage(IMessageHandler.Operation operation, Market market, Selection selection, Event event) {
        Market eventMarket = event.findMarket(market.getId());
        if ( eventMarket != null ) {
            // Outdated check: a message that is not a removal is rejected when its market version
            // is not above the stored one, unless the provider ignores versions. For example, with
            // stored version 7, an incoming 7 or 6 returns false and an incoming 8 goes on.
            if ( operation != IMessageHandler.Operation.REMOVE && !event.getProvider().shouldIgnoreVersion() && market.getVersion() <= eventMarket.getVersion() ) {
                //handle outdated market case
                return false;
            }
        } else {
            // Selections for a market the event does not hold are dropped.
            return false;
        }
        // The comparison runs before the stored market is overwritten, so the old values are still
        // there to compare against.
        BetBrowserModel.checkMarketChanges(eventMarket, market);
        if (operation != IMessageHandler.Operation.REMOVE) {
            // Market fields other than the selections are copied over; selections are then added
            // or removed one at a time below.
            eventMarket.updateMarketFieldsWithoutSelections(market);
        }
        switch (operation) {
            case INITIAL:
            case ADD:
            case UPDATE:
                eventMarket.addSelection(selection, event.getProvider());
                break;
            case REMOVE:
                eventMarket.removeSelection(selection);
                break;
        }
        // True only when the message was applied to the stored market.
        return true;
    }

    protected void handleScoreboardMessage(IMessageHandler.Operation operation, Scoreboard scoreboard, Event event) {
        mLogger.debug("handleScoreboardMessage: (" + event.getId() + ") " + operation);
        if (operation == IMessageHandler.Operation.REMOVE) {
            // A removal only flags the scoreboard, and only while the event has not finished, so a
            // finished event keeps its scoreboard unflagged.
            if (event.getScoreboard() != null && !event.isFinished()) {
                event.getScoreboard().setRemoved(true);
            }
        } else {
            // Any other operation installs the new scoreboard and clears its removed flag, which
            // undoes an earlier removal.
            event.setScoreboard(scoreboard);
            scoreboard.setRemoved(false);
        }
    }

    protected void handleMarketMessage(IMessageHandler.MessageType msgType, IMessageHandler.Operation operation, List<Market> markets, Event event) {
        switch (operation) {
            case INITIAL:
                // An initial MARKETS message adds every market; an initial MARKET message adds
                // only the first one in the list.
                if (msgType == IMessageHandler.MessageType.MARKETS) {
                    for (Market market : markets) {
                        event.addMarket(market);
                    }
                } else {
                    event.addMarket(markets.get(0));
                }
                break;
            case ADD:
            case UPDATE:
                for (Market market : markets) {
                    event.addMarket(market);
                }
                break;
            case REMOVE:
                // A removal with an empty list drops all of the event's markets; otherwise only
                // the listed markets are removed.
                if (markets.isEmpty()) {
                    event.setMarkets(new ArrayList<>());
                } else {
                    for (Market market : markets) {
                        event.removeMarket(market);
                    }
                }
                break;
        }
    }

    protected void handleEventMessage(IMessageHandler.Operation operation, Event event, Event eventVersion) {
        mLogger.debug("handleEventMessage: (" + eventVersion.getId() + ") " + operation + " MarketGroups: " + getMarketGroupsLog(event.getMarketGroups()));
        switch (operation) {
            case INITIAL:
            case ADD:
            case UPDATE:
                // The stored event takes the delta from the incoming one and loses any removed
                // flag.
                eventVersion.updateDelta(mContext, event);
                eventVersion.setRemoved(false);
                break;
            case REMOVE:
                // A removal only flags the stored event; the event stays in place.
                eventVersion.setRemoved(true);
                break;
        }
    }

    /**
     * Builds a space-separated list of ids in brackets for logging: groups g1 and g2 give "[ g1 g2
     * ]", and null gives "[ ]".
     */
    public static String getMarketGroupsLog(List<MarketGroup> groups) {
        StringBuilder log = new StringBuilder("[ ");
        if (groups != null) {
            for (MarketGroup group : groups) {
                log.append(group.getId()).append(" ");
            }
        }
        log.append("]");
        return log.toString();
    }

    /**
     * Formats a market id together with its market group ids, for example "id=m1 mgs: [ a b ]".
     */
    public static String getMarketLog(Market market) {
        StringBuilder log = new StringBuilder("id=" + market.getId() + " mgs: [ ");
        for (String id : market.getMarketGroupIds()) {
            log.append(id).append(" ");
        }
        log.append("]");
        return log.toString();
    }
}
