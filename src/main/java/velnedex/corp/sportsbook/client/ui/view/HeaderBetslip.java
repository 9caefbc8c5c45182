/*
 * Betslip header that puts a checkbox container and a delete-all icon ahead of the quick-betslip
 * header's own right icons, keeping the checkbox for later access.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeaderBetslip extends HeaderQuickBetslip {
    private CheckBoxContainer mHeaderCheckBox;

    public HeaderBetslip(Context context) {
        super(context);
    }

    public HeaderBetslip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderBetslip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderBetslip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Collection<View> onCreateRightIcons() {
        // Order of the returned list: checkbox, delete icon, then the superclass icons.
        View iconView;
        List<View> icons = new ArrayList<>();
        // Icons built from this wrapper take the FragmentHeaderIcon style.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.FragmentHeaderIcon);

        // Inflated with attachToRoot false, so it is only returned in the list here, not added to
        // this header.
        mHeaderCheckBox = (CheckBoxContainer)LayoutInflater.from(getContext()).inflate(R.layout.betslip_picker_checkbox, this, false);
        icons.add(mHeaderCheckBox);

        iconView = new FontIconView(contextThemeWrapper);
        iconView.setId(R.id.betslip_remove_all_button);
        ((TextView) iconView).setText(R.string.gs_icon_delete);
        icons.add(iconView);

        icons.addAll(super.onCreateRightIcons());
        return icons;
    }

    /**
     * Null until onCreateRightIcons has run.
     */
    public CheckBoxContainer getHeaderCheckBox() {
        return mHeaderCheckBox;
    }
}
