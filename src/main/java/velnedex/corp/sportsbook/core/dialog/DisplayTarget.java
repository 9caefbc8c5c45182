package velnedex.corp.sportsbook.core.dialog;

/**
 * Surface that shows, updates and hides pending dialogs. The boolean results of show and hide
 * report whether the dialog was actually shown or hidden.
 */
public interface DisplayTarget {

    /**
     * Called when dialog should be shown
     *
     * @param dialog dialog which should be shown
     * @return true if dialog is shown, false otherwise
     */
    boolean showDialog(PendingDialog dialog);

    /**
     * Called when dialog should be updated
     *
     * @param dialog dialog which should be updated
     */
    void updateDialog(PendingDialog dialog);

    /**
     * Hide params dialog
     *
     * @param dialog dialog which should be hidden
     * @return true if dialog is shown and was hide or false otherwise
     */
    boolean hideDialog(PendingDialog dialog);

}
