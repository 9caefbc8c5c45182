/*
 * Lets a caller enable or disable the keyboard's up and down navigation controls.
 */
package velnedex.corp.sportsbook.core.keyboard;

public interface ISwitchableKeyboard {
    void setNavigationUpEnabled(boolean isEnabled);
    void setNavigationDownEnabled(boolean isEnabled);
}
