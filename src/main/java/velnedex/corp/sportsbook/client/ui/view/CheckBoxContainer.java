/*
 * Builds a labelled checkbox in code: an AnimatedCheckBox on the left and an optional single-line
 * text view placed to its right. Colours, sizes, margin and label come from XML attributes or
 * resource defaults in init. Both children are created lazily by the setup methods, so the setters
 * for colour, size and margin only matter if called before that child exists. A click anywhere on
 * the container is passed on to the checkbox, and its check changes are forwarded to the one
 * listener set through setListener.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.animation.AnimatedCheckBox;
import velnedex.corp.sportsbook.core.Strings;

public class CheckBoxContainer extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {

	private TextView mText;
	private int mTextColor;
	private int mTextSize;
	private int mTextLeftMargin;
	private String mInitialString;
	private AnimatedCheckBox mCheckBox;
	private CompoundButton.OnCheckedChangeListener listener;
	private int mCheckedTextColor;
	private int mUnCheckedTextColor;
	private int mBorderColor;
	private float mIconSize;

	public CompoundButton.OnCheckedChangeListener getListener() {
		return listener;
	}

	public CheckBoxContainer(final Context context) {
		super(context);
		init(context, null);
	}

	public CheckBoxContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CheckBoxContainer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CheckBoxContainer(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	/**
	 * Runs from every constructor before inflation finishes; the code default and the attribute
	 * fallback are the same resources, and the checked and unchecked colours both default to one
	 * colour.
	 */
	public void init(final Context context, final AttributeSet attrs) {
		if (attrs == null) {
			mUnCheckedTextColor = ContextCompat.getColor(getContext(), R.color.check_box_selected);
			mCheckedTextColor = ContextCompat.getColor(getContext(), R.color.check_box_selected);
			mBorderColor = ContextCompat.getColor(getContext(), R.color.check_box_bg);
			mIconSize = 0;
			mTextColor = ContextCompat.getColor(getContext(), R.color.text_colour8);
			mTextSize = getResources().getDimensionPixelSize(R.dimen.betslip_list_item_text_size);
			mTextLeftMargin = getResources().getDimensionPixelSize(R.dimen.padding_betslip_item);
			mInitialString = "";
		} else {
			final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxContainer);

			mUnCheckedTextColor = ta.getColor(R.styleable.CheckBoxContainer_unCheckedTextColor, ContextCompat.getColor(getContext(), R.color.check_box_selected));
			mCheckedTextColor = ta.getColor(R.styleable.CheckBoxContainer_checkedTextColor, ContextCompat.getColor(getContext(), R.color.check_box_selected));
			mBorderColor = ta.getColor(R.styleable.CheckBoxContainer_borderColor, ContextCompat.getColor(getContext(), R.color.check_box_bg));
			// With no iconSize attribute the size stays 0, so the checkbox gets 0 by 0 layout
			// params unless setIconSize runs before it is built.
			mIconSize = ta.getDimension(R.styleable.CheckBoxContainer_iconSize, 0);
			mTextColor = ta.getColor(R.styleable.CheckBoxContainer_textColor, ContextCompat.getColor(getContext(), R.color.text_colour8));
			mTextSize = ta.getDimensionPixelSize(R.styleable.CheckBoxContainer_textSize, getResources().getDimensionPixelSize(R.dimen.betslip_list_item_text_size));
			mTextLeftMargin = ta.getDimensionPixelSize(R.styleable.CheckBoxContainer_textMarginLeft, getResources().getDimensionPixelSize(R.dimen.padding_betslip_item));
			// May be null when the attribute is absent; the empty checks in onFinishInflate and
			// setText cover that case.
			mInitialString = ta.getString(R.styleable.CheckBoxContainer_text);
			ta.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor no children are added, so the preview shows only the container
		// itself.
		if (isInEditMode()) {
			return;
		}
		setupCheckBoxIfNecessary();
		// The label view is built at inflation only for a non-empty initial label; otherwise
		// setText creates it later.
		if (!Strings.isNullOrEmpty(mInitialString)) {
			setupTextView();
		}
	}

	private AnimatedCheckBox checkBox() {
		setupCheckBoxIfNecessary();
		return mCheckBox;
	}

	/**
	 * Idempotent: the first call builds and adds the checkbox, and later calls return at once, so
	 * any accessor may call it first.
	 */
	private void setupCheckBoxIfNecessary() {
		if (mCheckBox != null) {
			return;
		}

		mCheckBox = new AnimatedCheckBox(getContext());
		mCheckBox.setButtonDrawable(android.R.color.transparent);
		mCheckBox.setGravity(Gravity.CENTER);
		mCheckBox.setOnCheckedChangeListener(this);
		mCheckBox.setCheckedTextColor(mCheckedTextColor);
		mCheckBox.setUnCheckedTextColor(mUnCheckedTextColor);
		mCheckBox.setBorderColor(mBorderColor);
		// The fixed id is what the label's RIGHT_OF rule uses to anchor itself beside the
		// checkbox.
		mCheckBox.setId(R.id.check_box_id);
		mCheckBox.goToUnCheckedState();
		mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.default_text_size));
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) mIconSize, (int) mIconSize);
		// -1 is RelativeLayout.TRUE, which turns the rule on.
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		addView(mCheckBox, layoutParams);

		// Clicking the container runs the checkbox's own click, which toggles it and so reaches
		// onCheckedChanged below.
		setOnClickListener(view -> mCheckBox.performClick());
	}

	@Override
	public void setClickable(final boolean clickable) {
		super.setClickable(clickable);
		checkBox().setClickable(clickable);
	}

	private TextView textView() {
		setupTextView();
		return mText;
	}

	private void setupTextView() {
		if (mText != null) {
			return;
		}

		// The label is built from the current text fields, so later calls to setTextColor,
		// setTextSize or setTextLeftMargin do not restyle it.
		mText = new BaseTextView(getContext());
		mText.setText(mInitialString);
		final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.check_box_id);
		layoutParams.leftMargin = mTextLeftMargin;
		mText.setTextColor(mTextColor);
		mText.setLines(1);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		addView(mText, layoutParams);
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		// Reads the listener at event time, so a listener set or cleared after construction is
		// honoured, and a null listener drops the event.
		final CompoundButton.OnCheckedChangeListener listener = getListener();
		if (null != listener) {
			listener.onCheckedChanged(buttonView, isChecked);
		}
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		checkBox().setEnabled(enabled);
		// The label may not exist yet, so it is enabled only when present.
		if (mText != null) {
			mText.setEnabled(enabled);
		}
	}

	public void setListener(final CompoundButton.OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return checkBox().isChecked();
	}

	public void toggle() {
		checkBox().toggle();
	}

	public void setChecked(final boolean checked) {
		checkBox().setChecked(checked);
	}

	@Override
	public void setBackground(final Drawable background) {
		// Setting a background with its own padding can replace the view's padding, so the current
		// padding is saved first and restored after.
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();
		super.setBackground(background);
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}

	public void setText(final String text) {
		// Null or empty text is ignored while no label exists, so no empty view is added; once the
		// label exists any text, empty included, is applied.
		if (mText != null || !Strings.isNullOrEmpty(text)) {
			textView().setText(text);
		}
	}

	public void setUnCheckedTextColor(final int unCheckedTextColor) {
		this.mUnCheckedTextColor = unCheckedTextColor;
	}

	public void setIconSize(final float iconSize) {
		this.mIconSize = iconSize;
	}

	public void setTextColor(final int textColor) {
		this.mTextColor = textColor;
	}

	public void setTextLeftMargin(final int textLeftMargin) {
		this.mTextLeftMargin = textLeftMargin;
	}

	public void setTextSize(final int textSize) {
		this.mTextSize = textSize;
	}
}
