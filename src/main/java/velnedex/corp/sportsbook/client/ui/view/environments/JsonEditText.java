/*
 * Edits one JSON primitive as a bold title holding the key above an EditText holding the value,
 * inside a vertical layout with a one-pixel border. setValue remembers whether the primitive is
 * numeric and, if so, switches the keyboard to decimal numbers. getValue turns the text back into
 * a number or a string according to that flag, so setValue must run before getValue can give typed
 * results.
 */
package velnedex.corp.sportsbook.client.ui.view.environments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;

public class JsonEditText extends LinearLayout implements JsonLayout {
    private EditText mEditText;
    private TextView mTitle;
    /**
     * Reassigned on each setValue call; it stays false until then, so getValue returns a string
     * primitive.
     */
    private boolean isNumber;


    public JsonEditText(Context context) {
        super(context);
        init();
    }

    public JsonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 8 dp and 2 dp converted to pixels for this screen's density; the EditText's bottom
        // margin reuses the 8 dp value.
        final int horizontalPadding = UiTools.getPixelForDp(getContext(), 8);
        final int verticalPadding = UiTools.getPixelForDp(getContext(), 2);
        setOrientation(VERTICAL);
        addBorder();

        mTitle = new TextView(getContext());
        mTitle.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        mTitle.setTypeface(mTitle.getTypeface(), Typeface.BOLD);
        mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.env_title));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        addView(mTitle);

        mEditText = new EditText(getContext());
        mEditText.setBackgroundResource(R.drawable.env_edit_text);
        mEditText.setPadding(verticalPadding, 0, 0, verticalPadding);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.env_title));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(horizontalPadding, verticalPadding, horizontalPadding, horizontalPadding);

        addView(mEditText, params);
    }

    @Override
    public void setKey(String key) {
        mTitle.setText(key);
    }

    @Override
    public String getKey() {
        return mTitle.getText().toString();
    }

    @Override
    public void setValue(JsonElement value) {
        // The cast throws ClassCastException for objects, arrays and JsonNull, since none is a
        // JsonPrimitive. The input type is only changed on the numeric branch.
        if (isNumber = ((JsonPrimitive) value).isNumber()) {
            mEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // getAsString gives the text form of any primitive, e.g. the number 3 shows as "3" and
        // true as "true".
        mEditText.setText(value.getAsString());
    }

    @Override
    public JsonElement getValue() {
        String newValue = mEditText.getText().toString();

        if (isNumber) {
            // Whole numbers such as "-12" come back as a Long and anything else, such as
            // "1.5", as a Double. Empty text comes back as JsonNull, which saving leaves out. An
            // integer outside long range throws NumberFormatException.
            if (newValue.isEmpty()) {
                return JsonNull.INSTANCE;
            } else if (newValue.matches("^-?\\d+$")) {
                return new JsonPrimitive(Long.parseLong(newValue));
            } else {
                return new JsonPrimitive(Double.parseDouble(newValue));
            }
        }

        // Non-numeric values, including empty text, come back as string primitives.
        return new JsonPrimitive(mEditText.getText().toString());
    }

    private void addBorder() {
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setColor(Color.TRANSPARENT);
        // The stroke width is one raw pixel, not scaled by density.
        borderDrawable.setStroke(1, ContextCompat.getColor(getContext(), R.color.env_section_title_bg));

        // setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            //noinspection deprecation
            setBackgroundDrawable(borderDrawable);
        } else {
            setBackground(borderDrawable);
        }
    }

}
