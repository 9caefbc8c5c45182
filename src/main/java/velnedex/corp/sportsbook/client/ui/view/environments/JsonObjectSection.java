/*
 * Turns a JsonObject into a vertical form and back. setValue walks the object's entries in order
 * and appends one child view per entry: a nested section, built recursively, for objects, a
 * checkbox for booleans and a labelled text field for other primitives. Arrays and nulls get no
 * view. getValue walks the children in the same order and rebuilds an object from each child's key
 * and value. The title view, which is not a JsonLayout, is skipped, and nesting comes back as
 * nested objects.
 */
package velnedex.corp.sportsbook.client.ui.view.environments;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;

import java.util.Map;

/**
 * Draws an section that contains parsed information from the JsonObject
 */
public class JsonObjectSection extends LinearLayout implements JsonLayout {

    private TextView mTitleView;
    /**
     * 8 dp in pixels, set in init and reused for the title padding and the child margins.
     */
    private int mPadding;

    public JsonObjectSection(Context context) {
        super(context);
        init();
    }

    public JsonObjectSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsonObjectSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mPadding = UiTools.getPixelForDp(getContext(), 8);
        setBackgroundResource(R.drawable.env_section);

        mTitleView = new TextView(getContext());
        addView(mTitleView, new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mTitleView.setBackgroundResource(R.color.env_section_title_bg);
        mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.env_section_title));
        mTitleView.setPadding(mPadding, mPadding, mPadding, mPadding);
        mTitleView.setTypeface(mTitleView.getTypeface(), Typeface.BOLD);
    }

    /**
     * Hiding the header keeps its text, so getKey still returns the key.
     */
    public void setHeaderVisibility(int visibility) {
        mTitleView.setVisibility(visibility);
    }

    @Override
    public void setKey(String key) {
        mTitleView.setText(key);
    }

    @Override
    public String getKey() {
        return mTitleView.getText().toString();
    }

    @Override
    public void setValue(JsonElement value) {
        // Throws ClassCastException for anything but a JsonObject. Children are appended, not
        // replaced, so a second call adds a second set of fields after the first.
        JsonObject jsonObject = (JsonObject) value;

        for (Map.Entry<String, JsonElement> dataSet : jsonObject.entrySet()) {
            JsonElement dataValue = dataSet.getValue();
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            if (dataValue instanceof JsonObject) {
                JsonObjectSection objectSection = new JsonObjectSection(getContext());
                objectSection.setKey(dataSet.getKey());
                objectSection.setValue(dataValue);

                // Nested sections get 8 dp on every side, checkboxes get only a bottom gap, and
                // text fields get none, as they draw their own border and inner margins.
                params.setMargins(mPadding, mPadding, mPadding, mPadding);
                addView(objectSection, params);
            } else if (dataValue instanceof JsonPrimitive) {
                JsonPrimitive jsonPrimitive = (JsonPrimitive) dataValue;

                if (jsonPrimitive.isBoolean()) {
                    JsonCheckBox checkBox = new JsonCheckBox(getContext());
                    checkBox.setKey(dataSet.getKey());
                    checkBox.setValue(jsonPrimitive);

                    params.setMargins(0, 0, 0, mPadding);
                    addView(checkBox, params);
                } else {
                    JsonEditText editText = new JsonEditText(getContext());
                    editText.setKey(dataSet.getKey());
                    editText.setValue(jsonPrimitive);

                    params.setMargins(0, 0, 0, 0);
                    addView(editText, params);
                }
            }
        }
    }

    /**
     * Returns a fresh object on each call. If two children share a key, JsonObject.add keeps the
     * later child's value.
     */
    @Override
    public JsonObject getValue() {
        JsonObject jsonObject = new JsonObject();
        int size = getChildCount();

        for (int i = 0; i < size; i++) {
            View v = getChildAt(i);

            if (v instanceof JsonLayout) {
                JsonLayout jsonLayout = (JsonLayout) v;
                jsonObject.add(jsonLayout.getKey(), jsonLayout.getValue());
            }
        }

        return jsonObject;
    }
}
