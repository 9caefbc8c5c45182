package abbi.io.abbisdk;

/**
 * What the power-mode screens share: the logged-in user's session (the data store), the screen
 * stack and the overlay with the bubble, which exists from creation until released.
 */
public class SdkComponents {
    private final LoginSession dataStore;
    private final ScreenManager manager = new ScreenManager();
    private OverlayViewManager overlay;

    /**
     * The stack of power-mode screens: only the top one is attached.
     */
    public static class ScreenManager {
        private LauncherBase current;

        public void push(LauncherBase screen) {
            if (current != null) {
                current.detach();
            }
            current = screen;
            if (screen != null) {
                screen.attach();
            }
        }
    }

    public SdkComponents(LoginSession dataStore) {
        this.dataStore = dataStore;
        this.overlay = new OverlayViewManager();
    }

    public LoginSession getDataStore() {
        return dataStore;
    }

    public ScreenManager getManager() {
        return manager;
    }

    public OverlayViewManager getOverlay() {
        return overlay;
    }

    public boolean hasOverlay() {
        return overlay != null;
    }

    /**
     * Takes the overlay off the screen and drops it.
     */
    public void releaseOverlay() {
        if (overlay != null) {
            overlay.detachViews();
            overlay = null;
        }
    }
}
