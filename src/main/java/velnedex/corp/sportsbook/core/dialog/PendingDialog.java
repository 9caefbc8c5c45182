/*
 * Describes one dialog waiting to be shown: its type, its priority category, an id, its text, a
 * Boolean value and a free tag. The static factories fix the type and category for each kind of
 * dialog. The queue time and status fields are package-private because the manager in this package
 * writes them and the comparator reads them. When a later dialog of the same type arrives,
 * updateFrom merges its text and value into the queued one.
 */
package velnedex.corp.sportsbook.core.dialog;

import velnedex.corp.sportsbook.core.util.ObjectUtils;
import velnedex.corp.sportsbook.core.util.RandomEx;

public class PendingDialog {

    enum Status {NOT_IN_QUEUE, IN_QUEUE, SHOWING, DISPLAYED, HIDING, CLOSED}
    /**
     * The comparator sorts by ordinal, so APP_USE_PREVENTION (0) is placed ahead of INFORMATIONAL
     * (1) in the queue.
     */
    public enum Category {APP_USE_PREVENTION, INFORMATIONAL}

    @SuppressWarnings("unused")
    public enum Type {
        /**
         * Every constant passes false, so the manager keeps at most one queued dialog per type and
         * folds later arrivals into that one.
         */
        MAINTENANCE(false),
        DISABLE_APP(false),
        UPDATE_APP(false),
        NOTIFICATION_OPTIONS(false);
        private final boolean mIsMultipleInstancesInQueueAllowed;

        Type(boolean isMultipleInstancesInQueueAllowed) {
            mIsMultipleInstancesInQueueAllowed = isMultipleInstancesInQueueAllowed;
        }

        public boolean isMultipleInstancesInQueueAllowed() {
            return mIsMultipleInstancesInQueueAllowed;
        }
    }

    public static PendingDialog onMaintenance(String description) {
        return new PendingDialog(Type.MAINTENANCE, Category.APP_USE_PREVENTION, description);
    }

    public static PendingDialog onDisableApp() {
        return new PendingDialog(Type.DISABLE_APP, Category.APP_USE_PREVENTION);
    }

    /**
     * A mandatory update gets APP_USE_PREVENTION and value true; an optional one gets
     * INFORMATIONAL and value false.
     */
    public static PendingDialog onUpdateApp(boolean isMandatory, String text) {
        return new PendingDialog(
                Type.UPDATE_APP,
                isMandatory ? Category.APP_USE_PREVENTION : Category.INFORMATIONAL,
                text,
                isMandatory);
    }

    public static PendingDialog getNotificationOptions() {
        return new PendingDialog(Type.NOTIFICATION_OPTIONS, Category.INFORMATIONAL);
    }


    static final int MIN_ID_VALUE = 0;
    private static final RandomEx       ID_GENERATOR = new RandomEx();

    private final int                   mId;
    private final Type                  mType;
    private final Category              mCategory;
    /**
     * Written by the manager just before insertion; the comparator reads it, so changing it while
     * the dialog is queued would break the queue's ordering.
     */
    long                                mAddToQueueTime;
    Status                              mStatus;
    private String                      mText;
    private Boolean                     mValue;
    private Object                      mTag;

    @SuppressWarnings("SameParameterValue")
    private PendingDialog(Type type, Category category, String text, Boolean value) {
        // Pages report this id back through their dialog_id argument, and the manager ignores any
        // id below zero.
        mId = ID_GENERATOR.nextNonNegative();
        mType = type;
        mCategory = category;
        mStatus = Status.NOT_IN_QUEUE;
        mText = text;
        mValue = value;
    }

    @SuppressWarnings("SameParameterValue")
    private PendingDialog(Type type, Category category, String text) {
        // Dialogs built through this constructor always carry value false.
        this(type, category, text, false);
    }

    private PendingDialog(Type type, Category category) {
        this(type, category, null);
    }

    public int getId() {
        return mId;
    }

    public Type getType() {
        return mType;
    }

    public Category getCategory() {
        return mCategory;
    }

    public String getText() {
        return mText;
    }

    public Boolean getValue() {
        return mValue;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }


    /**
     * Only text and value are copied, and each is compared through ObjectUtils.equals. Id, type,
     * category, status, queue time and tag are kept. For example, an optional UPDATE_APP merged
     * with a mandatory one gets value true and returns true, but it keeps INFORMATIONAL priority.
     */
    public boolean updateFrom(PendingDialog src) {
        boolean changed = !ObjectUtils.equals(mText, src.mText) || !ObjectUtils.equals(mValue, src.mValue);
        mText = src.mText;
        mValue = src.mValue;
        return changed;
    }

    @Override
    public String toString() {
        return
                "id=" + mId +
                ", type=" + mType.name() +
                ", category=" + mCategory.name();
    }
}
