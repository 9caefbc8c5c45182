package velnedex.corp.sportsbook.client.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import velnedex.corp.sportsbook.client.App;
import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.chat.UnreadMessageCountListener;
import velnedex.corp.sportsbook.client.chat.UnreadMessageCounterObservation;
import velnedex.corp.sportsbook.client.chat.ZChat;
import velnedex.corp.sportsbook.client.slidergame.SliderGameActivity;
import velnedex.corp.sportsbook.client.ui.LogoPage;
import velnedex.corp.sportsbook.client.ui.NavigationImpl;
import velnedex.corp.sportsbook.client.ui.NavigationOptions;
import velnedex.corp.sportsbook.client.ui.SliderGameHandler;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.FontDrawable;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.dialog.PendingDialog;
import velnedex.corp.sportsbook.core.main_screen.IMainScreenView;
import velnedex.corp.sportsbook.core.main_screen.MainScreenPresenter;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.Navigation;
import velnedex.corp.sportsbook.core.navigation.PageType;

import ie.imobile.extremepush.PushConnector;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class SportsBookActivity extends SliderGameActivity<MainScreenPresenter> implements IMainScreenView, UnreadMessageCountListener {

    private static final String XPUSH_DEEPLINK_KEY = "XPUSH_DEEPLINK";
    private static final String XPUSH_ID_KEY = "XPUSH_ID";

    public static final String PRESENTER_KEY = "presenter_id_key";

    private FloatingActionButton mCloseChatButton;
    private FloatingActionButton mOpenChatButton;
    private FloatingActionButton mChatBadgeCounter;
    private Runnable mOnSplashScreenHideAction;

    @Nonnull
    private final Set<PageType> mRestrictedDisplayChatPages;

    @Nullable
    private UnreadMessageCounterObservation mUnreadMessagesObserver;
    private NavigationImpl mNavigation;

    public SportsBookActivity() {
        final Set<PageType> restrictedDisplayChatPages = new HashSet<>();
        restrictedDisplayChatPages.add(PageType.BETSLIP);
        restrictedDisplayChatPages.add(PageType.BETSLIP_QUICK);
        restrictedDisplayChatPages.add(PageType.BETSLIP_EMPTY);
        restrictedDisplayChatPages.add(PageType.BETPLACEMENT_SUMMARY);
        restrictedDisplayChatPages.add(PageType.BET_BUILDER);
        restrictedDisplayChatPages.add(PageType.CASINO_GAME);
        mRestrictedDisplayChatPages = Collections.unmodifiableSet(restrictedDisplayChatPages);
        mNavigation = createNavigation();
        mNavigation.addNavigationListener(new ISportsbookNavigation.Listener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onPageAttached(ISportsbookNavigation iSportsbookNavigation, ISportsbookNavigationPage iSportsbookNavigationPage) {
                if (mRestrictedDisplayChatPages.contains(iSportsbookNavigationPage.getType())) {
                    pauseObservingChatSession();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPageDetached(ISportsbookNavigation iSportsbookNavigation, ISportsbookNavigationPage iSportsbookNavigationPage) {
                if(iSportsbookNavigationPage instanceof  LogoPage){
                    mPresenter.onLogoAnimationFinished(SportsBookActivity.this);
                }
                if (mRestrictedDisplayChatPages.contains(iSportsbookNavigationPage.getType())) {
                    resumeObservingChatSession();
                }
            }
        });
    }

    public Navigation getFullNavigation() {
        return getNavigation();
    }

    protected NavigationImpl createNavigation() {
        return new NavigationImpl(this, getNavigationOptions());
    }

    protected NavigationOptions getNavigationOptions() {
        final NavigationOptions.Builder builder = new NavigationOptions.Builder()
                .setLayerRes(PageType.Layer.EVENT_WIDGET, R.id.layer_event_widgets_container)
                .setLayerRes(PageType.Layer.MAIN, R.id.layer_0_container)
                .setLayerRes(PageType.Layer.SINGLE_EVENT, R.id.layer_1_container)
                .setLayerRes(PageType.Layer.SEV_STATISTICS, R.id.layer_sev_stats_container)
                .setLayerRes(PageType.Layer.BETSLIP, R.id.layer_3_container)
                .setLayerRes(PageType.Layer.FULLSCREEN_WITH_FOOTER, R.id.layer_4_container)
                .setLayerRes(PageType.Layer.BROWSER_WITH_FOOTER, R.id.layer_browser_container)
                .setLayerRes(PageType.Layer.FULLSCREEN, R.id.layer_5_container)
                .setLayerRes(PageType.Layer.DIALOG, R.id.layer_6_container)
                .setSliderGameHandler(new SliderGameHandler(this));

        return builder.build();
    }

    private void checkIntent(Intent intent) {
        if(intent.getScheme() != null){
            final Uri uri = intent.getData();
            if (uri != null) {
                final String deepLink = uri.toString();
                handleDeepLink(deepLink);
            }
        }
    }

    private void handleXtremePush(Intent intent) {
        final String deepLink = intent.getStringExtra(XPUSH_DEEPLINK_KEY);
        final String pushId = intent.getStringExtra(XPUSH_ID_KEY);
        if (deepLink != null) {
            handleDeepLink(deepLink);
        }

        // tell xtremepush we've seen this push
        if (pushId != null && PushConnector.mPushConnector != null) {
            PushConnector.mPushConnector.markPushAsRead(pushId);
        }
    }

    public void handleDeepLink(@Nonnull String deepLink) {
        try {
            final URI uri = URI.create(deepLink);
            if (mNavigation.isSplashScreenDisplayed()) {
                mOnSplashScreenHideAction = () -> {
                    mNavigation.runDeepLink(uri);
                };
            } else {
                mNavigation.runDeepLink(uri);
            }
        } catch (Exception e) {//catch bad deeplinks
            System.out.println("failed to load deeplink: " + deepLink);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (PushConnector.mPushConnector != null) {
            PushConnector.mPushConnector.onNewIntent(intent);
        }
        checkIntent(intent);
        if(intent.getExtras() != null) {
            if (intent.getExtras().getString(ZChat.CURRENT_CHAT_ID) != null) {
                startObservingChatSession(this, intent.getExtras().getString((ZChat.LAST_SEEN_MESSAGE_ID)));
            } else {
                stopObservingSession();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        final App app = (App)newBase.getApplicationContext();
        newBase = app.getLanguages().updateBaseContextLocale(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.BaseWindowAnimationTransition);
        mNavigation.showLogo();
    }

    private void initChatButtons() {

        FontDrawable drawable = new FontDrawable(this);
        drawable.setCurrentString(R.string.gs_icon_close);
        drawable.setTextSize(44);
        drawable.setColor(ContextCompat.getColor(this, R.color.chat_close_button_text));

        // add close chat button
        mCloseChatButton = new FloatingActionButton(this);
        mCloseChatButton.setVisibility(View.INVISIBLE);
        mCloseChatButton.setId(R.id.close_chat_btn);
        mCloseChatButton.setOnClickListener(v -> {
            endChat();
        });

        mCloseChatButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.chat_close_button_bkg)));
        mCloseChatButton.setImageDrawable(drawable);

        FontDrawable messageDrawable = new FontDrawable(this);
        messageDrawable.setTextSize(44);
        messageDrawable.setCurrentString(R.string.gs_icon_chat_bubble);
        messageDrawable.setColor(ContextCompat.getColor(this, R.color.chat_open_button_text));

        mOpenChatButton = new FloatingActionButton(this);
        mOpenChatButton.setVisibility(View.INVISIBLE);
        mOpenChatButton.setId(R.id.counter_chat_btn);
        mOpenChatButton.setOnClickListener(v -> {
            stopObservingSession();
            mNavigation.openChat();
        });

        mOpenChatButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.sb_colour8_8)));
        mOpenChatButton.setImageDrawable(messageDrawable);
        mOpenChatButton.setCompatPressedTranslationZ(0);

        // add badge counter
        mChatBadgeCounter = new FloatingActionButton(this);
        mChatBadgeCounter.setId(R.id.counter_chat_badge);
        mChatBadgeCounter.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.recycler_category_ev_count_live)));
        mChatBadgeCounter.setVisibility(View.INVISIBLE);

        // set layout
        int pixel40 = UiTools.getPixelForDp(this, 36);
        ViewGroup layout = findViewById(android.R.id.content);
        layout.addView(mCloseChatButton, new ViewGroup.LayoutParams(pixel40, pixel40));
        layout.addView(mOpenChatButton, new ViewGroup.LayoutParams(pixel40, pixel40));
        layout.addView(mChatBadgeCounter, new ViewGroup.LayoutParams(pixel40 / 2, pixel40 / 2));

        // set layout params
        FrameLayout.LayoutParams closeChatLP = (FrameLayout.LayoutParams) mCloseChatButton.getLayoutParams();
        closeChatLP.gravity = Gravity.BOTTOM | Gravity.LEFT;
        closeChatLP.bottomMargin = UiTools.getPixelForDp(this, 114);
        closeChatLP.leftMargin = UiTools.getPixelForDp(this, 17);

        FrameLayout.LayoutParams chatBtnLP = (FrameLayout.LayoutParams) mOpenChatButton.getLayoutParams();
        chatBtnLP.gravity = Gravity.BOTTOM | Gravity.LEFT;
        chatBtnLP.bottomMargin = UiTools.getPixelForDp(this, 74);
        chatBtnLP.leftMargin = UiTools.getPixelForDp(this, 17);

        FrameLayout.LayoutParams chatCountLP = (FrameLayout.LayoutParams) mChatBadgeCounter.getLayoutParams();
        chatCountLP.gravity = Gravity.BOTTOM | Gravity.LEFT;
        chatCountLP.bottomMargin = UiTools.getPixelForDp(this, 114 - 20);
        chatCountLP.leftMargin = UiTools.getPixelForDp(this, 40);
    }

    @Override
    public MainScreenPresenter createPresenter(IClientContext clientContext) {
        return new MainScreenPresenter(clientContext);
    }

    @Override
    public void showProgressView() {
        View progressView = findViewById(R.id.splash_screen_progress_view);
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(layoutId);
        if (layoutId == R.layout.activity_main) {
            initChatButtons();
        }
    }

    @Override
    public void showContent() {
        mNavigation.showContent();
        checkIntent(getIntent());
    }

    @Override
    public void hideSplashScreenView() {
        mNavigation.hideSplashScreenView(mOnSplashScreenHideAction);
    }

    @Override
    public void showStartupFingerprintDialog() {
        mNavigation.showStartupFingerprintDialog(mOnSplashScreenHideAction);
    }

    @Override
    public boolean showDialog(final PendingDialog dialog) {
        return mNavigation.showDialog(dialog);
    }

    @Override
    public void updateDialog(final PendingDialog dialog) {
        mNavigation.updateDialog(dialog);
    }

    @Override
    public boolean hideDialog(final PendingDialog dialog) {
        return mNavigation.hideDialog(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mNavigation.onActivitySaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mNavigation.onActivityRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mNavigation.onActivityStarted();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mNavigation.onActivityResume();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        resumeObservingChatSession();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mNavigation.onActivityPause();
        pauseObservingChatSession();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mNavigation.onActivityStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PushConnector.mPushConnector != null) {
            PushConnector.mPushConnector.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onChangedToLandscape();
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                onChangedToPortrait();
                break;
            default:
                break;
        }
        ClientContext.getInstance().getSessionReminder().onConfigurationChanged();
    }

    @Override
    public void onChangedToLandscape() {
        super.onChangedToLandscape();
        pauseObservingChatSession();
    }

    @Override
    public void onChangedToPortrait() {
        super.onChangedToPortrait();
        resumeObservingChatSession();
    }

    @Override
    public void onBackPressed() {
        mNavigation.navigateBack(pageWasHandled -> {
            if (!pageWasHandled) {
                super.onBackPressed();
            }
        });
    }

    @Override
    public boolean exit() {
        finish();
        return true;
    }

    @Override
    public void postUIThread(final Runnable action) {
        mNavigation.postUIThread(action);
    }

    @Override
    public void postUIThread(final Runnable action, final long delayMillis) {
        mNavigation.postUIThread(action, delayMillis);
    }

    @Override
    public void cancelUIThreadAction(final Runnable action) {
        mNavigation.cancelUIThreadAction(action);
    }

    @Override
    public void postUIAction(final String tag, final int priority, final Runnable action) {
        mNavigation.postUIAction(tag, priority, action);
    }

    @Override
    public NavigationImpl getNavigation() {
        return mNavigation;
    }

    public void runLogoAppearedAction(final Runnable action) {
        mPresenter.runLogoAppearedAction(action);
    }

    @Override
    public void onSliderOpened(boolean isSlotGame) {
        super.onSliderOpened(isSlotGame);
        pauseObservingChatSession();
    }

    @Override
    public void onSliderClosed() {
        super.onSliderClosed();
        resumeObservingChatSession();
    }

    @Override
    public void willShowConversation(final int unreadMessageCount) {
        showChatButtons();
        unreadMessageCountChanged(unreadMessageCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopObservingSession();
        mNavigation.onActivityDestroy();
    }

    @Override
    public void willCloseConversation() {
        hideChatButtons();
    }

    @Override
    public void unreadMessageCountChanged(final int count) {
        if (count > 0) {
            FontDrawable unreadCounterDrawable = new FontDrawable(this, ResourcesCompat.getFont(this, R.font.font_din_pro_reg));
            unreadCounterDrawable.setTextSize(UiTools.getPixelForDp(this, 10));
            unreadCounterDrawable.setCurrentString(String.valueOf(count));

            mChatBadgeCounter.setImageDrawable(unreadCounterDrawable);

            if (mChatBadgeCounter.getVisibility() != View.VISIBLE) {
                mChatBadgeCounter.show();
            } else {
                mChatBadgeCounter.setVisibility(View.VISIBLE);
            }
        } else {
            mChatBadgeCounter.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideChatButtons() {
        runOnUiThread(()->{
            mCloseChatButton.hide();
            mOpenChatButton.hide();
            mChatBadgeCounter.hide();
        });
    }

    @Override
    public void showChatButtons() {
        mCloseChatButton.show();
        mOpenChatButton.show();
    }

    private void startObservingChatSession(@Nonnull final UnreadMessageCountListener listener, final String lastMessageId) {
        cancelChatObservation();
        mUnreadMessagesObserver = new UnreadMessageCounterObservation(listener, lastMessageId);
    }

    private void pauseObservingChatSession() {
        cancelChatObservation();
    }

    private void resumeObservingChatSession() {
        ISportsbookNavigationPage page = getNavigation().getTopVisiblePage();
        if (page != null && mRestrictedDisplayChatPages.contains(page.getType())) {
            return;
        }

        final int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (mUnreadMessagesObserver != null) {
                    startObservingChatSession(this, mUnreadMessagesObserver.getLastMessageId());
                }
                break;
        }
    }

    private void endChat() {
        if (mUnreadMessagesObserver != null) {
            mUnreadMessagesObserver.endChat();
            mUnreadMessagesObserver = null;
        }
    }

    private void stopObservingSession() {
        cancelChatObservation();
        this.mUnreadMessagesObserver = null;
    }

    private void cancelChatObservation() {
        if (mUnreadMessagesObserver != null && !mUnreadMessagesObserver.isCancelled()) {
            mUnreadMessagesObserver.cancel();
        }
    }
}
