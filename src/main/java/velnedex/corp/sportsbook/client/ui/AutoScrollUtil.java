package velnedex.corp.sportsbook.client.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Scrolls a horizontal strip of radio buttons so that a chosen button is fully visible.
 */
public final class AutoScrollUtil {

    private AutoScrollUtil() {
    }

    /**
     * Jumps so that the button with the given id is visible.
     */
    public static void makeRadioButtonHorizontalVisible(@Nonnull HorizontalScrollView scrollView, @Nonnull ViewGroup group, int checkedId) {
        final Integer scrollX = getScrollToShow(scrollView, group.findViewById(checkedId));
        if (scrollX != null) {
            scrollView.scrollTo(scrollX, scrollView.getScrollY());
        }
    }

    /**
     * Scrolls smoothly so that the button with the given id is visible.
     */
    public static void makeRadioButtonHorizontalVisibleSmoothly(@Nonnull HorizontalScrollView scrollView, @Nonnull ViewGroup group, int checkedId) {
        final Integer scrollX = getScrollToShow(scrollView, group.findViewById(checkedId));
        if (scrollX != null) {
            scrollView.smoothScrollTo(scrollX, scrollView.getScrollY());
        }
    }

    /**
     * Scrolls smoothly so that the child at the given position starts at the left edge, as far as
     * the content allows.
     */
    public static void scrollViewScrollToItem(@Nonnull HorizontalScrollView scrollView, @Nonnull ViewGroup group, int position) {
        final View item = group.getChildAt(position);
        if (item == null) {
            return;
        }
        // Posted, because a strip that has just been rebuilt is not laid out yet.
        scrollView.post(() -> scrollView.smoothScrollTo(group.getLeft() + item.getLeft(), scrollView.getScrollY()));
    }

    /**
     * @return the scroll position that shows the whole item with the least movement, or null when
     * the item is missing or already visible
     */
    @Nullable
    private static Integer getScrollToShow(@Nonnull HorizontalScrollView scrollView, @Nullable View item) {
        if (item == null) {
            return null;
        }
        final View content = (View) item.getParent();
        final int itemLeft = content.getLeft() + item.getLeft();
        final int itemRight = content.getLeft() + item.getRight();
        final int visibleLeft = scrollView.getScrollX();
        final int visibleRight = visibleLeft + scrollView.getWidth() - scrollView.getPaddingLeft() - scrollView.getPaddingRight();
        if (itemLeft < visibleLeft) {
            return itemLeft;
        }
        if (itemRight > visibleRight) {
            return visibleLeft + itemRight - visibleRight;
        }
        return null;
    }
}
