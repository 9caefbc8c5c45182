/*
 * Routes named actions through LocalBroadcastManager to listeners held by weak references.
 * registerListener stores a Subscription under the listener's toString key and registers that
 * subscription's receiver for each of its actions. actionListeners maps each action to the keys
 * linked to it, and send skips the broadcast when no key is linked. A receiver prunes
 * subscriptions whose listener has been collected, and unregisterListener removes every
 * subscription for a key at once.
 */
package abbi.io.abbisdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches local broadcasts to weakly held listeners
 */
public class EventBus {

    private static final EventBus instance = new EventBus();
    /**
     * Maps each listener's toString key to its subscriptions, so listeners are told apart by
     * toString; the default Object.toString combines class name and hash code.
     */
    private final Map<String, List<Subscription>> subscriptions = new HashMap<>();
    private final Map<String, List<String>> actionListeners = new HashMap<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return instance;
    }

    private BroadcastReceiver createReceiver(final String key) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                List<Subscription> receiversMetaList = subscriptions.get(key);

                if (receiversMetaList == null || receiversMetaList.isEmpty()) {
                    return;
                }

                // Delivers to the first subscription under the key whose listener is still
                // reachable, then stops. Collected listeners found before it are unregistered and
                // removed; i-- keeps the next entry from being skipped when the list shifts. The
                // key is unlinked from the action once no remaining subscription names that
                // action.
                for (int i = 0; i < receiversMetaList.size(); ++i) {
                    Subscription receiverMeta = receiversMetaList.get(i);
                    if (receiverMeta.listener.get() != null) {
                        receiverMeta.listener.get().onBroadcast(action, intent.getExtras());
                        return;
                    } else {
                        Logger2.warn("onReceive() weak refrence %s was removed.", key);
                        getManager().unregisterReceiver(receiverMeta.receiver);
                        subscriptions.get(key).remove(i--);
                        if (!linksAction(receiversMetaList, action)) {
                            actionListeners.get(action).remove(key);
                        }
                    }
                }
            }
        };
    }

    private static boolean linksAction(List<Subscription> list, String action) {
        for (Subscription s : list) {
            for (String a : s.actions) {
                if (action.equals(a)) {
                    return true;
                }
            }
        }
        return false;
    }

    private LocalBroadcastManager getManager() {
        return LocalBroadcastManager.getInstance(AppContext.getContext());
    }


    /**
     * Removes every subscription stored under the listener's key, unregisters each receiver and
     * unlinks the key from each of its actions. A listener that was never registered is a no-op.
     */
    public void unregisterListener(BroadcastListener listener) {
        String listenerString = listener.toString();
        List<Subscription> metaList = subscriptions.get(listenerString);

        if (metaList == null || metaList.isEmpty()) {
            return;
        }

        subscriptions.remove(listenerString);

        for (Subscription receiverMeta : metaList) {
            getManager().unregisterReceiver(receiverMeta.receiver);

            for (String action : receiverMeta.actions) {
                actionListeners.get(action).remove(listenerString);
            }

        }

    }

    /**
     * Each call adds a new Subscription with its own receiver, even for a listener already
     * registered, so repeated calls add receivers rather than replace them. The key is still
     * linked to each action only once.
     */
    public void registerListener(BroadcastListener listener, String... actions) {
        String listenerString = listener.toString();

        List<Subscription> metaList = subscriptions.get(listenerString);

        if (metaList == null) {
            metaList = new ArrayList<>();

            // Add the meta list to the subscription map (no dups)
            subscriptions.put(listenerString, metaList);
        }

        // Create a holder
        Subscription metaHolder = new Subscription(actions, listener, createReceiver(listenerString));

        // Add the meta holder
        metaList.add(metaHolder);

        // Link the actions
        for (String action : actions) {
            List<String> localListeners = actionListeners.get(action);

            if (localListeners == null) {
                localListeners = new ArrayList<>();
                actionListeners.put(action, localListeners);
            }

            if (!localListeners.contains(listenerString)) {
                localListeners.add(listenerString);
            }

            IntentFilter newIntentFilter = new IntentFilter(action);

            // The one receiver is registered with a separate IntentFilter for each action, so it
            // gets any of them.
            getManager().registerReceiver(metaHolder.receiver, newIntentFilter);
        }

    }

    /**
     * Bundle extras are added to the intent when given. sendBroadcast returns false when no
     * registered filter matches, and that case is logged as an error.
     */
    public void send(String action, Bundle data) {
        List<String> listeners = actionListeners.get(action);
        if(listeners == null || listeners.isEmpty()){
            return;
        }

        // Creating new intent
        Intent messageIntent = new Intent(action);

        if (data != null) {
            messageIntent.putExtras(data);
        }

        if (!getManager().sendBroadcast(messageIntent)) {
            Logger2.error("sending broadcast failed! key: %s. value: %s", action, data == null ? "null" : data);
        }

    }

    static class Subscription {
        private final String[] actions;
        /**
         * Only this weak reference points at the listener, so the bus does not keep it alive; the
         * receiver holds the key string instead.
         */
        private final WeakReference<BroadcastListener> listener;
        private final BroadcastReceiver receiver;

        Subscription(String[] actions, BroadcastListener listener, BroadcastReceiver receiver) {
            this.actions = actions;
            this.listener = new WeakReference<>(listener);
            this.receiver = receiver;
        }
    }

    public interface BroadcastListener {
        void onBroadcast(String action, Bundle data);
    }

}
