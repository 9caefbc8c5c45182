package velnedex.corp.sportsbook.core.dialog;

import java.util.Comparator;

/**
 * Orders dialogs by category ordinal and then by earlier queue time; equal category and equal time
 * compare as 0.
 */
public class PendingDialogPriorityComparator implements Comparator<PendingDialog> {

    @Override
    public int compare(PendingDialog o1, PendingDialog o2) {
        if (o1.getCategory() != o2.getCategory())
            return Integer.signum(o1.getCategory().ordinal() - o2.getCategory().ordinal());
        return Long.signum(o1.mAddToQueueTime - o2.mAddToQueueTime);
    }
}
