/*
 * Abstract selection cell that lays out the name, lock and value side by side in one horizontal
 * row, which is centred in the cell. init runs the base setup and then moves the three views into
 * that wrapper row instead of adding them to this view directly.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import javax.annotation.Nonnull;

public abstract class MultiSelectionView extends SelectionView {
    
    public MultiSelectionView(Context context) {
        super(context);
    }

    public MultiSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(@Nonnull final Context context) {
        super.init(context);

        // The wrapper wraps its content and is centred in the parent, so the whole row is centred
        // as one unit.
        LayoutParams wcLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wcLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout holder = new LinearLayout(context);
        holder.setOrientation(LinearLayout.HORIZONTAL);
        holder.setLayoutParams(wcLP);

        // The name keeps the base class's layout params, while the lock and value each get plain
        // wrap-content params.
        holder.addView(mNameView, getNameLP());
        holder.addView(mLockView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.addView(mValueView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(holder);
    }
}
