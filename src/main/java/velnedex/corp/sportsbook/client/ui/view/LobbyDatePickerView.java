/*
 * Horizontal, scrollable tab strip for choosing a lobby date filter. init builds one view per
 * IDatePickerPopup.Tab, except that all grouped tabs share a single view made of a text label and
 * an arrow, and it ends the row with a settings icon. Tab clicks and popup choices all lead to
 * update. update marks the matching child as selected, relabels the grouped view, notifies the
 * Listener when the choice changes and schedules scrolling. update must run before the grouped
 * view is clicked, because that click handler reads mSelectedItem.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.fragment.Popup;
import velnedex.corp.sportsbook.core.CalendarUtils;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Core;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.bet_browser.IDatePickerPopup;
import velnedex.corp.sportsbook.core.graphics.Point;
import velnedex.corp.sportsbook.core.navigation.Navigation;

import java.util.Calendar;
import java.util.TimeZone;

public class LobbyDatePickerView extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Tab label size in dp; both label builders apply it with COMPLEX_UNIT_DIP.
     */
    private static final int DEFAULT_TEXT_SIZE = 18;

    private LinearLayout mContainer;
    /**
     * Tab last passed to update. It is compared by reference to decide whether to notify the
     * listener, and the grouped view's click handler reads it to tell a first click from a second.
     */
    private IDatePickerPopup.Tab mSelectedItem;
    /**
     * Widget id from the last update. An update with a different id counts as a first call and
     * always schedules scrolling; click handlers reuse this id because they have none of their
     * own.
     */
    private String mWidgetId = "";
    private Listener mListener;

    public LobbyDatePickerView(Context context) {
        super(context);
        init(context);
    }

    public LobbyDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LobbyDatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LobbyDatePickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Children are added in enum order, so the strip runs left to right in
     * IDatePickerPopup.Tab.values() order. The grouped view sits where the first grouped tab is
     * and the settings icon comes last.
     */
    private void init(Context context) {
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setWillNotDraw(false);

        int padding = UiTools.getPixelForDp(context, 10);
        // only the first grouped tab gets a view; it stands for the whole group
        boolean groupedAdded = false;
        for (IDatePickerPopup.Tab item : IDatePickerPopup.Tab.values()) {
            if (groupedAdded && item.isGrouped) {
                continue;
            }

            View view;
            if (item.isGrouped) {
                LinearLayout groupedView = new LinearLayout(context);
                groupedView.setOrientation(LinearLayout.HORIZONTAL);
                // The label gets full padding at its start and half at its end, and the arrow gets
                // half at its end, so the pair sits close together inside the outer padding.
                int arrowPadding = padding / 2;
                groupedView.addView(getTabTextView(context, padding, arrowPadding, item), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

                FontIconView arrowView = new FontIconView(context);
                arrowView.setTextColor(getResources().getColorStateList(R.color.date_picker_tab_text_selector));
                arrowView.setText(R.string.gs_icon_arrow01);
                arrowView.setPadding(0, 0, arrowPadding, 0);
                arrowView.setGravity(Gravity.CENTER);
                groupedView.addView(arrowView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

                groupedView.setOnClickListener(v -> {
                    // second click
                    if (mSelectedItem.isGrouped) {
                        // The popup opens at the grouped view's location with the tab it currently
                        // shows, and a choice made there comes back through update under the
                        // stored widget id.
                        Navigation navigation = Core.getInstance().getNavigation();
                        Point point = Popup.locationForAnchorView(groupedView);

                        IDatePickerPopup popup = navigation.openDatePickerPopup((IDatePickerPopup.Tab) v.getTag(), point);
                        if (popup != null) {
                            popup.setOnItemSelectListener(type -> update(mWidgetId, type));
                            ((Popup) popup).setAnchorView(groupedView);
                        }
                    }
                    // first click
                    else {
                        // A first click selects whatever tab the grouped view shows, which is
                        // TODAY after update has reset the group.
                        update(mWidgetId, (IDatePickerPopup.Tab) groupedView.getTag());
                    }
                });
                // The tag holds the grouped view's current tab; update rewrites it whenever a
                // grouped tab is chosen or the group is reset, so clicks read the latest value.
                groupedView.setTag(item);
                view = groupedView;
                groupedAdded = true;
            } else {
                BaseTextView textView;
                // The in-play tab gets a badge-capable view so setInplayCounter can show a count;
                // it is set up like getTabTextView but centered only vertically.
                if (item == IDatePickerPopup.Tab.IN_PLAY) {
                    textView = new SelectableTextViewWithBadge(context);
                    textView.setTextColor(getResources().getColorStateList(R.color.date_picker_tab_text_selector));
                    textView.setPadding(padding, 0, padding, 0);
                    textView.setSingleLine();
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);

                    String name = ClientContext.getInstance().getResourcesProvider().stringFromEnum(item);
                    textView.setText(name);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    textView = getTabTextView(context, padding, padding, item);
                }

                // Non-grouped tabs share onClick, which reads the tab back from this tag.
                textView.setOnClickListener(this);
                textView.setTag(item);
                view = textView;
            }

            mContainer.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        FontIconView settings = new FontIconView(context);
        settings.setTextColor(getResources().getColorStateList(R.color.date_picker_tab_text_selector));
        settings.setText(R.string.gs_icon_settings);
        settings.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dialog_popup_header_icon_size));
        settings.setPadding(0, 0, padding, 0);
        settings.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 makes the settings icon take all width left after the tabs, and
        // END gravity pins the glyph to the right side of that space.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1f;
        mContainer.addView(settings, lp);

        settings.setOnClickListener(v -> Core.getInstance().getNavigation().openSettings());

        addView(mContainer, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);

        // Posted so that getWidth is read after layout has had a chance to run. Giving the
        // container at least the scroll view's width lets the weighted settings icon reach the
        // right edge when the tabs are narrower than the strip.
        post(() -> {
            mContainer.setMinimumWidth(getWidth());
            invalidate();
        });
    }

    /**
     * Builds a selectable, single-line, centered tab label with separate start and end padding,
     * named through the resources provider from the tab enum.
     */
    private BaseTextView getTabTextView(Context context, int startPadding, int endPadding, IDatePickerPopup.Tab item) {
        BaseTextView textView = new BaseSelectableTextView(context);
        textView.setTextColor(getResources().getColorStateList(R.color.date_picker_tab_text_selector));
        textView.setPadding(startPadding, 0, endPadding, 0);
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);
        String name = ClientContext.getInstance().getResourcesProvider().stringFromEnum(item);
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * For a grouped item, the grouped view shows its arrow and takes the item as its tag, and
     * every other child is deselected. For a non-grouped item, the grouped view goes back to TODAY
     * with its arrow hidden and is deselected, and each other child is selected only if its tag is
     * item.
     */
    public void update(String widgetId, IDatePickerPopup.Tab item) {
        boolean firstCall = !widgetId.equals(mWidgetId);
        mWidgetId = widgetId;

        if (item.isGrouped) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                View childView = mContainer.getChildAt(i);
                IDatePickerPopup.Tab tag = (IDatePickerPopup.Tab) childView.getTag();
                if (tag != null && tag.isGrouped) {
                    LinearLayout linearLayout = (LinearLayout) childView;
                    TextView dayView = (TextView) linearLayout.getChildAt(0);
                    linearLayout.getChildAt(1).setVisibility(View.VISIBLE);

                    String name;
                    if (item == IDatePickerPopup.Tab.TODAY) {
                        name = ClientContext.getInstance().getResourcesProvider().stringFromEnum(item);
                    } else {
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                        CalendarUtils.clearTime(calendar);
                        // If item is declared two places after TODAY, the ordinal difference is 2
                        // and the label shows the date two days after today's UTC midnight, so the
                        // label depends on enum declaration order.
                        calendar.add(Calendar.DATE, item.ordinal() - IDatePickerPopup.Tab.TODAY.ordinal());

                        name = Formatter.formatDatePickersDate(calendar.getTimeInMillis());
                    }

                    dayView.setText(name);
                    // Keeping the chosen day as the tag means the next click on the group opens
                    // the popup on that day.
                    childView.setTag(item);
                    childView.setSelected(true);
                } else {
                    childView.setSelected(false);
                }
            }
        } else {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                View childView = mContainer.getChildAt(i);
                IDatePickerPopup.Tab tag = (IDatePickerPopup.Tab) childView.getTag();
                if (tag != null && tag.isGrouped) {
                    // The arrow is hidden with INVISIBLE, which keeps its space, so the grouped
                    // view's width does not change when it is deselected; its label and tag return
                    // to TODAY.
                    LinearLayout linearLayout = (LinearLayout) childView;
                    // reset tag
                    linearLayout.getChildAt(1).setVisibility(View.INVISIBLE);
                    linearLayout.setSelected(false);
                    TextView dayView = (TextView) linearLayout.getChildAt(0);

                    String name = ClientContext.getInstance().getResourcesProvider().stringFromEnum(IDatePickerPopup.Tab.TODAY);
                    dayView.setText(name);
                    childView.setTag(IDatePickerPopup.Tab.TODAY);
                } else {
                    // The settings icon has no tag, so it compares as null and stays deselected.
                    childView.setSelected(tag == item);
                }
            }
        }

        // Scrolling waits for the container's next layout pass so child widths reflect the new
        // labels. The listener removes itself, so it runs once and centers the selected child.
        if (firstCall || !item.equals(mSelectedItem)) {
            mContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    mContainer.removeOnLayoutChangeListener(this);
                    scrollToSelectedItem(false);
                }
            });
        }

        // This reference comparison runs before mSelectedItem is overwritten, so choosing the tab
        // already selected, for example again from the popup, does not notify.
        if (mListener != null && mSelectedItem != item) {
            mListener.onLobbyDatePickerItemSelected(item);
        }

        mSelectedItem = item;
    }

    /**
     * Finds the child tagged IN_PLAY and forwards the count to its badge; if no child carries that
     * tag, nothing changes.
     */
    public void setInplayCounter(int count) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            Object tag = mContainer.getChildAt(i).getTag();
            if (tag == IDatePickerPopup.Tab.IN_PLAY) {
                ((SelectableTextViewWithBadge) mContainer.getChildAt(i)).setCount(count);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks reuse the last widget id, so they never count as a first call. The scroll
        // afterwards only brings the tab into view with a small margin.
        update(mWidgetId, (IDatePickerPopup.Tab) v.getTag());
        scrollToSelectedItem(true);
    }

    /**
     * With smooth true the margin is 4dp, and the strip scrolls only when the child crosses an
     * edge, leaving it that margin inside. With smooth false the margin is half the free width,
     * which centers the child. For example, a 400px strip, a 100px child at left 500 and scrollX 0
     * give a margin of 150; since 150 < 500 it scrolls to 350, showing 350 to 750 with the child
     * at 500 to 600 in the middle.
     */
    private void scrollToSelectedItem(boolean smooth) {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View childView = mContainer.getChildAt(i);
            if (!childView.isSelected()) {
                continue;
            }

            int padding;
            if (smooth) {
                padding = UiTools.getPixelForDp(getContext(), 4);
            } else {
                padding = (getWidth() - childView.getWidth()) / 2;
            }

            if (childView.getLeft() < getScrollX() || (!smooth ? (getScrollX() + padding) < childView.getLeft() : false)) {
                // selected view is out of left boundary
                scrollTo(childView.getLeft() - padding, 0);
            } else if (childView.getRight() > getScrollX() + getWidth() || (!smooth ? (getScrollX() + getWidth() - padding) > childView.getRight() : false)) {
                // selected view is out of right boundary
                scrollTo(childView.getRight() + padding - getWidth(), 0);
            }
        }
    }

    /**
     * Callback for a change of the selected tab, fired from update before mSelectedItem is
     * replaced.
     */
    public interface Listener {
        void onLobbyDatePickerItemSelected(IDatePickerPopup.Tab item);
    }
}
