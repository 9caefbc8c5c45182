/*
 * A Checkable FrameLayout whose checked state swaps the arrow icon strings shown by two child
 * TextViews. The children are looked up by id after inflation, so the layout must contain both,
 * and setEnabled and applyState need onFinishInflate to have run first. A click toggles the state.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.TextView;

import velnedex.corp.sportsbook.client.R;

public class ExpandCollapseAllButton extends FrameLayout implements Checkable {

	private TextView mUpButton;
	private TextView mDownButton;

	private boolean mChecked;

	public ExpandCollapseAllButton(Context context) {
		this(context, null);
	}

	public ExpandCollapseAllButton(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public ExpandCollapseAllButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mUpButton = (TextView) findViewById(R.id.expand_collapse_button_up);
		mDownButton = (TextView) findViewById(R.id.expand_collapse_button_down);

		// Shows the unchecked arrows straight after inflation, since mChecked starts false.
		applyState();
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the same state again does nothing, so the texts are only rewritten on a real
		// change.
		if (mChecked != checked) {
			mChecked = checked;
			applyState();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		mUpButton.setEnabled(enabled);
		mDownButton.setEnabled(enabled);
	}

	private void applyState() {
		// The two children always show opposite icons, swapped on each toggle.
		mUpButton.setText(mChecked ? R.string.gs_icon_arrow01 : R.string.gs_icon_arrow04);
		mDownButton.setText(mChecked ? R.string.gs_icon_arrow04 : R.string.gs_icon_arrow01);
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public boolean performClick() {
		// Toggling before super.performClick means click listeners already see the new checked
		// state.
		toggle();
		return super.performClick();
	}
}
