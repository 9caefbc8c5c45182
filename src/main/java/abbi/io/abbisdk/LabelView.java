/*
 * Shows a short white text on a rounded colored pill, with a thin bar of the same color laid along
 * the top of the layout. The bar and the pill share the error color until setHighlighted switches
 * both to gray or back; setText only forwards the text to the inner TextView.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LabelView extends RelativeLayout {
    private GradientDrawable background;
    private View accentBar;
    private TextView label;

    public LabelView(Context context) {
        super(context);

        // Width wraps content; the height of 12 is raw pixels, not dp.
        RelativeLayout.LayoutParams abp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 12);
        accentBar = new View(context);
        accentBar.setBackgroundColor(Color.parseColor(BubbleColors.errorColor));
        accentBar.setLayoutParams(abp);

        background = new GradientDrawable();
        // The radius of 8 is in pixels.
        background.setCornerRadius(8);
        background.setColor(Color.parseColor(BubbleColors.errorColor));

        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which enables the rule so the label sits centered in this
        // layout.
        labelParams.addRule(CENTER_IN_PARENT, -1);

        label = new TextView(context);
        label.setLayoutParams(labelParams);
        ViewUtils2.setViewBackground(label, background);
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(12);
        // 25 px of horizontal padding and none vertically, so the pill's height follows the text.
        label.setPadding(25, 0, 25, 0);
        // A non-clickable, non-focusable label does not consume touches or take focus, so those go
        // to the parent.
        label.setClickable(false);
        label.setFocusableInTouchMode(false);
        label.setFocusable(false);

        // The bar is added first, so where the two overlap the label is drawn over it.
        addView(accentBar);
        addView(label);
    }

    public void setHighlighted(boolean shouldHighlight) {
        // Bar and pill always change together so they never show different colors.
        accentBar.setBackgroundColor(shouldHighlight ? Color.GRAY : Color.parseColor(BubbleColors.errorColor));
        background.setColor(shouldHighlight ? Color.GRAY : Color.parseColor(BubbleColors.errorColor));
    }

    public void setText(String text) {
        label.setText(text);
    }
}
