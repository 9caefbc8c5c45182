package abbi.io.abbisdk;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A captured element: the path of a native view from itself up to a findable ancestor (see
 * {@link ViewPathBuilder}), or the data of a web element. Once found on screen it carries the
 * {@link ViewFinder} that found it. JSON: {"activity":"x.MainActivity","fragment":null,
 * "path":[{ViewPathStep}...],"list_step_index":-1,"list_item_position":-1,"text":"Buy",
 * "on_dialog":false,"offset":0,"name":"Bet button","app_info":{..},"element":{ElementData}}.
 */
public class ClickedElement {
    private String activityName;
    private String fragmentName;
    private List<ViewPathStep> pathSteps = new ArrayList<>();
    private int listStepIndex = -1;
    private int listItemPosition = -1;
    private String text;
    private boolean onDialog;
    private ElementData elementData;
    private ViewFinder viewFinder;
    private JSONObject trackingData;
    private int offset;
    private String name;
    private JSONObject appInfo;

    public ClickedElement() {
    }

    public ClickedElement(Activity activity, Fragment fragment, List<ViewPathStep> pathSteps, int listStepIndex,
                          int listItemPosition, String text, boolean onDialog) {
        this.activityName = activity != null ? activity.getClass().getCanonicalName() : null;
        this.fragmentName = fragment != null ? fragment.getClass().getName() : null;
        this.pathSteps = new ArrayList<>(pathSteps);
        this.listStepIndex = listStepIndex;
        this.listItemPosition = listItemPosition;
        this.text = text;
        this.onDialog = onDialog;
    }

    public ClickedElement(JSONObject json) {
        activityName = json.optString("activity", null);
        fragmentName = json.optString("fragment", null);
        JSONArray path = json.optJSONArray("path");
        if (path != null) {
            for (int i = 0; i < path.length(); i++) {
                JSONObject step = path.optJSONObject(i);
                if (step != null) {
                    pathSteps.add(new ViewPathStep(step));
                }
            }
        }
        listStepIndex = json.optInt("list_step_index", -1);
        listItemPosition = json.optInt("list_item_position", -1);
        text = json.optString("text", null);
        onDialog = json.optBoolean("on_dialog");
        offset = json.optInt("offset");
        name = json.optString("name", null);
        appInfo = json.optJSONObject("app_info");
        JSONObject element = json.optJSONObject("element");
        if (element != null) {
            elementData = new ElementData(element);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("activity", activityName);
            json.put("fragment", fragmentName);
            JSONArray path = new JSONArray();
            for (ViewPathStep step : pathSteps) {
                path.put(step.toJson());
            }
            json.put("path", path);
            json.put("list_step_index", listStepIndex);
            json.put("list_item_position", listItemPosition);
            json.put("text", text);
            json.put("on_dialog", onDialog);
            json.put("offset", offset);
            json.put("name", name);
            json.put("app_info", appInfo);
            if (elementData != null) {
                json.put("element", elementData.toJson());
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
        return json;
    }

    public List<ViewPathStep> getPathSteps() {
        return pathSteps;
    }

    public int getListStepIndex() {
        return listStepIndex;
    }

    public int getListItemPosition() {
        return listItemPosition;
    }

    public boolean isInList() {
        return listStepIndex >= 0 && listStepIndex < pathSteps.size();
    }

    public boolean isOnDialog() {
        return onDialog;
    }

    public String getText() {
        return text;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getFragmentName() {
        return fragmentName;
    }

    /**
     * How far a tooltip stays from the element, in pixels.
     */
    public int getOffset() {
        return offset;
    }

    /**
     * The name given to the element at capture.
     */
    public String getName() {
        return name;
    }

    public boolean hasName() {
        return name != null && !name.isEmpty();
    }

    /**
     * The facts about the app the element was captured in (see AppContext.getAppInfo).
     */
    public void setAppInfo(JSONObject appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * A web element inside the native app.
     */
    public boolean isHybrid() {
        return elementData != null;
    }

    /**
     * True when the element comes with its on-screen rectangle.
     */
    public boolean hasBounds() {
        return elementData != null && !elementData.getBounds().isEmpty();
    }

    public ElementData getElementData() {
        return elementData;
    }

    public void setElementData(ElementData elementData) {
        this.elementData = elementData;
    }

    public ViewFinder getViewFinder() {
        return viewFinder;
    }

    public void setViewFinder(ViewFinder viewFinder) {
        this.viewFinder = viewFinder;
    }

    public void setTrackingData(JSONObject trackingData) {
        this.trackingData = trackingData;
    }

    /**
     * A web element is placed by its rectangle, not by a native view.
     */
    public boolean isRectBased() {
        return elementData != null && viewFinder == null;
    }

    /**
     * Valid when there is something to find: a view path or a web element.
     */
    public boolean isValid() {
        return !pathSteps.isEmpty() || elementData != null;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
