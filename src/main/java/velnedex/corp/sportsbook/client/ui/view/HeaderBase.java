/*
 * Abstract header that adds three things to the round-corner header: a brand-supplied background,
 * one collapse icon on the left, and right icons recoloured after the superclass creates them. The
 * superclass init runs first and the background is set afterwards, so it overrides any background
 * set there. The collapse icon is reachable through getCollapseIcon once the left icons have been
 * created.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.brand.Brand;

import java.util.ArrayList;
import java.util.Collection;

public abstract class HeaderBase extends HeaderRoundCorner {

    private TextView mCollapseIcon;
    protected HeaderDrawable background;

    public HeaderBase(Context context) {
        super(context);
    }

    public HeaderBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // The brand's UI factory builds the drawable; the protected field keeps it so subclasses
        // can reach it after setBackground.
        background = Brand.getUiFactory().getHeaderBackground(context, R.color.scoreboard_header_bkg);
        setBackground(background);
    }

    @Override
    protected int getTitleIndex() {
        return 1;
    }

    @Override
    protected Collection<View> onCreateLeftIcons() {
        Collection<View> icons = new ArrayList<>();
        View iconView;
        // Wrapping the context applies the header icon style to the view built from it.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.SevFragmentHeaderIcon);

        iconView = new FontIconView(contextThemeWrapper);
        ((FontIconView) iconView).setText(R.string.gs_icon_button_expand);
        iconView.setId(R.id.header_icon_collapse);
        mCollapseIcon = (TextView) iconView;
        icons.add(iconView);
        return icons;
    }

    @Override
    protected Collection<View> onCreateRightIcons() {
        Collection<View> icons = super.onCreateRightIcons();
        // Only TextView icons are recoloured; other icon views keep their own colours.
        for (View view: icons) {
            if (view instanceof TextView) {
                ((TextView)view).setTextColor(ContextCompat.getColor(getContext(), R.color.text_colour8));
            }
        }
        return icons;
    }

    @Nullable
    public final TextView getCollapseIcon() {
        return mCollapseIcon;
    }

}
