/*
 * Serves as the base presenter for one event page. It keeps the page's event id and event, plus a
 * socket callback that stores the event when it is initialised and forwards event messages to an
 * optional parent callback. Common channels are the default single-event message types. While the
 * page is selected, the MARKETS channel is subscribed as well, and setSelected drives that switch.
 * While a view is bound, the presenter listens to navigation and tells the subclass when an
 * event-widgets page is detached.
 */
package velnedex.corp.sportsbook.core.single_event;

import velnedex.corp.sportsbook.core.BasePresenter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.bean.Event;
import velnedex.corp.sportsbook.core.bet_browser.EventMessageHandlerCallback;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;
import velnedex.corp.sportsbook.core.network.ws.IMessageHandler;

import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class SingleEventBasePagePresenter<V extends ISingleEventBaseView.PageView> extends BasePresenter<V> implements ISportsbookNavigation.Listener {

    public static class BaseEventMessagesCallback<P extends SingleEventBasePagePresenter> extends EventMessageHandlerCallback {
        /**
         * This initializer calls an overridable method and runs before a subclass constructor
         * body, so an override cannot rely on the subclass's own fields.
         */
        private final Set<IMessageHandler.MessageType> mSelectedEventChannelsAddition = createSelectedEventChannelsAddition();

        protected P mPresenter;

        private IMessageHandler.EventCallback mParentCallback;

        BaseEventMessagesCallback(P presenter, final String eventId) {
            super(presenter.mClientContext, eventId);
            mPresenter = presenter;
        }

        EnumSet<IMessageHandler.MessageType> createSelectedEventChannelsAddition() {
            return EnumSet.of(IMessageHandler.MessageType.MARKETS);
        }

        @Override
        protected Event getEvent(final String eventId) {
            // Returns the presenter's event only when its id matches eventId, otherwise null.
            return (mPresenter.mEvent == null || !mPresenter.mEvent.getId().equals(eventId)) ? null : mPresenter.mEvent;
        }

        @Override
        protected void onInitEvent(final Event event) {
            // Stores the initialised event on the presenter, which is where getEvent and the
            // subscription checks read it.
            mPresenter.mEvent = event;
        }

        @Override
        public void onEventMessageReceived(IMessageHandler.MessageType messageType, IMessageHandler.Operation operation, Event eventDelta) {
            super.onEventMessageReceived(messageType, operation, eventDelta);
            if (mParentCallback != null) {
                mParentCallback.onEventMessageReceived(messageType, operation, eventDelta);
            }
        }

        /**
         * Registration is deferred to the periodic-tasks executor, and the message handler is
         * looked up when the task runs rather than when subscribe is called.
         */
        private void subscribe(final String eventId, final Set<IMessageHandler.MessageType> messageTypes) {
            mPresenter.mClientContext.getPeriodicTasks().execute(() -> {
                IMessageHandler messageHandler = mPresenter.mClientContext.getWebSocketManager().getMessageHandler();
                messageHandler.addEventCallback(BaseEventMessagesCallback.this, messageTypes, eventId);
            });
        }

        private void unsubscribe(final String eventId, final Set<IMessageHandler.MessageType> messageTypes) {
            mPresenter.mClientContext.getPeriodicTasks().execute(() -> {
                IMessageHandler messageHandler = mPresenter.mClientContext.getWebSocketManager().getMessageHandler();
                messageHandler.removeEventCallback(BaseEventMessagesCallback.this, messageTypes, eventId);
            });
        }

    }


    /**
     * Created in the constructor before mEventId and mEvent are assigned, so createCallbackHandler
     * implementations see both of them unset.
     */
    final BaseEventMessagesCallback mSocketCallbackHandler;
    final String mEventId;
    Event mEvent;

    /**
     * Updated by setSelected; performSubscription reads it to decide between subscribing and
     * unsubscribing the selected-event channels.
     */
    private boolean isSelected;

    SingleEventBasePagePresenter(IClientContext clientContext, final String eventId, @Nullable Event event) {
        super(clientContext);
        mSocketCallbackHandler = createCallbackHandler();
        mEventId = eventId;
        mEvent = event;
    }

    @Override
    protected void onViewBound(@Nonnull final V view) {
        super.onViewBound(view);
        view.getNavigation().addNavigationListener(this);
    }

    @Override
    protected void onViewUnbound(V view) {
        super.onViewUnbound(view);
        view.getNavigation().removeNavigationListener(this);
    }

    @Override
    public void onPageAttached(final ISportsbookNavigation navigation, final ISportsbookNavigationPage page) {
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navigation, ISportsbookNavigationPage page) {
        // Reacts only to event-widgets pages, and only once an event is known.
        if (page.getType() == PageType.EVENT_WIDGETS && mEvent != null) {
            onEventWidgetClosed();
        }
    }

    abstract BaseEventMessagesCallback createCallbackHandler();

    public abstract void onEventWidgetClosed();

    public void subscribeCommonEventChannels() {
        // Subscribes only when an event is known and its provider approves subscription for the
        // event's extended state.
        if (mEvent != null && mEvent.getProvider().shouldPerformSubscription(mEvent.getExtendedState())) {
            mSocketCallbackHandler.subscribe(mEventId, IMessageHandler.MessageType.defaultSevMessageTypes(mEvent));
        }
    }

    public void subscribeSelectedEventChannels() {
        if (mEvent != null && mEvent.getProvider().shouldPerformSubscription(mEvent.getExtendedState())) {
            mSocketCallbackHandler.subscribe(mEventId, mSocketCallbackHandler.mSelectedEventChannelsAddition);
        }
    }

    public void unsubscribeSelectedEventChannels() {
        // Unlike subscribing, unsubscribing is not gated on mEvent or on the provider.
        mSocketCallbackHandler.unsubscribe(mEventId, mSocketCallbackHandler.mSelectedEventChannelsAddition);
    }

    public void unsubscribeAllEventChannels() {
        // Unsubscribes the default types plus the selected-event addition in a single call. For
        // example, the default set plus MARKETS becomes one EnumSet, and any type present in both
        // appears only once.
        mSocketCallbackHandler.unsubscribe(mEventId, uniteChannelSet(IMessageHandler.MessageType.defaultSevMessageTypes(mEvent), mSocketCallbackHandler.mSelectedEventChannelsAddition));
    }

    public void setParentCallback(IMessageHandler.EventCallback parentCallback) {
        mSocketCallbackHandler.mParentCallback = parentCallback;
    }

    private static Set<IMessageHandler.MessageType> uniteChannelSet(Set<IMessageHandler.MessageType> set1, Set<IMessageHandler.MessageType> set2) {
        // Builds a fresh EnumSet, so neither input set is modified.
        EnumSet<IMessageHandler.MessageType> unitedSet = EnumSet.noneOf(IMessageHandler.MessageType.class);
        unitedSet.addAll(set1);
        unitedSet.addAll(set2);
        return unitedSet;
    }

    @Nullable
    public V getAttachedView() {
        return view();
    }

    protected void onSelectedStateChanged(final boolean isSelected) {
        performSubscription();
    }

    /**
     * Decides from the stored field, not from any argument.
     */
    protected void performSubscription() {
        if (isSelected) {
            subscribeSelectedEventChannels();
        } else {
            unsubscribeSelectedEventChannels();
        }
    }

    void setSelected(final boolean isSelected) {
        // The field is set before the hook runs so that performSubscription sees the new value.
        this.isSelected = isSelected;
        onSelectedStateChanged(isSelected);
    }

    @Nonnull
    public String getEventId() {
        return mEventId;
    }
}
