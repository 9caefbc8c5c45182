/*
 * Shows a horizontal row of text tabs, one per TabInfo, and reports a tap on any tab other than
 * the current one to a Listener. updateTabs reuses existing child TextViews by index, creates more
 * when needed and hides surplus ones, storing each tab's id as the view's tag. Selection state
 * lives in mSelectedTabId: the selected tab is drawn bold in the selected color and all others
 * regular in the unselected color. Changing tabs or selection from code never calls the listener;
 * only a click does.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;

import java.util.List;

public class SevLsMediaTabsContainer extends LinearLayout  implements View.OnClickListener {
    private Listener mListener;
    private String mSelectedTabId;
    /**
     * Pixel paddings read once from dimension resources in init and applied to every tab view
     * created later.
     */
    private int paddingVertical;
    private int paddingHorizontal;

    public interface Listener {
        void onSevLsMediaTabSelected(String id);
    }

    public SevLsMediaTabsContainer(Context context) {
        super(context);
        init();
    }

    public SevLsMediaTabsContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SevLsMediaTabsContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SevLsMediaTabsContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        paddingVertical = getContext().getResources().getDimensionPixelSize(R.dimen.padding_8);
        paddingHorizontal = getContext().getResources().getDimensionPixelSize(R.dimen.padding_12);
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Child i always shows tabs[i]. Example: with five children and three tabs, children 0 to 2
     * are rebound and shown, while children 3 and 4 are set GONE but kept for reuse. A selectedId
     * that matches no id, null included, leaves every tab unselected.
     */
    public void updateTabs(List<TabInfo> tabs, String selectedId) {
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo info = tabs.get(i);
            View view;
            if (i < getChildCount()) {
                view = getChildAt(i);
            } else {
                view = addTabView();
            }
            view.setVisibility(VISIBLE);

            bindTabView(view, info.id, info.title, info.id.equals(selectedId));
        }

        for (int i = tabs.size(); i < getChildCount(); i++) {
            getChildAt(i).setVisibility(GONE);
        }

        mSelectedTabId = selectedId;
    }

    /**
     * Restyles every child, hidden ones too, by comparing its tag with id; titles are left
     * unchanged.
     */
    public void updateSelectedTab(String id) {
        mSelectedTabId = id;
        for (int i = 0; i < getChildCount(); i++) {
            updateTabSelectedState(getChildAt(i));
        }
    }

    private View addTabView() {
        TextView textView = new BaseSelectableTextView(getContext());
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.sev_ls_media_tab_unselected_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_14));
        textView.setPaddingRelative(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        textView.setOnClickListener(this);
        addView(textView);
        return textView;
    }

    @Override
    public void onClick(View v) {
        // A tap on the tab that is already selected does nothing; otherwise mSelectedTabId and the
        // styling are updated before the listener is called.
        String tabId = (String) v.getTag();
        if (!tabId.equals(mSelectedTabId)) {
            updateSelectedTab(tabId);
            if (mListener != null) {
                mListener.onSevLsMediaTabSelected(tabId);
            }
        }
    }

    private void bindTabView(View view, String id, String title, boolean selected) {
        updateTabView(view, title, selected);
        // The tag is the only link from a view back to its tab id, and both onClick and
        // updateTabSelectedState read it.
        view.setTag(id);
    }

    private void updateTabSelectedState(View view) {
        String tabId = (String) view.getTag();
        updateTabView(view, null, tabId.equals(mSelectedTabId));
    }

    /**
     * A null title keeps the current text, so selection-only updates change just the typeface and
     * color.
     */
    private void updateTabView(View view, String title, boolean selected) {
        TextView textView = (TextView) view;
        if (title != null) {
            textView.setText(title);
        }
        textView.setTypeface(selected ? Brand.getFontStyle().getBoldFont(getContext()) : Brand.getFontStyle().getRegularFont(getContext()));
        textView.setTextColor(ContextCompat.getColor(getContext(),
                selected ? R.color.sev_ls_media_tab_selected_color : R.color.sev_ls_media_tab_unselected_color));
    }

    public static class TabInfo {
        public String id;
        public String title;

        public TabInfo(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }
}
