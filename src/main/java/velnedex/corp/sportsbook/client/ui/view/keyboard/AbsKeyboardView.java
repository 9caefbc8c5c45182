/*
 * Builds a numeric stake keypad as a 4-column, 5-row GridLayout whose buttons all forward clicks
 * to a presenter created during construction. Row 0 holds predefined stake buttons. Rows 1–3 hold
 * digits 7–9, 4–6 and 1–3, with backspace and cancel in the last column. Row 4 holds a two-column
 * zero and the decimal separator, and done fills the last column of rows 3–4. Cells are zero-sized
 * and weighted, with half a divider of margin per side, so the grid background shows between them
 * as divider lines. The presenter is bound on attach and unbound on detach, and it holds the
 * entered text and the listeners.
 */
package velnedex.corp.sportsbook.client.ui.view.keyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.gridlayout.widget.GridLayout;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.activity.SportsBookActivity;
import velnedex.corp.sportsbook.client.ui.view.BaseTextView;
import velnedex.corp.sportsbook.client.ui.view.FontIconView;
import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Formatter;
import velnedex.corp.sportsbook.core.IClientContext;
import velnedex.corp.sportsbook.core.keyboard.IKeyboardView;
import velnedex.corp.sportsbook.core.keyboard.KeyboardListener;
import velnedex.corp.sportsbook.core.keyboard.KeyboardPresenter;
import velnedex.corp.sportsbook.core.navigation.Navigation;

import javax.annotation.Nullable;

/**
 * P is the presenter type that createPresenter builds; the view interface methods below delegate
 * to it.
 */
public abstract class AbsKeyboardView<P extends KeyboardPresenter> extends GridLayout implements IKeyboardView {
    private static final int COLUMNS_COUNT = 4;
    private static final int ROWS_COUNT = 5;
    /**
     * One slot per column, sized from getColumnsCount() when the object is built;
     * addPredefinedStakeButtons fills it, and setPredefinedStakesValues and showPredefinedStakes
     * read it.
     */
    protected final TextView[] mPredefinedStakes = new TextView[getColumnsCount()];
    /**
     * Pixel margin put on each side of every cell, so two neighbouring cells leave a full divider
     * width between them.
     */
    protected int mDividerHalfThickness;
    /**
     * Package-visible so the subclasses and the click lambdas all reach the same presenter.
     */
    P mPresenter;
    /**
     * Text colors for every button except done; both fields are set before any button is built,
     * because the builders read them.
     */
    ColorStateList mTextColorDefault;
    ColorStateList mTextColorDone;
    /**
     * Inflated message layout, or null when no message is shown; addMessageView and
     * removeMessageView test its nullness.
     */
    private ViewGroup messageView;

    public AbsKeyboardView(Context context) {
        super(context);
        initialize();
    }

    public AbsKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AbsKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Runs from every constructor, so the overridable hooks it calls execute before subclass field
     * initializers and may rely only on the context. The presenter, the colors and the divider
     * half-thickness are set before any button is added, because each add method reads them. The
     * order of the add calls sets the order of the children, while each cell's position comes from
     * its row and column specs.
     */
    @SuppressWarnings("unchecked")
    protected void initialize() {
        mPresenter = createPresenter(ClientContext.getInstance());
        mTextColorDone = onCreateDoneTextColors();
        mTextColorDefault = onCreateDefaultTextColors();

        setColumnCount(getColumnsCount());
        setRowCount(getRowsCount());

        Resources resources = getResources();

        // Integer division rounds down, so a 3-pixel divider gives 1 per side and a 2-pixel gap
        // between cells.
        mDividerHalfThickness = resources.getDimensionPixelSize(R.dimen.keyboard_divider_width) / 2;

        addPredefinedStakeButtons();
        addDigits();
        addBackSpaceButton();
        addCancelButton();
        addDoneButton(R.string.done);
        addDotButton();

        // The divider color only appears in the margins between cells.
        setBackgroundColor(onCreateDividerColor());
        // A clickable view consumes the touches that land in the gaps between buttons, so views
        // behind the keyboard do not receive them.
        setClickable(true);
    }

    /**
     * getHandler() returns null while the view is detached, so the three handler methods work only
     * while the view is attached to a window.
     */
    @Override
    public void postUIThread(Runnable r) {
        getHandler().post(r);
    }

    @Override
    public void postUIThread(Runnable r, long delayMillis) {
        getHandler().postDelayed(r, delayMillis);
    }

    @Override
    public void cancelUIThreadAction(Runnable r) {
        getHandler().removeCallbacks(r);
    }

    @Override
    public void postUIAction(String source, int priority, Runnable runnable) {
        // Requires the view's context to be a SportsBookActivity; otherwise the cast throws.
        final SportsBookActivity sportsBookActivity = (SportsBookActivity) getContext();
        sportsBookActivity.postUIAction(source, priority, runnable);
    }

    @Override
    public Navigation getNavigation() {
        // Requires the context to implement Navigation, and as a side effect marks the betslip
        // page active before returning it.
        final Navigation navigation = (Navigation) getContext();
        navigation.setCurrentActivePage(navigation.getBetslipPage());
        return navigation;
    }

    /**
     * Binding here and unbinding on detach tie the presenter's view reference to the window
     * lifetime; a view that is attached again is bound again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mPresenter.bindView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.unbindView();
    }

    protected Drawable createPredefinedButtonBackground() {
        return ContextCompat.getDrawable(getContext(), R.drawable.keyboard_btn_predefined_selector);
    }

    protected Drawable createDefaultButtonBackground() {
        return ContextCompat.getDrawable(getContext(), R.drawable.keyboard_btn_selector);
    }

    protected ColorStateList onCreateDefaultTextColors() {
        return ContextCompat.getColorStateList(getContext(), R.color.keyboard_button_text_selector);
    }

    protected ColorStateList onCreateDoneTextColors() {
        return ContextCompat.getColorStateList(getContext(), R.color.keyboard_done_button_title_selector);
    }

    protected int onCreateDividerColor() {
        return ContextCompat.getColor(getContext(), R.color.keyboard_divider_color);
    }

    /**
     * Called from initialize during construction, before subclass fields are set, so
     * implementations must not depend on them.
     */
    public abstract P createPresenter(IClientContext cliectContext);

    public int getColumnsCount() {
        return COLUMNS_COUNT;
    }

    public int getRowsCount() {
        return ROWS_COUNT;
    }

    @Override
    public void setPredefinedStakesValues(String[] predefinedStakes) {
        // Copies one string per stake button. The array needs at least getColumnsCount() entries:
        // extra entries are ignored, and a shorter array throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < mPredefinedStakes.length; i++) {
            mPredefinedStakes[i].setText(predefinedStakes[i]);
        }
    }

    @Override
    public void enableDoneButton(boolean enabled) {
        // Looks the done button up by id on each call instead of keeping it in a field.
        final TextView doneButton = findViewById(R.id.keyboard_done_button);
        doneButton.setEnabled(enabled);
    }

    @Override
    public boolean isDoneButtonEnabled() {
        final TextView doneButton = findViewById(R.id.keyboard_done_button);
        return doneButton.isEnabled();
    }

    /**
     * A String argument binds to this overload; like setText(CharSequence), it passes clear =
     * true.
     */
    @Override
    public final void setText(String text) {
        mPresenter.setText(text, true);
    }

    @Override
    public final String getEnteredText() {
        return mPresenter.getEnteredText();
    }

    @Override
    public final void clearEnteredText() {
        mPresenter.clearEnteredText();
    }

    @Override
    public void addKeyboardListener(KeyboardListener listener) {
        mPresenter.addKeyboardListener(listener);
    }

    @Override
    public void removeKeyboardListener(KeyboardListener listener) {
        mPresenter.removeKeyboardListener(listener);
    }

    /**
     * Every params object given to the view is overwritten to full width and the keyboard_height
     * dimension, so callers cannot set another size; the message methods then change the height on
     * the stored params.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params.height = getKeyboardHeightPx();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        super.setLayoutParams(params);
    }

    /**
     * Makes the keyboard one keyboard_row_height taller and adds the message layout in row 0
     * across all columns. When a message view already exists, it returns without changing
     * anything.
     */
    void addMessageView() {
        ViewGroup.LayoutParams topLayoutParams = getLayoutParams();
        if (messageView != null)
            return;
        topLayoutParams.height =
                getKeyboardHeightPx()
                        + getResources().getDimensionPixelSize(R.dimen.keyboard_row_height);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so the root's layout attributes are not applied; the grid
        // params built below are used instead.
        messageView = (ViewGroup) inflater.inflate(R.layout.error_betslip_general, null);
        messageView.setVisibility(VISIBLE);
        final GridLayout.LayoutParams layoutParams = createLayoutParams(spec(0, 1f), spec(0, getColumnsCount(), 1f));
        addView(messageView, layoutParams);
    }

    /**
     * Restores the base height and removes the message view. Clearing the field makes a later
     * setMessage inflate a fresh one. Does nothing when no message is shown.
     */
    void removeMessageView() {
        ViewGroup.LayoutParams topLayoutParams = getLayoutParams();
        if (messageView == null)
            return;
        topLayoutParams.height = getKeyboardHeightPx();
        removeView(messageView);
        messageView = null;
    }

    /**
     * The stake buttons get no text here; they stay empty until setPredefinedStakesValues runs.
     */
    void addPredefinedStakeButtons() {
        final Context context = new ContextThemeWrapper(getContext(), R.style.KeyboardPredefinedButton);
        for (int i = 0; i < getColumnsCount(); i++) {
            final TextView textView = new BaseTextView(context, null, 0);
            textView.setTextColor(mTextColorDefault);
            textView.setBackground(createPredefinedButtonBackground());
            textView.setContentDescription("keyboard_predefined_button_" + i);
            mPredefinedStakes[i] = textView;
            // Copied into a final local so each lambda captures its own column index, 0–3.
            final int stakeIndex = i;
            textView.setOnClickListener(view -> mPresenter.onPredefinedStakeClicked(stakeIndex));

            GridLayout.LayoutParams layoutParams = createLayoutParams(spec(0, 1f), spec(i, 1f));
            layoutParams.leftMargin = layoutParams.rightMargin = mDividerHalfThickness;
            layoutParams.topMargin = mDividerHalfThickness;
            addView(textView, layoutParams);
        }
    }

    /**
     * Fills rows 1–3 in calculator order, with the highest digits at the top.
     */
    void addDigits() {
        final Context context = new ContextThemeWrapper(getContext(), R.style.KeyboardButton);
        for (int r = 3; r > 0; r--)
            for (int c = 0; c < 3; c++) {
                final TextView text = new BaseTextView(context, null, 0);
                text.setTextColor(mTextColorDefault);
                text.setBackground(createDefaultButtonBackground());
                // Maps row and column to a digit: r=3, c=0 gives 6-6+0+1 = 1; r=2, c=1 gives
                // 6-3+1+1 = 5; r=1, c=2 gives 6-0+2+1 = 9. Row 1 therefore reads 7 8 9, row 2
                // reads 4 5 6 and row 3 reads 1 2 3.
                final int digit = 6 - (r - 1) * 3 + c + 1;
                text.setContentDescription("keyboard_digit_button_" + digit);
                text.setText(String.valueOf(digit));
                // Span 1 with weight 1 on both axes, so each digit cell stretches evenly with its
                // neighbours.
                final GridLayout.LayoutParams layoutParams = createLayoutParams(GridLayout.spec(r, 1, 1), GridLayout.spec(c, 1, 1));
                layoutParams.leftMargin = mDividerHalfThickness;
                text.setOnClickListener(view -> mPresenter.onDigitClicked(digit));
                addView(text, layoutParams);
            }

        final TextView textView = new BaseTextView(context, null, 0);
        textView.setText("0");
        // The id lets BetslipKeyboardView find zero later and narrow its column span.
        textView.setId(R.id.keyboard_zero_button);
        textView.setTextColor(mTextColorDefault);
        textView.setBackground(createDefaultButtonBackground());
        // Bottom row, spanning columns 0 and 1.
        final GridLayout.LayoutParams layoutParams = createLayoutParams(GridLayout.spec(getRowsCount() - 1, 1.0f),
                GridLayout.spec(0, 2, 1.0f));
        layoutParams.leftMargin = mDividerHalfThickness;
        textView.setOnClickListener(view -> mPresenter.onDigitClicked(0));
        addView(textView, layoutParams);
    }

    void addBackSpaceButton() {
        final Context context = new ContextThemeWrapper(getContext(), R.style.KeyboardPredefinedButton);
        final FontIconView fontIconView = new FontIconView(context);
        fontIconView.setTextColor(mTextColorDefault);
        fontIconView.setBackground(createPredefinedButtonBackground());
        fontIconView.setText(R.string.gs_icon_backspace_keyboard);
        fontIconView.setId(R.id.keyboard_back_spc_button);
        fontIconView.setTextSize(24);
        // Backspace goes in row 1 of the last column.
        final GridLayout.LayoutParams layoutParams = createLayoutParams(GridLayout.spec(1, 1.0f), GridLayout.spec(getColumnsCount() - 1, 1f));
        layoutParams.rightMargin = mDividerHalfThickness;
        fontIconView.setOnClickListener(view -> mPresenter.onBackspaceClicked());
        addView(fontIconView, layoutParams);
    }

    void addCancelButton() {
        final Context context = new ContextThemeWrapper(getContext(), R.style.KeyboardPredefinedButton);
        final TextView textView = new BaseTextView(context, null, 0);
        textView.setTextColor(mTextColorDefault);
        textView.setBackground(createPredefinedButtonBackground());
        textView.setText(R.string.cancel);
        textView.setId(R.id.keyboard_cancel_button);

        // Cancel goes in row 2 of the last column.
        final GridLayout.LayoutParams layoutParams = createLayoutParams(GridLayout.spec(2, 1.0f), GridLayout.spec(getColumnsCount() - 1, 1f));
        layoutParams.rightMargin = mDividerHalfThickness;
        textView.setOnClickListener(view -> mPresenter.onCancelClicked());
        addView(textView, layoutParams);
    }

    void addDoneButton(final int string) {
        final Context context = new ContextThemeWrapper(getContext(), R.style.KeyboardPredefinedButton);

        final TextView textView = new BaseTextView(context, null, 0);
        textView.setTextColor(mTextColorDone);
        textView.setBackground(createPredefinedButtonBackground());
        textView.setText(string);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        textView.setId(R.id.keyboard_done_button);

        // Spans two rows from row 3, so done reaches down to the bottom row of the last column.
        final GridLayout.LayoutParams layoutParams = createLayoutParams(GridLayout.spec(3, 2, 1.0f), GridLayout.spec(getColumnsCount() - 1, 1f));
        layoutParams.rightMargin = mDividerHalfThickness;
        // The presenter receives this keyboard view itself when done is clicked.
        textView.setOnClickListener(view -> mPresenter.onDoneClicked(AbsKeyboardView.this));
        addView(textView, layoutParams);
    }

    void addDotButton() {
        final Context context = new ContextThemeWrapper(getContext(), R.style.KeyboardButton);
        final TextView textView = new BaseTextView(context, null, R.style.KeyboardButton);
        textView.setTextColor(mTextColorDefault);
        textView.setBackground(createDefaultButtonBackground());
        // The label is the default locale's decimal separator, so it may be a comma rather than a
        // dot.
        textView.setText(Character.toString(Formatter.getDefaultLocaleDecimalSeparator()));
        textView.setId(R.id.keyboard_dot_button);
        // Bottom row, column 2, to the right of the two-column zero.
        final GridLayout.LayoutParams layoutParams = createLayoutParams(GridLayout.spec(getRowsCount() - 1, 1f), GridLayout.spec(2, 1f));
        textView.setOnClickListener(view -> mPresenter.onDotClicked());
        addView(textView, layoutParams);
    }

    /**
     * Zero width and height with FILL gravity leave sizing to the weighted specs. Every margin is
     * the divider half-thickness, and callers may then overwrite single sides.
     */
    protected GridLayout.LayoutParams createLayoutParams(final GridLayout.Spec row, final GridLayout.Spec col) {
        final GridLayout.LayoutParams layoutParams = new LayoutParams(row, col);
        layoutParams.setGravity(Gravity.FILL);
        layoutParams.width = layoutParams.height = 0;
        layoutParams.topMargin = layoutParams.bottomMargin = layoutParams.rightMargin = layoutParams.leftMargin = mDividerHalfThickness;
        return layoutParams;
    }

    public int getKeyboardHeightPx() {
        return getResources().getDimensionPixelSize(R.dimen.keyboard_height);
    }

    public void showPredefinedStakes(boolean value) {
        // GONE removes the stake buttons from layout, and VISIBLE puts them back.
        for (final View view : mPredefinedStakes)
            view.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String value) {
        // A null value removes the message row. Any other value shows the row, inflating it on
        // first use, and replaces its error text.
        if (value == null)
            removeMessageView();
        else {
            addMessageView();
            final TextView generalErrorText = messageView.findViewById(R.id.betslip_general_error_text);
            generalErrorText.setText(value);
        }
    }

    public void setText(@Nullable CharSequence text) {
        mPresenter.setText(text, true);
    }

    /**
     * clear is passed straight to the presenter; the other setText overloads always pass true.
     */
    public void setText(@Nullable CharSequence text, boolean clear) {
        mPresenter.setText(text, clear);
    }

    @Override
    public boolean exit() {
        // Closes at once, with no animation and no progress listener, through close(long,
        // OnAnimationProgressListener); the method then returns true.
        close(0, null);
        return true;
    }
}
