/*
 * Keeps pending dialogs in a priority queue and shows them one at a time on a pluggable display
 * target. Dialogs are added or removed through the public methods. Navigation page attach and
 * detach callbacks move a dialog to DISPLAYED and then to CLOSED. Each change calls
 * tryToShowNextDialog, which offers the queue head to the target only while no queued dialog is
 * SHOWING, DISPLAYED or HIDING. A dialog's status is the only record of where it is in that cycle,
 * and the blocking check depends on it.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.dialog.PendingDialog.Status;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigation;
import velnedex.corp.sportsbook.core.navigation.ISportsbookNavigationPage;

import java.util.Iterator;
import java.util.PriorityQueue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@SuppressWarnings("unused")
public class PendingDialogManager implements ISportsbookNavigation.Listener {

    private static final String TAG = PendingDialogManager.class.getSimpleName();

    private static final int DIALOG_QUEUE_INITIAL_CAPACITY = 10;


    private DisplayTarget mDisplayTarget;
    /**
     * The head is the dialog with the highest category priority and, within a category, the
     * earliest queue time.
     */
    private PriorityQueue<PendingDialog> mDialogQueue = new PriorityQueue<>(DIALOG_QUEUE_INITIAL_CAPACITY, new PendingDialogPriorityComparator());
    private boolean mDialogShowEnabled = true;


    public PendingDialogManager() {
    }

    public void addDialog(@Nonnull PendingDialog dialog) {
        if (!dialog.getType().isMultipleInstancesInQueueAllowed())
            for (PendingDialog dlg : mDialogQueue)
                if (dialog.getType() == dlg.getType()) {
                    // Matches any queued dialog of the type, whatever its status, including one
                    // that is HIDING or CLOSED. The incoming object is then dropped and never
                    // queued, so its id is never reported back.
                    boolean updated = dlg.updateFrom(dialog);
                    boolean displayed = dlg.mStatus == Status.SHOWING || dlg.mStatus == Status.DISPLAYED;
                    // A changed dialog that is already on screen is refreshed in place. Every
                    // other case falls through to a show attempt, which can show a merged dialog
                    // that is still waiting.
                    if (updated && displayed) {
                        if (mDisplayTarget != null) {
                            mDisplayTarget.updateDialog(dlg);
                        }
                    } else {
                        tryToShowNextDialog();
                    }
                    return;
                }

        // The time must be stamped before add because the comparator reads it when the dialog is
        // inserted.
        dialog.mAddToQueueTime = System.currentTimeMillis();
        dialog.mStatus = Status.IN_QUEUE;
        mDialogQueue.add(dialog);
        tryToShowNextDialog();
    }

    public void removeDialogs(@Nonnull PendingDialog.Type type) {
        Iterator<PendingDialog> it = mDialogQueue.iterator();
        PendingDialog dlg;
        while (it.hasNext()) {
            dlg = it.next();
            if (dlg.getType() == type)
                removeDialog(dlg, it);
        }
    }

    public void removeDialog(@Nonnull PendingDialog dialog) {
        removeDialog(dialog, null);
    }

    public void removeDialog(@Nonnull PendingDialog dialog, @Nullable Iterator<PendingDialog> iterator) {
        // Without a display target, nothing is told to hide, and the dialog simply leaves the
        // queue.
        if ((dialog.mStatus == Status.SHOWING || dialog.mStatus == Status.DISPLAYED) && mDisplayTarget != null) {
            dialog.mStatus = Status.HIDING;
            mDisplayTarget.hideDialog(dialog);
        }
        // A HIDING dialog leaves the queue here, so it no longer blocks, and the next dialog can
        // be offered at once.
        if (iterator == null)
            mDialogQueue.remove(dialog);
        else
            iterator.remove();
        tryToShowNextDialog();
    }

    public void setDisplayTarget(@Nonnull DisplayTarget displayTarget) {
        mDisplayTarget = displayTarget;
        // move dialogs to allow showing it again
        for (PendingDialog dlg : mDialogQueue)
            dlg.mStatus = Status.IN_QUEUE;
        tryToShowNextDialog();
    }

    public void unsetDisplayTarget() {
        // Statuses are kept as they are. Until a new target is set, shows are skipped, hides are
        // skipped, and closed dialogs stay queued as CLOSED; setDisplayTarget then resets them to
        // IN_QUEUE and offers them again.
        mDisplayTarget = null;
    }

    //
    //  Implementation of ISportsbookNavigation.Listener
    //

    @Override
    public void onPageAttached(ISportsbookNavigation navi, ISportsbookNavigationPage page) {
        // The work is posted to the UI thread. A page without the argument yields the default -1,
        // which the handlers ignore.
        page.postUIThread(() -> notifyDialogOpened(page.getIntArgument("dialog_id", -1)));
    }

    @Override
    public void onPageDetached(ISportsbookNavigation navi, ISportsbookNavigationPage page) {
        page.postUIThread(() -> notifyDialogClosed(page.getIntArgument("dialog_id", -1)));
    }

    private void notifyDialogOpened(int dialogId) {
        if (dialogId < 0)
            return;
        PendingDialog dialog = dialogWithId(dialogId);
        if (dialog == null)
            return;
        // This only marks the dialog; no next show is attempted, and the DISPLAYED status keeps
        // blocking others.
        dialog.mStatus = Status.DISPLAYED;
    }

    private void notifyDialogClosed(int dialogId) {
        if (dialogId < 0)
            return;
        PendingDialog dialog = dialogWithId(dialogId);
        if (dialog == null)
            return;
        dialog.mStatus = Status.CLOSED;
        if (mDisplayTarget != null) {
            // The dialog leaves the queue only when a target is present; otherwise it stays queued
            // with status CLOSED.
            mDialogQueue.remove(dialog);
        }
        tryToShowNextDialog();
    }


    private void tryToShowNextDialog() {
        PendingDialog dialog = mDialogQueue.peek();
        // The head can be the dialog that is already showing, and the blocking check keeps it from
        // being shown twice.
        if (dialog != null && mDisplayTarget != null && isDialogShowEnabled() && !isDialogShowBlocked()) {
            if (mDisplayTarget.showDialog(dialog))
                dialog.mStatus = Status.SHOWING;
        }
    }

    private String tryToShowDialogFailReason(PendingDialog dialog) {
        // The checks run in the same order as tryToShowNextDialog and return an empty string when
        // none of them fails.
        return
                dialog == null ? "no-dialog" :
                mDisplayTarget == null ? "no-display-target" :
                !isDialogShowEnabled() ? "dialog-show-disabled" :
                isDialogShowBlocked() ? "dialog-show-blocked" : "";
    }

    private boolean isDialogShowEnabled() {
        return mDialogShowEnabled;
    }

    /**
     * This is a linear scan of the whole queue. A single dialog on screen or hiding, of any
     * priority, holds back every other dialog.
     */
    private boolean isDialogShowBlocked() {
        for (PendingDialog dlg : mDialogQueue)
            if (dlg.mStatus == Status.SHOWING || dlg.mStatus == Status.DISPLAYED || dlg.mStatus == Status.HIDING)
                return true;
        return false;
    }


    //region Finders
    @Nullable
    private PendingDialog dialogWithId(int dialogId) {
        // PriorityQueue iteration has no defined order, so if ids or types repeat, whichever match
        // is found first is returned.
        for (PendingDialog dlg : mDialogQueue)
            if (dlg.getId() == dialogId)
                return dlg;
        return null;
    }

    @Nullable
    private PendingDialog dialogWithType(PendingDialog.Type dialogType) {
        for (PendingDialog dlg : mDialogQueue)
            if (dlg.getType() == dialogType)
                return dlg;
        return null;
    }

    @Nullable
    private PendingDialog dialogWithStatus(PendingDialog.Status status) {
        for (PendingDialog dlg : mDialogQueue)
            if (dlg.mStatus == status)
                return dlg;
        return null;
    }
    //endregion

}
