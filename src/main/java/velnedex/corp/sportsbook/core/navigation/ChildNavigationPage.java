/*
 * Wraps a NavigationPage and forwards each page operation to it, so a child component can be
 * handed out as a full page. The child shares the parent's type, arguments, serializables, layout
 * listeners, UI-thread scheduling and navigation. It holds no state besides the parent reference,
 * so a read or write through the child is a call on the parent. Navigation is resolved through the
 * parent's full navigation rather than through a separate one.
 */
package velnedex.corp.sportsbook.core.navigation;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ChildNavigationPage implements NavigationPage {
    /**
     * The only state, fixed at construction; it is never null-checked, so a null parent fails on
     * first use.
     */
    private final NavigationPage mParent;

    /**
     * Same result as the interface default: the parent's Navigation is returned, and it fits
     * ISportsbookNavigation because Navigation extends it.
     */
    @Override
    public ISportsbookNavigation getNavigation() {
        return getFullNavigation();
    }

    public ChildNavigationPage(NavigationPage parent) {
        mParent = parent;
    }

    /**
     * getLayer reads getType().layer, so reporting the parent's type also makes the child report
     * the parent's layer.
     */
    @Override
    public PageType getType() {
        return mParent.getType();
    }

    @Override
    public boolean isLoginRequired() {
        return mParent.isLoginRequired();
    }

    @Override
    public boolean isOpenAfterSessionExpired() {
        return mParent.isOpenAfterSessionExpired();
    }

    @Override
    public boolean canBeReopened() {
        return mParent.canBeReopened();
    }

    /**
     * Refreshes the parent page, not only the part this child represents.
     */
    @Override
    public void forceUpdate() {
        mParent.forceUpdate();
    }

    @Override
    public boolean isClosing() {
        return mParent.isClosing();
    }

    @Nullable
    @Override
    public String getArgument(@Nonnull String argumentName) {
        return mParent.getArgument(argumentName);
    }

    @Override
    public int getIntArgument(@Nonnull String argumentName, int defaultValue) {
        return mParent.getIntArgument(argumentName, defaultValue);
    }

    @Override
    public long getLongArgument(@Nonnull String argumentName, long defaultValue) {
        return mParent.getLongArgument(argumentName, defaultValue);
    }

    @Override
    public boolean getBoolArgument(@Nonnull String argumentName, boolean defaultValue) {
        return mParent.getBoolArgument(argumentName, defaultValue);
    }

    @Override
    public boolean removeArgument(@Nonnull String argumentName) {
        return mParent.removeArgument(argumentName);
    }

    /**
     * Argument writes are forwarded to the parent, so they are seen by the parent and by any other
     * child wrapping the same parent; the boolean is whatever the parent returns.
     */
    @Override
    public boolean setArgument(@Nonnull String argumentName, @Nonnull String value) {
        return mParent.setArgument(argumentName, value);
    }

    @Override
    public boolean setIntArgument(@Nonnull String argumentName, int value) {
        return mParent.setIntArgument(argumentName, value);
    }

    @Nullable
    @Override
    public String[] getArgumentsArray(@Nonnull String key) {
        return mParent.getArgumentsArray(key);
    }

    @Nullable
    @Override
    public Serializable getSerializable(@Nonnull String key) {
        return mParent.getSerializable(key);
    }

    @Override
    public void setSerializable(@Nonnull String key, Serializable value) {
        mParent.setSerializable(key, value);
    }

    @Override
    public Map<String, String> getArgumentsMap() {
        return mParent.getArgumentsMap();
    }

    @Override
    public boolean requireFullscreenActivity() {
        return mParent.requireFullscreenActivity();
    }

    @Override
    public boolean requireActivityRotation() {
        return mParent.requireActivityRotation();
    }

    /**
     * Registration is handed to the parent, so a listener added through the child can be removed
     * through either the child or the parent.
     */
    @Override
    public void addLayoutReadyListener(LayoutReadyListener listener) {
        mParent.addLayoutReadyListener(listener);
    }

    @Override
    public void removeLayoutReadyListener(LayoutReadyListener listener) {
        mParent.removeLayoutReadyListener(listener);
    }

    /**
     * Exit is not scoped to the child: it asks the parent page to exit.
     */
    @Override
    public boolean exit() {
        return mParent.exit();
    }

    @Override
    public void postUIThread(Runnable action) {
        mParent.postUIThread(action);
    }

    @Override
    public void postUIThread(Runnable action, long delay) {
        mParent.postUIThread(action, delay);
    }

    @Override
    public void cancelUIThreadAction(Runnable action) {
        mParent.cancelUIThreadAction(action);
    }

    @Override
    public void postUIAction(String action, int priority, Runnable r) {
        mParent.postUIAction(action, priority, r);
    }

    @Override
    public Navigation getFullNavigation() {
        return mParent.getFullNavigation();
    }
}
