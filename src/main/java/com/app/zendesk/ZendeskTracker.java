/*
 * Sets up the Zendesk Support SDK and opens its help centre under an identity that matches the
 * current login state. The constructor initialises Zendesk with an anonymous identity, sets a
 * help-centre locale from the app's language settings, and then initialises Support on top of
 * Zendesk. Login callbacks keep the latest UserInfo in mUserInfo. onHelpAndFaqClick reads it to
 * build the identity just before showing the help centre.
 */
package com.app.zendesk;

import android.app.Activity;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.trackers.BaseTrackerImpl;
import velnedex.corp.sportsbook.client.trackers.events.UserClickEvents;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.data.sbtech.UserInfo;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.AuthorizationErrors;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.data.LoginResponseFull;
import velnedex.corp.sportsbook.core.tracker.events.AuthorizationEvents;

import java.util.Locale;

import javax.annotation.Nonnull;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;

public class ZendeskTracker extends BaseTrackerImpl implements UserClickEvents, AuthorizationEvents {
    /**
     * Last user info from a successful full login. It is reset to null on a login error, on logout
     * and on session expiry, so the next help-centre visit is fully anonymous.
     */
    private UserInfo mUserInfo;

    public ZendeskTracker(App application, String zendUrl, String zendAppId, String zendOauthClientId) {
        super(application);
        try {
            Zendesk.INSTANCE.init(mApp, zendUrl, zendAppId, zendOauthClientId);
            Zendesk.INSTANCE.setIdentity(new AnonymousIdentity());
            Support.INSTANCE.setHelpCenterLocaleOverride(new Locale(application.getLanguages().getZendeskSupportLanguage()));
            // Support is initialised from the Zendesk instance, so this call comes after
            // Zendesk.INSTANCE.init above.
            Support.INSTANCE.init(Zendesk.INSTANCE);
        } catch (Throwable e) {
            mIsInitialized = false;
            logger.error("Failed to init Zendesk tracker", e);
        }
    }

    @Override
    public void onClientContextInitialized(ClientContext clientContext) {

    }

    @Override
    public void onHelpAndFaqClick(Activity act) {
        // A null activity means nothing is shown and the identity is not changed.
        if(act == null) {
            return;
        }
        // The identity is rebuilt on every click rather than once at login, so it reflects any
        // change to mUserInfo since the last click. A logged-in user gets an anonymous identity
        // that carries their name and email.
        Identity identity;
        if (mUserInfo == null) {
            identity = new AnonymousIdentity();
        } else {
            identity = new AnonymousIdentity.Builder()
                    .withNameIdentifier(mUserInfo.getUserName())
                    .withEmailIdentifier(mUserInfo.getEmail())
                    .build();
        }
        Zendesk.INSTANCE.setIdentity(identity);
        HelpCenterActivity.builder().show(act);
    }

    @Override
    public void onFinishFullLoginWithSuccess(Authorization.Mode mode, @Nonnull LoginResponseFull loginResponseFull) {
        mUserInfo = loginResponseFull.getUserInfo();
    }

    @Override
    public void onFinishLoginWithError(Authorization.Mode mode, AuthorizationInputData data, AuthorizationErrors.ErrorType errorType, Exception userErrorReason) {
        mUserInfo = null;
    }

    @Override
    public void onLogout() {
        mUserInfo = null;
    }

    @Override
    public void onSessionExpired() {
        mUserInfo = null;
    }
}
