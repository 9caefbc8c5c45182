package abbi.io.abbisdk;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

/**
 * One step of a view's path: the view's class, its resource id name when it has one, and the index
 * of the path's next view (towards the captured view) among its children. JSON:
 * {"class":"android.widget.FrameLayout","id":"content","index":0,"list_type":0}; "view_id" (the
 * numeric id at capture) and "direct" (a direct child of a list item) are optional.
 */
public class ViewPathStep {
    private final String className;
    private final String idName;
    private final int index;
    private final int viewId;
    private final boolean direct;
    private int listType;
    private boolean onDialog;

    /**
     * The step of the captured view itself; its index is its place in its parent.
     */
    public ViewPathStep(View view) {
        this(view, view.getParent() instanceof ViewGroup ? ((ViewGroup) view.getParent()).indexOfChild(view) : 0);
    }

    /**
     * The step of a parent; index is where the path's child sits in it.
     */
    public ViewPathStep(ViewGroup parent, int index) {
        this((View) parent, index);
    }

    private ViewPathStep(View view, int index) {
        this.className = view.getClass().getName();
        this.idName = resolveIdName(view);
        this.index = index;
        this.viewId = view.getId();
        this.direct = false;
    }

    public ViewPathStep(JSONObject json) {
        className = json.optString("class");
        idName = json.optString("id", null);
        index = json.optInt("index");
        viewId = json.optInt("view_id", View.NO_ID);
        direct = json.optBoolean("direct");
        listType = json.optInt("list_type");
    }

    private static String resolveIdName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("class", className);
            json.put("id", idName);
            json.put("index", index);
            json.put("view_id", viewId);
            json.put("direct", direct);
            json.put("list_type", listType);
        } catch (Exception e) {
            Logger2.error(e);
        }
        return json;
    }

    public String getClassName() {
        return className;
    }

    public int getIndex() {
        return index;
    }

    public boolean hasUniqueId() {
        return idName != null && !idName.isEmpty();
    }

    /**
     * 10 for an AdapterView, 20 for a RecyclerView, 30 for a bottom navigation view, 0 otherwise.
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return listType;
    }

    public boolean isList() {
        return listType != 0;
    }

    public void setOnDialog(boolean onDialog) {
        this.onDialog = onDialog;
    }

    private int resolveId(View anyView) {
        Resources resources = anyView.getResources();
        int id = resources.getIdentifier(idName, "id", anyView.getContext().getPackageName());
        if (id == 0) {
            id = resources.getIdentifier(idName, "id", "android");
        }
        return id;
    }

    /**
     * Looks the step up in the fragment's view when there is one, else in the activity.
     */
    public View findView(Activity activity, Fragment fragment) {
        if (fragment != null && fragment.getView() != null) {
            View root = fragment.getView();
            if (!hasUniqueId()) {
                return root;
            }
            View found = root.findViewById(resolveId(root));
            if (found != null) {
                return found;
            }
        }
        return findInActivity(activity);
    }

    /**
     * A step with an id is found by it; a step without one is the window's root view.
     */
    public View findInActivity(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View root = activity.getWindow().getDecorView();
        if (!hasUniqueId()) {
            return root;
        }
        int id = resolveId(root);
        return id == 0 ? null : root.findViewById(id);
    }

    /**
     * True when this step's view is the root itself (same view id), so there is nothing to walk
     * into.
     */
    public boolean hasNoChildren(int rootId) {
        return viewId != View.NO_ID && viewId == rootId;
    }

    /**
     * True when the step was recorded as a direct child of the root ("direct" in the JSON).
     */
    public boolean isDirect() {
        return direct;
    }

    public View findDirectChild(View root) {
        if (root instanceof ViewGroup) {
            return ((ViewGroup) root).getChildAt(index);
        }
        return null;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
