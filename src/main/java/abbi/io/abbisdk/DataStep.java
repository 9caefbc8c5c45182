/*
 * Step handler that, outside bubble mode, writes the attributes of each set_user_attribute action
 * into SdkState. It then reports success to the runner with no element.
 */
package abbi.io.abbisdk;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataStep implements StepHandler {

    /**
     * DelayedStepRunner uses this value as the attempt count. With 0, a failure is never retried,
     * because the count drops to -1.
     */
    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public int getTimeout() {
        // A delay of 0 ms, so the runner posts the attempt without waiting.
        return 0;
    }

    @Override
    public void execute(ProgressStep dataStep, DelayedStepRunner.StepCallback callback) {
        try {
            if(!SdkController.getInstance().isInBubbleMode()) {

                JSONArray actions = dataStep.getDataActions();
                for(int i = 0; i < actions.length(); i++) {
                    JSONObject actionObj = actions.getJSONObject(i);

                    // Action types other than set_user_attribute are skipped. Values are read with
                    // optString, so a number such as 3 is stored as "3".
                    String type = actionObj.optString("type");
                    switch (type) {
                        case "set_user_attribute":
                            JSONObject attributes = actionObj.optJSONObject("attributes");

                            Iterator<String> iterator = attributes.keys();
                            while(iterator.hasNext()) {
                                String key = iterator.next();
                                String value = attributes.optString(key);

                                SdkState.getInstance().getAttributes().set(key, value);
                            }

                            break;
                    }
                }
            }

            // Also reached in bubble mode, so the step counts as done even though nothing was
            // applied. An action without an attributes object throws instead and reports failure
            // through the catch.
            callback.onResult(null);

        } catch (Exception e) {
            Logger2.log("DataStep exception: " + e.getMessage());

            if (callback != null) {
                callback.onFailed();
            }
        }
    }
}
