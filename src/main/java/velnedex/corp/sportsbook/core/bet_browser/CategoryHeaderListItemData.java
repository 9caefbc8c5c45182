/*
 * Models a section header row in a category list: which section it heads, whether it is collapsed
 * and whether pin mode is shown. Its list id is the enum constant's name, so each section type has
 * one fixed id, and the title is looked up through the resources provider from that enum.
 */
package velnedex.corp.sportsbook.core.bet_browser;

import velnedex.corp.sportsbook.core.IResourcesProvider;
import velnedex.corp.sportsbook.core.data.ListItemData;

import javax.validation.constraints.NotNull;

public class CategoryHeaderListItemData extends ListItemData {
    private CategoryType mCategoryType;
    private boolean collapsed;
    private boolean isPinned;

    public CategoryHeaderListItemData(@NotNull CategoryType categoryType, boolean collapsed, boolean isPinned) {
        super(categoryType.name());
        mCategoryType = categoryType;
        this.collapsed = collapsed;
        this.isPinned = isPinned;
    }

    public String getTitle(IResourcesProvider resourcesProvider) {
        return resourcesProvider.stringFromEnum(mCategoryType);
    }

    public CategoryType getCategoryType() {
        return mCategoryType;
    }

    @Override
    public Type getType() {
        return Type.CATEGORY_HEADER;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public boolean isPinned() {
        return isPinned;
    }

    /**
     * Only the pinned flag can change after construction; the collapsed state is fixed.
     */
    public void setPinnedMode(boolean pinned) {
        isPinned = pinned;
    }

    public enum CategoryType {
        FAVORITED,
        FEATURED,
        ALL_SPORTS,
        ALL_COMPETITIONS,
    }
}
