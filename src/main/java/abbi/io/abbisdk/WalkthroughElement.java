/*
 * Captures a view that the user tapped or typed into as an element artifact. The constructors
 * record the view's path wrapper from ViewPathBuilder, the current screen id, an action, a label,
 * the on-screen position as a JSON string and a readable view name. toArtifactJson packs these
 * into the upload object: the element JSON goes in artifact_data, its hash in artifact_id, and the
 * label is drawn from the path when none was captured. The web constructor also attaches the
 * ElementData and its description, and takes the action and the label as given.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalkthroughElement {

    private ClickedElement element;
    private String artifactLabel;
    private String viewId;
    /**
     * Stays "" if both the title lookup and the screen-name fallback fail.
     */
    private String viewName = "";
    /**
     * "input" for an EditText, "click" for other native views, or the event type passed in for a
     * web view.
     */
    private String action;
    private String position;
    private String webElementDescription;

    /**
     * Order matters: viewId is set before resolveViewName, which falls back to it.
     */
    public WalkthroughElement(View view, Activity activity) throws JSONException {

        ViewPathBuilder builder = new ViewPathBuilder(view, activity, true);
        this.element = builder.getWrapper();
        this.viewId = EventTracker.getInstance().getCurrentScreen();

        if(view instanceof EditText) {
            this.action = "input";
        } else {
            this.action = "click";
        }

        this.artifactLabel = ViewUtils2.getTextContent(view);
        captureElementPosition(view, activity);

        resolveViewName(activity);
    }

    public WalkthroughElement(WebView view, Activity activity, ElementData elementData, String eventType, String artifactLabel) throws JSONException {

        ViewPathBuilder builder = new ViewPathBuilder(view, activity, true);
        this.element = builder.getWrapper();
        // Stored separately and written only into the artifact JSON. It stays null for native
        // elements.
        webElementDescription = elementData.getDescription();
        this.element.setElementData(elementData);
        this.viewId = EventTracker.getInstance().getCurrentScreen();

        this.action = eventType;
        this.artifactLabel = artifactLabel;

        captureElementPosition(view, activity);
        resolveViewName(activity);
    }

    /**
     * Inserts a space between a lowercase letter and a following uppercase letter.
     */
    String splitCamelCase(String str) {
        // For example, "ProfileEdit" becomes "Profile Edit", while "URLView" stays unchanged
        // because no lowercase letter in it is followed by an uppercase one.
        return str.replaceAll("(\\p{Ll})(\\p{Lu})", "$1 $2");
    }

    private void resolveViewName(Activity activity) {
        // action bar title, or else the screen name split into words
        String viewTitle = "";
        try {
            // Uses the support action bar's title for AppCompat activities and the platform action
            // bar's title otherwise. Any failure, such as a platform bar without a title, is
            // caught as Throwable and leaves the title empty.
            viewTitle = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() != null && ((AppCompatActivity) activity).getSupportActionBar().getTitle() != null ? ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString() : "" : activity.getActionBar() != null ? activity.getActionBar().getTitle().toString() : "";
        } catch (Throwable error) {
            Logger2.log(error.toString());
        }

        try {
            // Both words are removed wherever they occur in the id before splitting; for example,
            // "UserProfileActivity" gives "User Profile". A null viewId throws and leaves viewName
            // unchanged.
            viewName = viewTitle.isEmpty()
                    ? splitCamelCase(viewId
                    .replace("Activity", "")
                    .replace("Fragment", ""))
                    : viewTitle;
        } catch (Exception error) {
            Logger2.log(error.toString());
        }
    }

    /**
     * HighlightShape measures the view against the screen. The six values are stored as a JSON
     * string, so the artifact carries position as a string rather than a nested object.
     */
    private void captureElementPosition(View view, Activity activity) throws JSONException {
        HighlightShape highlightShape = new HighlightShape(activity, view);

        JSONObject positionObj = new JSONObject();
        positionObj.put("screenWidth", highlightShape.getScreenWidth());
        positionObj.put("screenHeight", highlightShape.getScreenHeight());
        positionObj.put("elementWidth", highlightShape.getElementWidth());
        positionObj.put("elementHeight", highlightShape.getElementHeight());
        positionObj.put("x", highlightShape.getX());
        positionObj.put("y", highlightShape.getY());

        this.position = positionObj.toString();
    }

    public JSONObject toArtifactJson() throws JSONException {
        JSONObject elementObj = element.toJson();
        // org.json drops a key that is put with null, so native elements carry no
        // web_element_description.
        elementObj.put("web_element_description", webElementDescription);
        String json = elementObj.toString();
        JSONObject data = new JSONObject();
        data.put("artifact_data", json);
        // The id is the hash of the element JSON alone and is computed before the label is filled
        // in, so the label never changes the id.
        data.put("artifact_id", HashUtils.hash(json));

        // do not pass "" as the label
        if(artifactLabel == null || artifactLabel.equals("")) {
            // pull the label from the path if there is none
            JSONArray pathArr = elementObj.optJSONArray("path");
            if (pathArr != null && pathArr.length() > 0) {
                // Takes the first path entry with a non-empty idName. If no entry has one, the
                // label ends as "". With no path, the label keeps its null or empty value. The
                // value found is written back to the field, so getLabel returns it afterwards.
                for (int i = 0; i < pathArr.length(); i++) {
                    JSONObject pathObj = pathArr.getJSONObject(i);
                    String idName = pathObj.optString("idName");

                    if (idName != null && !idName.isEmpty()) {
                        artifactLabel = idName;
                        break;
                    } else {
                        artifactLabel = "";
                    }
                }
            }
        }

        // A null label or viewId is dropped from the object by put.
        data.put("artifact_label", artifactLabel);
        data.put("view_id", viewId);
        data.put("view_name", viewName);
        data.put("action", action);
        data.put("position", position);
        data.put("type", "element");
        data.put("is_hybrid", this.element.isHybrid());
        return data;
    }

    public ClickedElement getElement() {
        return element;
    }

    public String getAction() {
        return action;
    }

    /**
     * A swipe is recorded with the "swipe" action.
     */
    public boolean isSwipe() {
        return "swipe".equals(action);
    }

    public String getLabel() {
        return artifactLabel;
    }

    public void setArtifactLabel(String artifactLabel) {
        this.artifactLabel = artifactLabel;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public String getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "WalkthroughElement{" +
                "mElementJson=" + element +
                ", mElementLabel='" + artifactLabel + '\'' +
                ", mCurrentScreen='" + viewId + '\'' +
                ", mAction='" + action + '\'' +
                ", mPosition='" + position + '\'' +
                '}';
    }
}
