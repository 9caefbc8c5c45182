/*
 * Shows one ItemGroupButton per item group inside a RadioGroup and reports the user's choice to a
 * Listener as a group id. update() either reuses the existing buttons, when the count matches, or
 * rebuilds them all. It then binds each group and checks and bolds the selected one while its own
 * check callback is detached. Last, it scrolls an enclosing HorizontalScrollView to show a newly
 * selected group. Both onCheckedChanged and scrollToGroupToBeVisible read each child's tag as an
 * ItemGroup, so every child must carry one.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.bean.ItemGroup;

import java.util.List;

public class AnimatedItemGroupsView extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    /**
     * Horizontal padding, gap between buttons and minimum button width, all in pixels converted
     * from dp in init().
     */
    private int mHorizontalPadding;
    private int mHorizontalMargin;
    private Listener mListener;
    /**
     * Selection from the last update(), used to tell whether the selection changed and a scroll is
     * needed.
     */
    private String mSelectedGroupId;
    private int mMinWidth;

    public interface Listener {
        void onGroupChecked(String groupId);

        void onGroupsViewAttachedToWindow();
    }

    public AnimatedItemGroupsView(Context context) {
        super(context);
        init();
    }

    public AnimatedItemGroupsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registered through super because this class's own setOnCheckedChangeListener throws.
        super.setOnCheckedChangeListener(this);

        mHorizontalPadding = UiTools.getPixelForDp(getContext(), 8);
        mHorizontalMargin = UiTools.getPixelForDp(getContext(), 5);
        mMinWidth = UiTools.getPixelForDp(getContext(), 70);
    }

    public void update(List<? extends ItemGroup> itemGroups, String selectedGroupId) {
        // An empty list clears every button and leaves mSelectedGroupId unchanged.
        if (itemGroups.isEmpty()) {
            removeAllViews();
            return;
        }

        // With a different count all buttons are dropped and recreated below; with the same count
        // they are rebound in place.
        if (getChildCount() != itemGroups.size()) {
            removeAllViews();
        }

        for (int i = 0; i < itemGroups.size(); i++) {
            ItemGroup itemGroup = itemGroups.get(i);
            // getChildAt returns null past the last child, which triggers creation; the cast
            // requires every child to be an ItemGroupButton.
            ItemGroupButton button = (ItemGroupButton) getChildAt(i);
            if (button == null) {
                button = new ItemGroupButton(getContext());
                button.setMinimumWidth(mMinWidth);
                LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                int bottomMargin = getResources().getDimensionPixelSize(R.dimen.single_event_market_groups_margin);
                buttonParams.weight = 1;
                buttonParams.bottomMargin = bottomMargin;
                button.setPadding(mHorizontalPadding, 0, mHorizontalPadding, 0);
                button.setLayoutParams(buttonParams);
                addView(button);
            }

            LayoutParams buttonParams = (LayoutParams) button.getLayoutParams();
            // Only the last button has no right gap: with 3 groups, indices 0 and 1 get
            // mHorizontalMargin and index 2 gets 0.
            buttonParams.rightMargin = i < itemGroups.size() - 1 ? mHorizontalMargin : 0;

            button.setItemGroup(itemGroup);
            // The callback is detached so this programmatic setChecked does not reach the Listener
            // as if the user had chosen it; it is reattached after the typeface is set.
            super.setOnCheckedChangeListener(null);
            boolean isSelected = itemGroup.getId().equals(selectedGroupId);
            button.setChecked(isSelected);
            button.setTypeface(isSelected ? Brand.getFontStyle().getBoldFont(getContext()) : Brand.getFontStyle().getRegularFont(getContext()));
            super.setOnCheckedChangeListener(this);
        }

        //Remove unused buttons
        for (int i = getChildCount() - 1; i > itemGroups.size() - 1; i--) {
            removeViewAt(i);
        }

        // Scrolls only when the new id is non-null and differs from the stored one: "a" to "b"
        // scrolls, "a" to "a" or to null does not.
        if ((mSelectedGroupId == null && selectedGroupId != null) || (selectedGroupId != null && !selectedGroupId.equals(mSelectedGroupId))) {
            scrollToGroupToBeVisible(selectedGroupId);
        }
        mSelectedGroupId = selectedGroupId;
    }

    /**
     * Acts only when the parent is a HorizontalScrollView. A button cut off on the left is
     * scrolled to its left edge minus the margin; one cut off on the right gets its right edge
     * plus the margin aligned to the viewport's right. Example: scrollX 0, width 300, right 350,
     * margin 5 gives scrollTo(55).
     */
    public void scrollToGroupToBeVisible(String selectedGroupId) {
        if (selectedGroupId == null) {
            return;
        }
        if (getParent() instanceof HorizontalScrollView) {
            HorizontalScrollView scrollView = (HorizontalScrollView) getParent();
            for (int i = 0; i < getChildCount(); i++) {
                View childAt = getChildAt(i);
                if (((ItemGroup) childAt.getTag()).getId().equals(selectedGroupId)) {
                    if (childAt.getLeft() < scrollView.getScrollX()) {
                        scrollView.scrollTo(childAt.getLeft() - mHorizontalMargin, 0);
                    } else if (childAt.getRight() > scrollView.getScrollX() + scrollView.getWidth()) {
                        scrollView.scrollTo(childAt.getRight() + mHorizontalMargin - scrollView.getWidth(), 0);
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        if (mListener != null) {
            // The id is that of the newly checked button, whose tag holds its ItemGroup.
            ItemGroup itemGroup = (ItemGroup) radioGroup.findViewById(id).getTag();
            mListener.onGroupChecked(itemGroup.getId());
        }
    }

    @Override
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        // Blocks outside check listeners because init() installs this view as its own; callers
        // register via setListener instead.
        throw new UnsupportedOperationException("Use setListener method instead!");
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public String getSelectedGroupId() {
        return mSelectedGroupId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tells the listener each time the view is attached to a window.
        if (mListener != null) {
            mListener.onGroupsViewAttachedToWindow();
        }
    }
}
