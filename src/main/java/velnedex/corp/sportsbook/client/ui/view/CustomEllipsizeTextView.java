/*
 * Appends a bold postfix, from the postfix attribute or a default string resource, to the text
 * after measuring. If the layout has more lines than the limit, characters are cut from the end,
 * "... " plus the postfix is appended, and the view is measured again. The line limit lives only
 * in this class, since setLines and setMaxLines store it without passing it to TextView, so
 * TextView lays out every line.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import velnedex.corp.sportsbook.client.R;

/**
 * Replaces three dots at the end of limited text with a custom postfix
 */

public class CustomEllipsizeTextView extends BaseTextView {
	private int mMaxLines = 1;
	private static final String ELLIPSIZE_STRING = "...";
	private String mPostfix;
	private String mOriginalText;
	private boolean mPostfixAdded;

	public CustomEllipsizeTextView(Context context) {
		this(context, null);
	}

	public CustomEllipsizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomEllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// TextView's own ellipsizing is turned off, so only the logic in onMeasure shortens the
		// text.
		this.setEllipsize(null);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.CustomEllipsizeTextView, 0, 0);
		try {
			mPostfix = context.getString(a.getResourceId(
					R.styleable.CustomEllipsizeTextView_postfix, R.string.truncation_more));
		} finally {
			a.recycle();
		}
	}

	/**
	 * Set original ellipsized text
	 * @param text ellipsized text
	 */
	public void setText(String text) {
		// Only records the text and re-arms the postfix flag; nothing reaches TextView here, so
		// the display changes only when onMeasure next runs.
		mOriginalText = text;
		mPostfixAdded = false;
	}

	@Override
	public void setLines(int lines) {
		mMaxLines = lines;
	}

	@Override
	public void setMaxLines(int maxLines) {
		mMaxLines = maxLines;
	}

	public void setPostfixString(String  postfix) {
		mPostfix = postfix;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Layout layout = getLayout();
		if (layout != null) {
			int lineCount = layout.getLineCount();
			if (lineCount > mMaxLines) {
				String fullText = ELLIPSIZE_STRING + " " + mPostfix;
				mOriginalText = getText().toString();
				// Each pass removes the length of "... " plus the postfix plus 2 more characters:
				// with a 4-character postfix that is 10 removed and 8 added, and text too short
				// for the cut stops the loop.
				if (!TextUtils.isEmpty(mOriginalText) && mOriginalText.length() >= 2 + fullText.length()) {
					mOriginalText = mOriginalText.substring(0,
							mOriginalText.length() - (2 + fullText.length()));
					String newText = mOriginalText + fullText;

					// Only the postfix is bold; the dots and space before it are not.
					int start = newText.length() - mPostfix.length();
					int end = newText.length();

					setText(makeBoldPartOfText(newText, start, end));
					// The recursive measure keeps cutting until the text fits the line limit or is
					// too short to cut.
					measure(widthMeasureSpec, heightMeasureSpec);
				}
			} else if (!mPostfixAdded) {
				// The flag limits the appended postfix to once per setText call; without it each
				// measure would add another copy.
				mPostfixAdded = true;
				String newText = (mOriginalText != null ? mOriginalText : getText().toString()) + "  " + mPostfix;
				int start = newText.length() - mPostfix.length();
				int end = newText.length();

				setText(makeBoldPartOfText(newText, start, end));
			}
		}
	}

	/**
	 * SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range out of the bold
	 * style.
	 */
	Spannable makeBoldPartOfText(String text, int start, int end) {
		SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
		StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
		spannableString.setSpan(bold, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannableString;
	}
}
