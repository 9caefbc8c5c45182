/*
 * Describes a page within sportsbook navigation: its PageType and the layer derived from it, login
 * and reopen flags, string, numeric and serializable arguments, display requirements, and
 * layout-ready listeners. It extends ISportsbookView, so each page can also exit, post UI-thread
 * work and reach navigation.
 */
package velnedex.corp.sportsbook.core.navigation;

import velnedex.corp.sportsbook.core.ISportsbookView;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ISportsbookNavigationPage extends ISportsbookView {
    public static final String LAYER_ARG = "layer_arg";

    /**
     * The layer is derived, not stored: it is read from the type's layer field on each call, so
     * pages with the same type report the same layer unless an implementation overrides this.
     */
    default PageType.Layer getLayer() {
        return getType().layer;
    }

    PageType getType();

    boolean isLoginRequired();

    boolean isOpenAfterSessionExpired();

    boolean canBeReopened();

    void forceUpdate();

    boolean isClosing();

    @Nullable
    String getArgument(@Nonnull String argumentName);

    int getIntArgument(@Nonnull String argumentName, int defaultValue);

    long getLongArgument(@Nonnull String argumentName, long defaultValue);

    boolean getBoolArgument(@Nonnull String argumentName, boolean defaultValue);

    boolean removeArgument(@Nonnull String argumentName);

    boolean setArgument(@Nonnull String argumentName, @Nonnull String value);

    boolean setIntArgument(@Nonnull String argumentName, int value);

    @Nullable
    String[] getArgumentsArray(@Nonnull String key);

    @Nullable
    Serializable getSerializable(@Nonnull String name);

    void setSerializable(@Nonnull String name, Serializable value);

    @Nullable
    Map<String, String> getArgumentsMap();

    boolean requireFullscreenActivity();

    boolean requireActivityRotation();

    void addLayoutReadyListener(LayoutReadyListener listener);

    void removeLayoutReadyListener(LayoutReadyListener listener);

    /**
     * Defaults to true; a page returns false to stay open when a fragment is opened below it.
     */
    default boolean canBeClosedWhenFragmentBelowOpened() {
        return true;
    }
    public interface LayoutReadyListener {
        void onLayoutReady();
    }
}
