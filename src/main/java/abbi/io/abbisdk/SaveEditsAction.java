/*
 * Each constructor fixes the endpoint and fills the shared payload with the capture's fields.
 * attach then asks for a name in a dialog over the current activity, and Save hands that name to
 * save, which adds it with the token and app id to the same payload and posts it. Both response
 * callbacks end in done, so the next screen appears whether the request succeeded or not.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Power-mode screen that saves a capture or an edit to the server under a name the user confirms:
 * a new element (edit mode 0) or a changed tip (3) as POST &lt;app&gt;elements, new walkthrough
 * steps (1) as POST &lt;app&gt;walkthroughs, an edited walkthrough's steps as POST &lt;app&gt;steps. Each body
 * carries the user's token and app id. Afterwards, or on cancel, the main screen returns.
 */
public class SaveEditsAction extends LauncherBase {
    /**
     * Path appended to the app URL at save time: "elements", "walkthroughs" or "steps".
     */
    private final String endpoint;
    private final String defaultName;
    /**
     * Built up by the constructor and completed in save; a second Save press overwrites name,
     * token and app_id rather than adding new keys.
     */
    private final JSONObject payload = new JSONObject();

    /**
     * A captured element (edit mode 0 new, 3 a changed tip).
     */
    public SaveEditsAction(SdkComponents sdk, String selector, String tipName, int editMode, PageElement element) {
        super(sdk);
        endpoint = "elements";
        defaultName = tipName;
        put("selector", selector);
        put("edit_mode", editMode);
        put("element", element != null ? element.toJson() : null);
    }

    /**
     * Captured walkthrough steps (edit mode 1).
     */
    public SaveEditsAction(SdkComponents sdk, JSONArray steps, String name, int editMode, PageElement element) {
        super(sdk);
        endpoint = "walkthroughs";
        defaultName = name;
        put("steps", steps);
        put("edit_mode", editMode);
        put("element", element != null ? element.toJson() : null);
    }

    /**
     * An edited walkthrough: its steps as they are now, with how each was changed.
     */
    public SaveEditsAction(SdkComponents sdk, String name, long promotionId, PromotionConfig walkthrough) {
        super(sdk);
        endpoint = "steps";
        defaultName = name;
        put("promotion_id", promotionId);
        JSONArray steps = new JSONArray();
        // A null walkthrough sends an empty steps array.
        if (walkthrough != null) {
            for (ProgressStep step : walkthrough.getSteps()) {
                JSONObject edited = new JSONObject();
                // If filling an entry fails, the partly filled entry is still added, so the array
                // keeps one entry per step, in step order.
                try {
                    edited.put("step", step.getJson());
                    edited.put("mode", step.getMode());
                } catch (Exception e) {
                    Logger2.error(e);
                }
                steps.put(edited);
            }
        }
        put("steps", steps);
    }

    /**
     * Wraps JSONObject.put so callers need not handle its checked exception; a failure is logged
     * and that key is left out, and a null value, as for a missing element, leaves the key absent.
     */
    private void put(String key, Object value) {
        try {
            payload.put(key, value);
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    @Override
    public void attach() {
        super.attach();
        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        // With no current activity, no dialog is shown and nothing is saved.
        if (activity == null) {
            return;
        }
        final EditText nameInput = new EditText(activity);
        nameInput.setText(defaultName != null ? defaultName : "");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(nameInput)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(nameInput.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pushScreen(new MainScreen(sdk));
                    }
                });
        showDialog(builder, "Save", "Name");
    }

    private void save(String name) {
        if (!isSdkActive()) {
            return;
        }
        put("name", name);
        put("token", sdk.getDataStore().getToken());
        put("app_id", sdk.getDataStore().getAppId());
        // The response callbacks reach the screen stack through this final local.
        final SdkComponents components = sdk;
        ApiClient client = new ApiClient();
        client.post(payload, client.getAppUrl() + endpoint, new ResponseCallback() {
            @Override
            public void onResponse(JSONObject result) {
                // The one-argument form means the request failed; it is only logged, and the flow
                // still moves on.
                Logger2.error("Saving %s failed", endpoint);
                done(components);
            }

            @Override
            public void onResponse(JSONObject result, Map<String, List<String>> headers) {
                Logger2.info("Saved %s", endpoint);
                done(components);
            }
        });
    }

    private void done(final SdkComponents components) {
        // Posting to the main looper runs the screen change on the UI thread, whichever thread
        // delivered the response.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                components.getManager().push(new MainScreen(components));
            }
        });
    }
}
