/*
 * Empty-betslip header that puts a centred settings icon ahead of the betting header's own right
 * icons, matching the cashout result header.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HeaderEmptyBetslip extends HeaderBetting {

    public HeaderEmptyBetslip(Context context) {
        super(context);
    }

    public HeaderEmptyBetslip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderEmptyBetslip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderEmptyBetslip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Collection<View> onCreateRightIcons() {
        View iconView;
        List<View> icons = new ArrayList<>();
        // Wrapping the context applies the FragmentHeaderIcon style to the icon built from it.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.FragmentHeaderIcon);

        iconView = new FontIconView(contextThemeWrapper);
        // Shares its id with the cashout header's settings icon, so code that finds it by id works
        // with either header.
        iconView.setId(R.id.header_icon_betslip_settings);
        ((TextView) iconView).setText(R.string.gs_icon_settings);
        ((TextView) iconView).setGravity(Gravity.CENTER);
        // No listener here; one can be attached afterwards through Header.setViewOnClickListener
        // with this id.
        iconView.setOnClickListener(null);
        icons.add(iconView);

        // Superclass icons follow the settings icon in the returned list.
        icons.addAll(super.onCreateRightIcons());
        return icons;
    }
}
