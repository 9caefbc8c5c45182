/*
 * Callback run when the visible UI layout changes.
 */
package abbi.io.abbisdk;

public interface UiChangeListener {
    void onUiChanged();
}
