/*
 * Holds the text for one expandable description item: a short description, a full one, and whether
 * it is expanded. All three can be changed after construction through the setters.
 */
package velnedex.corp.sportsbook.core.single_event.data;

import javax.annotation.Nonnull;

public class RacingPostItemData {
    private String mDescription;
    private String mFullDescription;
    private boolean mExpand;

    /**
     * Only the short description is marked non-null; the full description may be null.
     */
    public RacingPostItemData(@Nonnull String description, String fullDescription, boolean expanded) {
        mDescription = description;
        mFullDescription = fullDescription;
        mExpand = expanded;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getFullDescription() {
        return mFullDescription;
    }

    public boolean isExpanded() {
        return mExpand;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public void setFullDescription(String mFullDescription) {
        this.mFullDescription = mFullDescription;
    }

    public void setExpand(boolean expand) {
        mExpand = expand;
    }
}
