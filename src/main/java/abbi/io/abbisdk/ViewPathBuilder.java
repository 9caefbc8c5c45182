package abbi.io.abbisdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the path for a view.
 */
public final class ViewPathBuilder extends ViewClassResolver {

    private final ClickedElement wrapper;

    private List<ViewPathStep> pathSteps = new ArrayList<>();

    /**
     * Steps run in this order: the clicked view's step; one step per ancestor up to the first list
     * or the root; trimming; then the fragment lookup, which uses the trimmed path's last step.
     */
    public ViewPathBuilder(View clickedElement, Activity rootActivity, boolean excludeAtListPosition) {
        //part one, basic view path
        ViewPathStep firstStep = new ViewPathStep(clickedElement);
        // Step 0 starts as the clicked view. Each later step stores a parent and the index of the
        // previous step's view inside it.
        this.pathSteps.add(firstStep);

        // from the page's level view path to screen's content root
        int listItemPosition = inspectParentView2(clickedElement);

        // trim the path at the list's step
        int listStepIndex = excludeAtListPosition ? trimPath(firstStep, listItemPosition) : trimToListPosition();

        Fragment activeFragment = findActiveFragment(rootActivity);

        String text = ViewUtils2.getTextContent(clickedElement);
        // A missing tag means the view is not on a dialog.
        boolean isOnDialog = clickedElement.getTag(R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch_isOnDialog) != null ?
                ((Boolean)clickedElement.getTag(R.id.abbi_CaptureViewsMapperAndTouchListener_onTouch_isOnDialog)) : false;
        // listStepIndex is -1 when the path has no list step.
        wrapper = new ClickedElement(rootActivity, activeFragment, pathSteps, listStepIndex, listItemPosition, text, isOnDialog);
    }

    /**
     * In some cases, view's position inside of list has a corresponding {@link ViewPathStep path step}
     * with the same values of position inside of itself. In order to avoid counting them twice,
     * we will check for positional or list related look up in {@link #pathSteps}'s the last step,
     * and check for many cases related to the view position inside of it.
     */
    private int resolveIndex(int index, ViewPathStep lastStep, ViewGroup parent) {
        // A list step with a unique id and a valid position keeps that position.
        if (lastStep.isList() && index != -1 && lastStep.hasUniqueId()) {
            // Handle cases when list item position is already being counted as view of itself position..
            // This only works because it works only when list item is direct parent of current view.
            return index;
        } else if (!lastStep.hasUniqueId() && lastStep.isList()) {
            // A list step without a unique id cannot be found directly. The search keeps going up,
            // and the position comes from an enclosing list, or is -1.
            return inspectParentView2(parent);
        }
        // This includes a list step with a unique id but position -1.
        return -1;
    }

    /**
     * Returns the index of the list step in pathSteps, or -1 when the view is not in a list.
     * pathSteps is cut to the steps needed to find the view again.
     */
    private int trimPath(ViewPathStep step, int listItemPosition) {
        final boolean hasListPosition = listItemPosition != -1;
        if (step.hasUniqueId()) {
            if (!hasListPosition) {
                //if current step can be found by itself and don't have item position.
                this.pathSteps.clear();
                this.pathSteps.add(step);
                return -1;
            } else {
                listItemPosition = trimToListPosition();
            }
        } else {
            if (!hasListPosition) {
                // Cuts after the first ancestor with a unique id, starting at step 1. Without such
                // an ancestor, the full path is kept.
                for (int i = 1; i < pathSteps.size(); i++) {
                    ViewPathStep next = pathSteps.get(i);
                    if (next.hasUniqueId()) {
                        // trim at the first step that can be found by itself.
                        pathSteps = pathSteps.subList(0, i + 1);
                        break;
                    }
                }
                listItemPosition = -1;
            } else {
                listItemPosition = trimToListPosition();
            }
        }
        return listItemPosition;
    }

    /**
     * Inspects the parent view of {@code child} and adds it to the path.
     * If the parent is an {@link AdapterView}, will use {@link AdapterView#getPositionForView(View)},
     * else recognizes other kinds of lists by using reflection,
     * and keeps looking up the hierarchy when the parent isn't a list.
     */
    private int inspectParentView2(View child) {
        // Returns -1 at the root, where the parent is not a ViewGroup.
        ViewParent parent = child.getParent();

        if (!(parent instanceof ViewGroup)) return -1;

        ViewGroup vg = (ViewGroup) parent;
        // The parent's step records where the child sits in it; the finder descends with this
        // index later.
        this.pathSteps.add(new ViewPathStep(vg, vg.indexOfChild(child)));

        int listItemPosition = -1;
        ViewPathStep lastStep = pathSteps.get(pathSteps.size() - 1);

        if (vg instanceof AdapterView) {
            AdapterView adapterView = (AdapterView) vg;
            lastStep.setListType(10);
            // INVALID_POSITION (-1) when the child is not part of the adapter view.
            listItemPosition = adapterView.getPositionForView(child);
            listItemPosition = resolveIndex(listItemPosition, lastStep, vg);

        } else if (getRecyclerViewClass().isAssignableFrom(vg.getClass())) {
            try {
                // Subclasses of RecyclerView also match here.
                lastStep.setListType(20);
                listItemPosition = getChildLayoutPosition(child, vg);
                Logger2.debug("inspectParentView() position of view inside recycler-adapter: %s", listItemPosition);
                listItemPosition = resolveIndex(listItemPosition, lastStep, vg);
            } catch (Exception e) {
                Logger2.error("inspectParentView() reflection error: " + e.getMessage());
                // On reflection failure the search continues upward as if this were not a list,
                // though its step keeps type 20.
                listItemPosition = inspectParentView2(vg);
            }

        } else if (getBottomNavigationClass().isAssignableFrom(vg.getClass())) {
            lastStep.setListType(30);
            String baseLine = "com.google.android.material.internal.BaselineLayout";
            // When step 1, the clicked view's parent, is a BaselineLayout and step 0 is not, step
            // 0 is dropped so the path starts there. There are at least two steps at this point,
            // so get(1) is in range.
            if(!pathSteps.get(0).getClassName().equals(baseLine) && pathSteps.get(1).getClassName().equals(baseLine)) {
                pathSteps.remove(0);
            }
            // The position is the child index within the navigation view, not an adapter position.
            listItemPosition = vg.indexOfChild(child);

        } else {
            // Hasn't collected a list item position
            // nor found parent is a list, need to recursevly keep looking for one.
            listItemPosition = inspectParentView2(vg);
        }
        return listItemPosition;
    }

    /**
     * Exceptions go to the caller's catch; the boxed result is unboxed to int.
     */
    private int getChildLayoutPosition(View child, ViewGroup vg) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getChildLayoutPosition = vg.getClass().getMethod("getChildLayoutPosition", View.class);
        return (int) getChildLayoutPosition.invoke(vg, child);
    }

    private Fragment findActiveFragment(Activity activity) {
        /*
        * Returns the first fragment with a view
        * in which the last path step can be found.
        */

        Fragment activeFragment = null;
        if (activity instanceof FragmentActivity) {
            List<Fragment> activeFragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
            if (activeFragments != null && activeFragments.size() > 0) {
                ViewPathStep currentStep = pathSteps.get(pathSteps.size() - 1);
                for (int i = 0; i < activeFragments.size(); i++) {
                    Fragment fragment = activeFragments.get(i);
                    if (fragment != null && fragment.getView() != null) {
                        View targetView = currentStep.findView(activity, fragment);
                        if (targetView != null) {
                            activeFragment = fragment;
                            break;
                        }
                    }
                }
            }
        }
        return activeFragment;
    }

    /**
     * Returns the index of the last list step before the first unique-id step above a list, and
     * cuts the path after that unique-id step. Example: steps [view, RecyclerView, FrameLayout,
     * layout with id] return 1 and keep all four. A list step with its own id does not cause a
     * cut. Without a list step from index 1 on, the result is -1 and the path is unchanged.
     */
    private int trimToListPosition() {
        int listItemPosition = -1;
        for (int i = 1; i < pathSteps.size(); i++) {
            ViewPathStep next = pathSteps.get(i);

            if (next.isList()) {
                listItemPosition = i;
            } else if (listItemPosition != -1 && next.hasUniqueId()) {
                pathSteps = pathSteps.subList(0, i + 1);
                break;
            }
        }
        return listItemPosition;
    }

    public ClickedElement getWrapper() {
        return this.wrapper;
    }
}
