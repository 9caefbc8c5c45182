/*
 * Adapts the keypad for the betslip: it creates a BetslipKeyboardPresenter, and its divider color,
 * button backgrounds and text colors come from betslip resources instead of the base defaults.
 * addNavigationButtons can place up and down arrows in the bottom row, which narrows zero and the
 * decimal separator to one column each. The arrow enable setters do nothing until those arrows
 * exist.
 */
package velnedex.corp.sportsbook.client.ui.view.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.keyboard.BetslipKeyboardPresenter;
import velnedex.corp.sportsbook.core.keyboard.ISwitchableKeyboard;

public class BetslipKeyboardView extends KeyboardView<BetslipKeyboardPresenter<BetslipKeyboardView>> implements ISwitchableKeyboard {

    /**
     * Null until addNavigationButtons runs; the enable setters use it to tell whether the arrow
     * buttons exist.
     */
    private LinearLayout mArrowsLayout;
    private FontIconView mNavigationDown, mNavigationUp;

    public BetslipKeyboardView(Context context) {
        super(context);
    }

    public BetslipKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetslipKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Invoked from the base initialize while the view is being constructed.
     */
    @Override
    public BetslipKeyboardPresenter<BetslipKeyboardView> createPresenter(IClientContext cliectContext) {
        return new BetslipKeyboardPresenter<>(cliectContext);
    }

    @Override
    protected int onCreateDividerColor() {
        return ContextCompat.getColor(getContext(), R.color.betslip_keyboard_divider);
    }

    @Override
    protected ColorStateList onCreateDefaultTextColors() {
        // The disabled state is listed first. A ColorStateList uses the first state set that
        // matches, so a disabled button gets the disabled color and an enabled one gets the normal
        // color.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled}
        };

        final int[] colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.betslip_keyboard_default_disabled_text),
                ContextCompat.getColor(getContext(), R.color.betslip_keyboard_default_text)
        };
        return new ColorStateList(states, colors);
    }

    @Override
    protected ColorStateList onCreateDoneTextColors() {
        // Same two-state rule for the done button, using the done colors.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled},
                new int[]{android.R.attr.state_enabled}
        };

        final int[] colors = new int[]{
                ContextCompat.getColor(getContext(), R.color.betslip_keyboard_done_disabled_text),
                ContextCompat.getColor(getContext(), R.color.betslip_keyboard_done_text)
        };
        return new ColorStateList(states, colors);
    }

    @Override
    protected Drawable createDefaultButtonBackground() {
        return ContextCompat.getDrawable(getContext(), R.drawable.betslip_keyboard_btn_selector);
    }

    @Override
    protected Drawable createPredefinedButtonBackground() {
        return ContextCompat.getDrawable(getContext(), R.drawable.betslip_keyboard_btn_predefined_selector);
    }

    /**
     * Must run after construction, because it looks up the zero and dot buttons by id. It puts the
     * two arrows side by side in column 2 of the bottom row, where the dot was, and moves zero to
     * column 0 and the dot to column 1. The bottom row then reads zero, separator, arrows, with
     * done still in the last column.
     */
    public void addNavigationButtons() {
        Context context = new ContextThemeWrapper(getContext(), R.style.KeyboardButton);

        mArrowsLayout = new LinearLayout(getContext());
        mArrowsLayout.setOrientation(LinearLayout.HORIZONTAL);

        mNavigationUp = new FontIconView(context, null, 0);
        mNavigationUp.setTextColor(mTextColorDefault);
        mNavigationUp.setBackground(createDefaultButtonBackground());
        mNavigationUp.setOnClickListener((v) -> mPresenter.onNavigationUpClicked());
        mNavigationUp.setId(R.id.keyboard_navigation_up_button);
        mNavigationUp.setText(R.string.gs_icon_button_collapse);
        // Zero width with weight 1 gives each arrow half of the width left after the spacer.
        mArrowsLayout.addView(mNavigationUp, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // Transparent spacer one full divider wide; the layout behind it has no background, so the
        // grid's divider color shows between the arrows.
        View v = new View(getContext());
        v.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.keyboard_divider_width), ViewGroup.LayoutParams.MATCH_PARENT));
        v.setBackgroundColor(Color.TRANSPARENT);
        mArrowsLayout.addView(v);

        mNavigationDown = new FontIconView(context, null, 0);
        mNavigationDown.setTextColor(mTextColorDefault);
        mNavigationDown.setBackground(createDefaultButtonBackground());
        mNavigationDown.setOnClickListener((view -> mPresenter.onNavigationDownClicked()));
        mNavigationDown.setId(R.id.keyboard_navigation_down_button);
        mNavigationDown.setText(R.string.gs_icon_button_expand);
        mArrowsLayout.addView(mNavigationDown, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        // Same cell setup as createLayoutParams, written out inline.
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(spec(getRowsCount() - 1, 1, 1.f), GridLayout.spec(2, 1, 1.f));
        layoutParams.setGravity(Gravity.FILL);
        layoutParams.width = layoutParams.height = 0;
        layoutParams.setMargins(mDividerHalfThickness, mDividerHalfThickness, mDividerHalfThickness, mDividerHalfThickness);
        // After this add, the column specs of zero and the dot are rewritten in place on their
        // existing params, which frees column 2 for the arrows.
        addView(mArrowsLayout, layoutParams);

        ((GridLayout.LayoutParams) findViewById(R.id.keyboard_zero_button).getLayoutParams()).columnSpec = GridLayout.spec(0, 1, 1.f);
        ((GridLayout.LayoutParams) findViewById(R.id.keyboard_dot_button).getLayoutParams()).columnSpec = GridLayout.spec(1, 1, 1.f);
    }

    @Override
    public final void setNavigationUpEnabled(boolean enabled) {
        // No-op until addNavigationButtons has created the arrows.
        if (mArrowsLayout == null) return;
        mNavigationUp.setEnabled(enabled);
    }

    @Override
    public final void setNavigationDownEnabled(boolean enabled) {
        if (mArrowsLayout == null) return;
        mNavigationDown.setEnabled(enabled);
    }
}
