/*
 * Connects the app's login events to a chat SDK wrapper. The constructor initialises ZChat once. A
 * successful full login pushes the user's details to the chat as visitor info, and logout ends the
 * chat. The remaining event callbacks do nothing.
 */
package com.app.zendesk;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.chat.ZChat;
import velnedex.corp.sportsbook.client.trackers.BaseTrackerImpl;
import velnedex.corp.sportsbook.client.trackers.events.UserClickEvents;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.tracker.events.AuthorizationEvents;

import javax.annotation.Nonnull;

import zendesk.chat.Chat;
import zendesk.chat.Providers;

public class ZendeskChatTracker extends BaseTrackerImpl implements UserClickEvents, AuthorizationEvents {

    public ZendeskChatTracker(App application, String zendChatUrl, String zendChatClientID, String zendChatInAppID) {
        super(application);
        try {
            // Any Throwable from chat setup is caught so it does not propagate out of the
            // constructor; instead the inherited mIsInitialized flag is cleared and the error is
            // logged.
            ZChat.INSTANCE.init(application, zendChatUrl, zendChatClientID, zendChatInAppID);
        } catch (Throwable e) {
            mIsInitialized = false;
            logger.error("Failed to init Zendesk Chat tracker", e);
        }
    }

    @Override
    public void onOpenChat() {

    }

    @Override
    public void onClientContextInitialized(ClientContext clientContext) {}

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull loginResponseFull) {
        updateVisitorInfo(loginResponseFull.getUserInfo());
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData data, AuthorizationErrors.ErrorType errorType, Exception userErrorReason) {

    }

    @Override
    public void onLogout() {
        // Only logout ends the chat; session expiry and login errors leave any running chat
        // untouched.
        ZChat.INSTANCE.endChat();
    }

    @Override
    public void onSessionExpired() {

    }

    /**
     * When Chat.INSTANCE.providers() returns null the visitor info is dropped. Nothing retries it,
     * so it is only set again on the next successful full login.
     */
    private void updateVisitorInfo(UserInfo info){
        Providers chatProvider = Chat.INSTANCE.providers();
        if(chatProvider != null) {
            ZChat.INSTANCE.setVisitorInfo(chatProvider, info);
        }
    }
}
