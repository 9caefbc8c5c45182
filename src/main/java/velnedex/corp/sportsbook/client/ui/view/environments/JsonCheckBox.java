/*
 * Shows one JSON boolean as a checkbox whose label doubles as the key. setValue reads
 * getAsBoolean, so a string primitive counts as true only for "true" in any case; getValue returns
 * the checked state as a boolean primitive.
 */
package velnedex.corp.sportsbook.client.ui.view.environments;

import android.content.Context;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class JsonCheckBox extends AppCompatCheckBox implements JsonLayout {

    public JsonCheckBox(Context context) {
        super(context);
    }

    @Override
    public void setKey(String key) {
        setText(key);
    }

    @Override
    public String getKey() {
        return getText().toString();
    }

    @Override
    public void setValue(JsonElement value) {
        setChecked(value.getAsBoolean());
    }

    @Override
    public JsonElement getValue() {
        return new JsonPrimitive(isChecked());
    }
}
