/*
 * Betting header for the quick betslip, with a hidden collapse icon on the left and a settings
 * icon ahead of the inherited right icons. onShowBetPlacementProgress blanks the title, reveals
 * the collapse icon and hides every right icon, leaving only the collapse control.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;

import java.util.ArrayList;
import java.util.Collection;

public class HeaderQuickBetslip extends HeaderBetting {
    private FontIconView mCollapseIcon;

    public HeaderQuickBetslip(Context context) {
        super(context);
    }

    public HeaderQuickBetslip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderQuickBetslip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeaderQuickBetslip(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected Collection<View> onCreateLeftIcons() {
        Collection<View> result = new ArrayList<>();
        // Kept in a field because onShowBetPlacementProgress later makes it visible. It starts
        // GONE and carries an id so other code can find it.
        mCollapseIcon = new FontIconView(getContext());
        mCollapseIcon.setText(R.string.gs_icon_button_expand);
        mCollapseIcon.setTextColor(ContextCompat.getColor(getContext(), R.color.betslip_betplacement_progress_text));
        mCollapseIcon.setGravity(Gravity.CENTER);
        mCollapseIcon.setId(R.id.header_icon_collapse);
        mCollapseIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        mCollapseIcon.setVisibility(View.GONE);
        result.add(mCollapseIcon);
        return result;
    }

    @Override
    protected Collection<View> onCreateRightIcons() {
        Collection<View> result = new ArrayList<>();
        TextView settings;
        settings = new FontIconView(new ContextThemeWrapper(getContext(), R.style.FragmentHeaderIcon));
        settings.setText(R.string.gs_icon_settings);
        settings.setId(R.id.header_icon_betslip_settings);
        // On Android a null listener still makes the view clickable, so the icon reacts to touch
        // without a handler attached here.
        settings.setOnClickListener(null);
        result.add(settings);
        result.addAll(super.onCreateRightIcons());
        return result;
    }

    public final void onShowBetPlacementProgress() {
        // clear text
        getTitleView().setTitle("");

        // show collapse icon
        mCollapseIcon.setVisibility(View.VISIBLE);

        // hide right icons
        for (View icon : getHeaderRightIcons()) {
            // The collection includes the settings icon and the inherited ones, so all of them are
            // hidden.
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * The collapse icon is the only left icon and is added before the title, so index 1 places the
     * title just after it.
     */
    @Override
    protected int getTitleIndex() {
        return 1;
    }
}
