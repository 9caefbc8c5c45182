package velnedex.corp.sportsbook.client.ui;

import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;
import velnedex.corp.sportsbook.core.navigation.PageType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The splash page: no fragment, only the logo animation drawn on the window background. It is
 * attached to the navigation while the animation runs and detached when it ends, so navigation
 * listeners see the splash like any other page.
 */
public class LogoPage implements ISportsbookNavigationPage {

    @Nonnull
    private final SportsbookNavigation mNavigation;
    private final Map<String, String> mArguments = new HashMap<>();
    private final Map<String, Serializable> mSerializables = new HashMap<>();

    public LogoPage(@Nonnull SportsbookNavigation navigation) {
        mNavigation = navigation;
    }

    @Override
    public PageType getType() {
        return PageType.NONE;
    }

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean isOpenAfterSessionExpired() {
        return false;
    }

    @Override
    public boolean canBeReopened() {
        return false;
    }

    @Override
    public void forceUpdate() {
        // the logo has no data to reload
    }

    @Override
    public boolean isClosing() {
        return false;
    }

    @Nullable
    @Override
    public String getArgument(@Nonnull String argumentName) {
        return mArguments.get(argumentName);
    }

    @Override
    public int getIntArgument(@Nonnull String argumentName, int defaultValue) {
        final String value = mArguments.get(argumentName);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public long getLongArgument(@Nonnull String argumentName, long defaultValue) {
        final String value = mArguments.get(argumentName);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    @Override
    public boolean getBoolArgument(@Nonnull String argumentName, boolean defaultValue) {
        final String value = mArguments.get(argumentName);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    @Override
    public boolean removeArgument(@Nonnull String argumentName) {
        return mArguments.remove(argumentName) != null;
    }

    @Override
    public boolean setArgument(@Nonnull String argumentName, @Nonnull String value) {
        mArguments.put(argumentName, value);
        return true;
    }

    @Override
    public boolean setIntArgument(@Nonnull String argumentName, int value) {
        mArguments.put(argumentName, String.valueOf(value));
        return true;
    }

    @Nullable
    @Override
    public String[] getArgumentsArray(@Nonnull String key) {
        final String value = mArguments.get(key);
        return value == null ? null : new String[]{value};
    }

    @Nullable
    @Override
    public Serializable getSerializable(@Nonnull String name) {
        return mSerializables.get(name);
    }

    @Override
    public void setSerializable(@Nonnull String name, Serializable value) {
        mSerializables.put(name, value);
    }

    @Nullable
    @Override
    public Map<String, String> getArgumentsMap() {
        return mArguments;
    }

    @Override
    public boolean requireFullscreenActivity() {
        return false;
    }

    @Override
    public boolean requireActivityRotation() {
        return false;
    }

    @Override
    public void addLayoutReadyListener(LayoutReadyListener listener) {
        // The logo is drawn on the window background, which is laid out already.
        listener.onLayoutReady();
    }

    @Override
    public void removeLayoutReadyListener(LayoutReadyListener listener) {
        // listeners are called at once and never kept
    }

    @Override
    public boolean exit() {
        // the splash leaves when its animation ends, not on request
        return false;
    }

    @Override
    public void postUIThread(Runnable action) {
        mNavigation.postUIThread(action);
    }

    @Override
    public void postUIThread(Runnable action, long delay) {
        mNavigation.postUIThread(action, delay);
    }

    @Override
    public void cancelUIThreadAction(Runnable action) {
        mNavigation.cancelUIThreadAction(action);
    }

    @Override
    public ISportsbookNavigation getNavigation() {
        return mNavigation;
    }

    @Override
    public void postUIAction(String tag, int priority, Runnable action) {
        mNavigation.postUIAction(tag, priority, action);
    }
}
