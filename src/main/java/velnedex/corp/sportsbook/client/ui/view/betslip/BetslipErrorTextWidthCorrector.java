/*
 * A two-child row with a message TextView at index 0 and an amount view at index 1. After the
 * normal LinearLayout measure, it works out how wide the message's last line actually is. If that
 * is narrower than the width the message was given, it shrinks the message and hands the freed
 * space to the amount, or squeezes the message when the amount does not fit. onLayout then places
 * the two children side by side by hand, using the measured widths and the margins but not the
 * padding.
 */
package velnedex.corp.sportsbook.client.ui.view.betslip;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BetslipErrorTextWidthCorrector extends LinearLayout {

    public BetslipErrorTextWidthCorrector(Context context) {
        super(context);
    }

    public BetslipErrorTextWidthCorrector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetslipErrorTextWidthCorrector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Assumes at least two children whose params are LinearLayout.LayoutParams; the l/t/r/b
        // arguments and the layout's own padding are ignored.
        View leftView = getChildAt(0);
        View rightView = getChildAt(1);

        LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftView.getLayoutParams();
        LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rightView.getLayoutParams();

        leftView.layout(leftLayoutParams.leftMargin, leftLayoutParams.topMargin,
                leftView.getMeasuredWidth() + leftLayoutParams.leftMargin + leftLayoutParams.rightMargin,
                getMeasuredHeight() - leftLayoutParams.bottomMargin);

        // The right child starts after the left child's width plus both of its margins and its own
        // left margin, and stretches to the parent's width minus its right margin.
        rightView.layout(leftView.getMeasuredWidth() + leftLayoutParams.leftMargin + leftLayoutParams.rightMargin + rightLayoutParams.leftMargin,
                rightLayoutParams.topMargin, getMeasuredWidth() - rightLayoutParams.rightMargin,
                getMeasuredHeight() - rightLayoutParams.bottomMargin);
    }

    @Override
    protected void onMeasure(int widthMeasuredSpec, int heightMeasuredSpec) {
        super.onMeasure(widthMeasuredSpec, heightMeasuredSpec);
        TextView messageView = (TextView) getChildAt(0);
        View amountView = getChildAt(1);
        LinearLayout.LayoutParams messageViewlayoutParams = (LayoutParams) messageView.getLayoutParams();
        LinearLayout.LayoutParams amountViewLayoutParams = (LayoutParams) amountView.getLayoutParams();

        // The spec sizes become the final size whatever the spec mode, so an UNSPECIFIED spec
        // yields its encoded size, normally 0.
        int width = MeasureSpec.getSize(widthMeasuredSpec);
        int height = MeasureSpec.getSize(heightMeasuredSpec);

        // Relies on the TextView Layout built by super.onMeasure above.
        int expectedTextWidth = getTextViewExpectedWidth(messageView);

        // Corrects only when the last line needs less width than the message was given. Otherwise
        // the default measurement stands.
        if (expectedTextWidth < messageView.getMeasuredWidth()) {
            // Both children are forced to the full height minus their own vertical margins.
            int messageSpecHeight = MeasureSpec.makeMeasureSpec(height - messageViewlayoutParams.bottomMargin - messageViewlayoutParams.topMargin, MeasureSpec.EXACTLY);
            int amountSpecHeight = MeasureSpec.makeMeasureSpec(height - amountViewLayoutParams.bottomMargin - amountViewLayoutParams.topMargin, MeasureSpec.EXACTLY);

            // E.g. margins 8 and 8 with a last line of 100 give 116.
            int localMessageWidth = messageViewlayoutParams.leftMargin + expectedTextWidth + messageViewlayoutParams.rightMargin;

            // Measured unconstrained first to learn the amount's natural width.
            amountView.measure(MeasureSpec.UNSPECIFIED, amountSpecHeight);
            int amountViewWidth = amountView.getMeasuredWidth() + amountViewLayoutParams.leftMargin + amountViewLayoutParams.rightMargin;

            // E.g. width 400, message 116, amount 150: 284 > 150, so the message is fixed at 100
            // and the amount gets 284 minus its margins.
            if (width - localMessageWidth > amountViewWidth) {
                messageView.measure(MeasureSpec.makeMeasureSpec(expectedTextWidth, MeasureSpec.EXACTLY), messageSpecHeight);
                amountView.measure(MeasureSpec.makeMeasureSpec(width - localMessageWidth - amountViewLayoutParams.leftMargin - amountViewLayoutParams.rightMargin, MeasureSpec.EXACTLY), amountSpecHeight);
            } else {
                // Otherwise the message gets what the amount leaves, e.g. 300 - 200 - 16 = 84.
                int messageViewWidth = width - amountViewWidth - messageViewlayoutParams.leftMargin - messageViewlayoutParams.rightMargin;
                messageView.measure(MeasureSpec.makeMeasureSpec(messageViewWidth, MeasureSpec.EXACTLY), messageSpecHeight);
            }

        }
        setMeasuredDimension(width, height);
    }

    /**
     * Measures the text from the start of the last line to the end with the view's paint, rounds
     * up and adds horizontal padding, e.g. 99.2 becomes 100, then 108 with padding 4 and 4.
     */
    int getTextViewExpectedWidth(TextView textView) {
        Layout layout = textView.getLayout();
        int lastLineIndex = layout.getLineCount() - 1;
        CharSequence lastLineText = textView.getText().subSequence(layout.getLineStart(lastLineIndex), textView.getText().length());
        float desiredWidth = textView.getPaint().measureText(lastLineText, 0, lastLineText.length());
        return (int) Math.ceil(desiredWidth) + textView.getPaddingLeft() + textView.getPaddingRight();
    }
}
