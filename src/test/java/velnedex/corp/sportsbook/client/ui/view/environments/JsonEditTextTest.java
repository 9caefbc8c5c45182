/*
 * Checks that a JsonEditText which held the number 10 reports JSON null once its text field is
 * emptied.
 */
package velnedex.corp.sportsbook.client.ui.view.environments;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A field of the dev build's Test settings (the environments page). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonEditTextTest {

    @Test
    public void clearedNumberFieldReadsAsNoValue() {
        JsonEditText field = new JsonEditText(RuntimeEnvironment.getApplication());
        field.setValue(new JsonPrimitive(10));
        ((EditText) field.getChildAt(1)).setText("");
        // The cast above takes the second child to be the field's EditText; once emptied, the
        // value must read as JsonNull rather than a number or an empty string.
        assertTrue(field.getValue().isJsonNull());
    }
}
