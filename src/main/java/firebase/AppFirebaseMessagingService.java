/*
 * Receives Firebase Cloud Messaging callbacks for the app. A refreshed token is passed first to
 * the UI track dispatcher and then shared with the push library's PushConnector. Incoming messages
 * are handed to PushConnector only when it recognizes them as its own, and other messages are
 * ignored. The deleted, sent and send-error callbacks do nothing.
 */
package firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import velnedex.corp.sportsbook.client.trackers.UITrackDispatcher;

import ie.imobile.extremepush.PushConnector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    private Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        UITrackDispatcher.IMPL.onTokenRefresh(token);
        PushConnector.fcmShareToken(this, token);
    }

    @Override
    public void onDeletedMessages() {}

    @Override
    public void onMessageSent(String s) {}

    @Override
    public void onSendError(String s, Exception e) {}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (PushConnector.isXpushMessage(this, remoteMessage)) {
            PushConnector.fcmShareRemoteMessage(this, remoteMessage);
            mLogger.debug("XtremePush: push message received");
        }
    }
}
