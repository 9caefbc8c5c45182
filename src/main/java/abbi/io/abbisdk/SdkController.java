package abbi.io.abbisdk;

/**
 * The SDK's modes: active once started (until stopped or hidden); power mode adds the bubble
 * (preview) mode, the action (edit) mode and the panel mode.
 */
public class SdkController {
    private static SdkController instance;
    private boolean bubbleMode;
    private boolean actionMode;
    private boolean panelMode;

    public static synchronized SdkController getInstance() {
        if (instance == null) {
            instance = new SdkController();
        }
        return instance;
    }

    public boolean isActive() {
        return SdkState.getInstance().isActive();
    }

    public synchronized boolean isInBubbleMode() {
        return bubbleMode;
    }

    public synchronized void setBubbleMode(boolean bubbleMode) {
        this.bubbleMode = bubbleMode;
    }

    public synchronized boolean isInActionMode() {
        return actionMode;
    }

    public synchronized void setActionMode(boolean actionMode) {
        this.actionMode = actionMode;
    }

    public synchronized boolean isInPanelMode() {
        return panelMode;
    }

    public synchronized void setPanelMode(boolean panelMode) {
        this.panelMode = panelMode;
    }
}
