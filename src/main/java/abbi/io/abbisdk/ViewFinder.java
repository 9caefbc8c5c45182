/*
 * Locates, in the given activity, the view that a recorded ClickedElement describes, and grades
 * how reachable it is. The constructor does all the work once. calcFindView2 checks the activity
 * and fragment, then either follows the recorded path steps down from an anchor view or, for list
 * items, finds the list and picks the item at the recorded position. calcViewState2 then grades
 * the result as 0 (visible), 1 (found but not certainly visible) or 2 (not found). When scrolling
 * is enabled, a list miss or an off-screen view triggers scrolls posted to the UI thread, guarded
 * by the shared scrolling flag.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * When given reference for a {@link PageElement} serialized JSON Object, this class
 * will try to match the view represented inside the JSON Object inside of the activity,
 * following its {@link ViewPathStep path steps}.
 */
public class ViewFinder extends ViewClassResolver {
    /**
     * Held weakly so the finder doesn't keep its activity alive; calcFindView2 stops early when
     * the reference has been cleared.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Set by scrollToView to the last container it scrolled; it stays null when no scroll
     * happened.
     */
    private ViewGroup scrollContainer;
    private PageElement searchSpec;
    private View view;
    /**
     * The list container found by findListGroup; it is only set for elements recorded inside a
     * list.
     */
    private ViewGroup list;
    /**
     * Shared with runnables on the UI thread: it is set before a scroll is posted and cleared by
     * the posted runnable, so overlapping scroll requests are skipped.
     */
    private boolean scrolling;
    private Fragment fragment;
    /**
     * Copied from the list path step by getItemAtPosition: 10 for AdapterView lists and 20 for
     * RecyclerView lists.
     */
    private int listType;
    /**
     * 0 when the view is visible, 1 when it exists but isn't known to be on screen, and 2 when it
     * wasn't found.
     */
    private int viewState;
    private boolean scrollEnabled;

    public ViewFinder(Activity activity, PageElement searchSpec, boolean scroll, boolean calcViewState) {
        this.activityRef = new WeakReference<>(activity);
        this.scrolling = false;
        this.searchSpec = searchSpec;
        this.scrollEnabled = scroll;

        Logger2.info("JsonToView() starting search for: %s", searchSpec.getClickedElement().toString());

        try {
            this.view = calcFindView2();
            // calcFindView2 must run first because calcViewState2 reads the view field. Without
            // calcViewState the grade is only found (0) or not found (2), and visibility checks
            // and scrolling are skipped.
            this.viewState = calcViewState ? calcViewState2() : view != null ? 0 : 2;
        } catch (Exception e) {
            Logger2.error("JsonToView() error: %s", e.getMessage());
        }
    }

    // ******************** SCROLL ********************

    /**
     * Walks up the parents of the located view and scrolls every {@link ScrollView}
     * and {@link NestedScrollView} towards it. Without a scrollable parent, it tries
     * to collapse an AppBarLayout found inside of a CoordinatorLayout parent.
     */
    private void scrollToTarget() throws Exception {
        // Returns at once while a scroll is pending, so a second call doesn't queue another
        // scroll.
        if (scrolling) return;
        scrolling = true;

        ViewParent parent = view.getParent();
        int scrollViews = 0;
        boolean didScroll = false;
        Class coordinatorLayout = getCoordinatorLayoutClass();


        // Every ancestor up to the root is visited, so each nested scroll container gets scrolled.
        // The AppBarLayout collapse is only tried on coordinator ancestors met below the first
        // scrolling ancestor.
        while (parent != null) {
            if (parent instanceof ScrollView) {
                scrollToView((ScrollView) parent, view);
                didScroll = true;
                scrollViews++;
            }
            if (parent instanceof NestedScrollView) {
                scrollParentsIntoView((View) parent);
                scrollViews++;
                didScroll = true;
            }
            if (!didScroll) {
                if (coordinatorLayout.isInstance(parent)) {
                    Object appBar = findChildOfType((ViewGroup) parent);
                    collapseAppBarLayout(null, appBar, parent);
                }
            }
            parent = parent.getParent();
        }

        // Reaching the root without any ScrollView or NestedScrollView ends in an exception, which
        // calcViewState2 catches and logs.
        if (!didScroll) {
            throw new IllegalAccessException("Can't try to scroll when has not parent with scroll.");
        }

        Logger2.debug("Found " + scrollViews + " scrollable views in this screen.");
    }

    /**
     * Only direct children are checked, not deeper descendants; the first AppBarLayout child wins.
     */
    private Object findChildOfType(ViewGroup parent) {
        Class<?> appBarClass = getAppBarLayoutClass();
        if (appBarClass == null || parent == null) {
            return null;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childAt = parent.getChildAt(i);
            if (appBarClass.isInstance(childAt)) {
                return childAt;
            }
        }
        return null;
    }

    /**
     * Collapses an AppBarLayout inside of a {@link androidx.coordinatorlayout.widget.CoordinatorLayout}
     * by calling its behavior's onNestedPreScroll through reflection.
     */
    private void collapseAppBarLayout(View targetView, Object appBar, Object coordinator) {
        try {
            final Class<?> appBarClass = getAppBarLayoutClass();
            if (appBarClass == null) return;

            if (appBar == null || coordinator == null || !appBarClass.isInstance(appBar)) {
                //failed to collapse appbar because there's no valid appbar instance.
                return;
            }

            // Each hop uses reflection because the AppBarLayout, its layout params and its
            // behavior types are only known at run time. A null anywhere along the chain ends the
            // attempt quietly.
            Method getLayoutParams = appBar.getClass().getMethod("getLayoutParams");
            getLayoutParams.setAccessible(true);
            Object layoutParams = getLayoutParams.invoke(appBar);

            if (layoutParams == null) {
                return;
            }

            Method getBehavior = layoutParams.getClass().getMethod("getBehavior");
            getBehavior.setAccessible(true);
            Object behavior = getBehavior.invoke(layoutParams);

            if (behavior == null) {
                return;
            }

            Method preScroll = behavior.getClass().getMethod("onNestedPreScroll",
                    coordinator.getClass(), View.class, View.class, int.class, int.class, int[].class);
            preScroll.setAccessible(true);

            final Method finalPreScroll = preScroll;
            final Object finalBehavior = behavior;
            final View dy = targetView;

            // The behavior call changes layout, so it is posted to the UI thread. It passes the
            // coordinator, the app bar and targetView as the nested target (null when called from
            // scrollToTarget), plus a vertical pre-scroll of 1000 pixels with no horizontal part;
            // the consumed array is thrown away.
            this.activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        finalPreScroll.invoke(finalBehavior, coordinator, appBar, dy, 0, 1000, new int[2]);
                    } catch (Exception e) {
                        Logger2.debug("handleAppBarLayoutCollapseUsingReflection Exception: " + e);
                    }
                }
            });

        } catch (Exception e) {
            Logger2.debug("handleAppBarLayoutCollapseUsingReflection Exception: " + e);
        }

    }

    /**
     * Scrolls the container vertically so that the target's top edge lands at the container's top.
     * The offset is summed on the calling thread, and the scroll itself is posted to the UI
     * thread. Only point.y is used, so horizontal position is left unchanged.
     */
    private void scrollToView(final ViewGroup container, View viewToScrollTo) {
        scrollContainer = container;
        Point point = new Point();
        accumulateOffset(container, viewToScrollTo.getParent(), viewToScrollTo, point);

        this.activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (container instanceof ScrollView || container instanceof NestedScrollView) {
                    container.scrollTo(0, point.y);
                }
                // Clearing the flag only after the scroll has actually run is what lets
                // scrollToTarget run again.
                scrolling = false;
            }
        });
    }

    /**
     * Finds the nearest CoordinatorLayout above the NestedScrollView. If that layout holds an
     * AppBarLayout as a direct child, the bar is collapsed first, with the scroll view as the
     * nested target, and then the scroll view is scrolled to the located view.
     */
    private void scrollParentsIntoView(View parent) {
        Class<?> coordinatorClass = getCoordinatorLayoutClass();
        if (coordinatorClass == null) return;

        ViewParent grandParent = parent.getParent();
        ViewGroup parentScrollView = null;

        while(grandParent != null) {
            if (coordinatorClass.isInstance(grandParent)) {
                parentScrollView = (ViewGroup) grandParent;
                break;
            }
            grandParent = grandParent.getParent();
        }

        Object appBarInstance = parentScrollView != null ? findChildOfType(parentScrollView) : null;

        if (appBarInstance != null) {
            collapseAppBarLayout(parent, appBarInstance, parentScrollView);
        }

        scrollToView((ViewGroup)parent, view);
    }

    /**
     * Recursively adds each view's left and top, relative to its parent, from the target up until
     * the parent equals scrollView. Example: a target with top 40 inside a LinearLayout whose top
     * is 300 inside the ScrollView gives point.y = 40 + 300 = 340. The recursion only stops if
     * scrollView is an ancestor of the target.
     */
    private void accumulateOffset(ViewGroup scrollView, ViewParent parent, View target, Point point) {
        ViewGroup targetGroup = (ViewGroup)parent;
        point.x += target.getLeft();
        point.y += target.getTop();
        if (targetGroup.equals(scrollView)) return;

        ViewParent targetParent = targetGroup.getParent();
        accumulateOffset(scrollView, targetParent, targetGroup, point);
    }

    // ******************** LISTS ********************

    /**
     * Entry point for list diving,
     * Will try to find {@link #list}, when found will pass to {@link #findItemView(ViewGroup)}
     */
    private View findViewOfList2() {
        // Stored in the field so getList can return it after construction, even when no item is
        // found.
        list = findListGroup();

        if (list == null) {
            Logger2.debug("findViewOfList() couldn't find list instance. data: %s", searchSpec.getClickedElement().toString());
            return null;
        }

        Logger2.debug("findViewOfList() found list. diving in.");
        return findItemView(list);
    }

    /**
     * Filters the found view by the configured regex. A null view never matches, and with no
     * pattern any view matches. Otherwise the view's whole text must match, because
     * Matcher.matches anchors both ends: pattern Item \d+ accepts "Item 12" but not "Item 12 new".
     * The pattern is compiled again on each call.
     */
    private boolean matchesContent(View view) {
        if (view == null) return false;
        if (searchSpec.getConfig() != null && searchSpec.getConfig().getPatternSpec() != null) {
            SearchConfig.PatternSpec spec = searchSpec.getConfig().getPatternSpec();
            if (!TextUtils.isEmpty(spec.getPattern())) {
                String text = ViewUtils2.getTextContent(view);
                Pattern type3Pattern = Pattern.compile(spec.getPattern());
                Matcher matcher = type3Pattern.matcher(text);
                return matcher.matches();
            }
        }
        return true;
    }

    /**
     * First we will try to use {@link #getItemAtPosition(ViewGroup)} to find
     * the "content" {@link View} of this {@link PageElement} at the recorded position.
     * After we have got this view we will try to match the target {@link View}
     * inside of it. we might need to dive in order to get the target view.
     */
    private View findItemView(ViewGroup list) {
        View item = getItemAtPosition(list);
        if (item == null) {
            Logger2.warn("Couldn't find item at position %s inside of list. data: %s", searchSpec.getClickedElement().getListItemPosition(), searchSpec.getClickedElement().toString());
            return null;
        }
        // Inside the item, the target itself is located by DimensionUtils.findTargetView using the
        // recorded element.
        return DimensionUtils.findTargetView(item, searchSpec.getClickedElement());
    }

    /**
     * Tries to find list's instance.
     * Base on given data about it's list should be a {@link ViewPathStep} we can search it inside of activity.
     * In some cases, {@link #fragment} won't fallback to activity, so we also need to be able to match a view only based on
     * it's UID and not with it's exact {@link ViewPathStep} data.
     */
    private ViewGroup findListGroup() {
        ViewPathStep listStep = searchSpec.getClickedElement().getPathSteps().get(searchSpec.getClickedElement().getListStepIndex());
        // When the list step has a unique id, it is searched directly (honoring the fragment and
        // the dialog flag) and used if the result is a ViewGroup.
        if (listStep.hasUniqueId()) {
            listStep.setOnDialog(searchSpec.getClickedElement().isOnDialog());
            View lastResort = listStep.findView(activityRef.get(), fragment);
            if (lastResort instanceof ViewGroup) {
                return (ViewGroup) lastResort;
            }
        }

        int lastIndex = searchSpec.getClickedElement().getPathSteps().size() - 1;
        ViewPathStep currentStep = null;
        View currentView = null;

        // Otherwise the steps are walked from the outermost down to the one just above the list. A
        // step with a unique id re-anchors currentView by searching the whole activity. A step
        // without one descends to the child whose index is stored in the step above it, since each
        // step stores the position of the next inner view inside its own view.
        while(lastIndex > searchSpec.getClickedElement().getListStepIndex()) {
            currentStep = searchSpec.getClickedElement().getPathSteps().get(lastIndex);

            if (currentStep.hasUniqueId()) {
                currentStep.setOnDialog(searchSpec.getClickedElement().isOnDialog());
                currentView = currentStep.findInActivity(activityRef.get());
            } else if (currentView != null) {
                currentView = ((ViewGroup)currentView).getChildAt(searchSpec.getClickedElement().getPathSteps().get(lastIndex + 1).getIndex());
            }
            lastIndex--;
        }

        // Example with steps 0 to 4, the list at step 2 and step 4 found by id: at index 3,
        // currentView becomes child steps[4].getIndex() of step 4's view, and the list is child
        // steps[3].getIndex() of that view. If no step above the list has an id, currentView stays
        // null and null is returned.
        if (currentView != null) {
            return (ViewGroup) (((ViewGroup)currentView).getChildAt(currentStep.getIndex()));
        }

        return null;
    }

    /**
     * After finding {@link #list}'s instance, finds the item at the recorded position,
     * based on the list type of the list's path step.
     */
    private View getItemAtPosition(ViewGroup list) {
        View item = null;

        // The list type was stored on the list step when the path was recorded. Any other value,
        // such as 30 for bottom navigation, logs an error and yields null.
        listType = searchSpec.getClickedElement().getPathSteps().get(searchSpec.getClickedElement().getListStepIndex()).getListType();

        int targetPosition = searchSpec.getClickedElement().getListItemPosition();
        switch (listType) {
            case 10:
                item = findAdapterItem((AdapterView)list, targetPosition);
                break;

            case 20:
                item = findRecyclerItem(list, targetPosition);
                break;

            default:
                Logger2.error("getItemAtPosition: not handled listType received: " + listType);
                break;
        }

        return item;
    }

    private View findRecyclerItem(ViewGroup list, int targetPosition) {
        try {
            // RecyclerView is reached through reflection. findViewHolderForAdapterPosition returns
            // null when no holder is laid out for that position, for example when it is off
            // screen, and itemView is read as the holder's public field.
            Method findViewHolder = list.getClass().getMethod("findViewHolderForAdapterPosition", int.class);
            findViewHolder.setAccessible(true);
            Object viewHolder = findViewHolder.invoke(list, targetPosition);

            View viewHolderInstance = null;

            if(viewHolder != null) {
                final Field itemView = viewHolder.getClass().getField("itemView");
                if(itemView != null) {
                    viewHolderInstance = (View) itemView.get(viewHolder);
                }
            }

            // Unless exact matching is configured, a holder whose text doesn't contain the
            // recorded text is replaced by the first view in the list that carries that text. The
            // positional holder is kept when no such view exists, and an empty recorded text skips
            // this check.
            if ((searchSpec.getConfig() == null || searchSpec.getConfig().getPatternSpec() == null || !searchSpec.getConfig().getPatternSpec().isExactMatch()) &&
               !TextUtils.isEmpty(searchSpec.getClickedElement().getText()) && !ViewUtils2.containsText(viewHolderInstance, searchSpec.getClickedElement().getText())) {
                // In case there's no exact match of view holder for provided unique identifier.
                View itemInstance = ViewUtils2.findViewByText(searchSpec.getClickedElement().getText(), list);
                if (itemInstance != null) {
                    viewHolderInstance = itemInstance;
                }
            }

            if (viewHolderInstance != null) {
                return viewHolderInstance;
            }

            // A scroll to the position is requested only when nothing was found; this search still
            // returns null.
            if (scrollEnabled) {
                smoothScrollRecycler(list, targetPosition);
            }
        } catch (Exception e) {
            Logger2.error("Error while trying to access RecyclerView via Reflection. error: %s", e.getMessage());
        }

        return null;
    }

    private View findAdapterItem(AdapterView list, final int targetPosition) {
        // The visible child at the position is the first choice, followed by the same text
        // fallback as findRecyclerItem.
        View targetView = ViewUtils2.getVisibleChildAt(targetPosition, list);

        if ((searchSpec.getConfig() == null || searchSpec.getConfig().getPatternSpec() == null || !searchSpec.getConfig().getPatternSpec().isExactMatch()) &&
                !TextUtils.isEmpty(searchSpec.getClickedElement().getText()) && !ViewUtils2.containsText(targetView, searchSpec.getClickedElement().getText())) {
            // In case there's no exact match of view holder for provided unique identifier.
            View itemInstance = ViewUtils2.findViewByText(searchSpec.getClickedElement().getText(), list);
            if (itemInstance != null) {
                targetView = itemInstance;
            }
        }

        if (targetView != null) return targetView;

        // The selected view is a further fallback, used when the selection sits at the target
        // position.
        if (list.getSelectedItemPosition() == targetPosition) {
            return list.getSelectedView();
        }

        // The flag keeps a second search from posting another scroll before the first has run.
        // AbsListView lists scroll smoothly, while other AdapterViews jump through setSelection.
        if (!scrolling && scrollEnabled) {
            scrolling = true;
            final AdapterView finalList = list;
            this.activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalList instanceof AbsListView) {
                        AbsListView asAbsList = (AbsListView) finalList;
                        asAbsList.smoothScrollToPosition(targetPosition);
                    } else {
                        finalList.setSelection(targetPosition);
                    }
                    scrolling = false;
                }
            });
        }

        return null;
    }

    private void smoothScrollRecycler(ViewGroup list, int position) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Unlike the AdapterView scroll, this is invoked on the calling thread; reflection
        // failures propagate to the catch in findRecyclerItem.
        Method smoothScrollToPosition = list.getClass().getMethod("smoothScrollToPosition", int.class);
        smoothScrollToPosition.setAccessible(true);
        smoothScrollToPosition.invoke(list, position);
    }

    // ******************** PATH ITERATION ********************

    /**
     * Follows the recorded path to the view,
     * or dives inside of a list when the view was recorded in one.
     */
    private View calcFindView2() {
        Activity current = activityRef.get();
        if (current == null) {
            Logger2.debug("calcFindView() stopped. activity reference returned null. data: %s", searchSpec.getClickedElement().toString());
            return null;
        }

        // empty array
        if (searchSpec.getClickedElement().getPathSteps() == null || searchSpec.getClickedElement().getPathSteps().isEmpty()) {
            Logger2.debug("calcFindView() stopped. wrapper is empty or null. data: %s", searchSpec.getClickedElement().toString());
            return null;
        }

        // The fragment is resolved before any search because findViewByPath and findListGroup pass
        // it to ViewPathStep.findView.
        this.fragment = findFragment();

        // Without a fragment, and unless the config allows any activity, the search only runs in
        // the activity whose canonical class name was recorded; a mismatch returns null.
        if (fragment == null && (searchSpec.getConfig() == null || !searchSpec.getConfig().matchesAnyActivity())
                && !activityRef.get().getClass().getCanonicalName().equals(searchSpec.getClickedElement().getActivityName())) {
            // wrapper had no fragment, if we use activity too find our view..
            // first verify we are in the same activity..
            Logger2.warn("calcFindView() View had no fragment/activity. data: %s", searchSpec.getClickedElement().toString());
            return null;
        }

        View view;
        if (searchSpec.getClickedElement().isInList()) {
            // find view of list path
            view = findViewOfList2();
        } else {
            view = findViewByPath();
        }

        // The regex filter applies to both list results and path results.
        return matchesContent(view) ? view : null;
    }

    /**
     * Builds local {@link ViewPathStep Path} based on reference's end to beginning,
     * and filled base on the wrapper's indices.
     */
    private View findViewByPath() {
        // The outermost step is searched as the anchor. The loop then descends one level per step
        // using each step's stored child index, ending at the view of step 0. Example with three
        // steps: the anchor is step 2's view, then its child at steps[2].getIndex(), then that
        // view's child at steps[1].getIndex().
        int lastPosition = searchSpec.getClickedElement().getPathSteps().size() - 1;
        ViewPathStep currentWrapper = searchSpec.getClickedElement().getPathSteps().get(lastPosition);
        currentWrapper.setOnDialog(searchSpec.getClickedElement().isOnDialog());
        View currentView = currentWrapper.findView(activityRef.get(), fragment);

        if (lastPosition == 0) return currentView;

        while (lastPosition > 0) {
            ViewPathStep nextWrapper = searchSpec.getClickedElement().getPathSteps().get(lastPosition);
            // A non-ViewGroup ends the descent early, including a null child from an out-of-range
            // index, and the view reached so far is returned.
            if (!(currentView instanceof ViewGroup)) {
                break;
            }
            currentView = ((ViewGroup) currentView).getChildAt(nextWrapper.getIndex());
            lastPosition--;
        }

        return currentView;
    }

    // ******************** CALCULATION ********************

    private int calcViewState2() {
        try {
            // Checks run in this order: missing view, zero size, the view or an ancestor hidden,
            // then on-screen visibility.
            if (view == null) {
                Logger2.debug("calcViewState() view instance wasn't found. data: %s", searchSpec.getClickedElement().toString());
                return 2;
            }

            if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                // when the view "exists" but "has no" size, it cannot be scrolled into view.
                Logger2.debug("calcViewState() view instance was found, but view has no size. data: %s", searchSpec.getClickedElement().toString());
                return 1;
            }

            if (!view.isShown()) {
                // view or one of its parents isn't visible.
                Logger2.debug("calcViewState() view instance was found, but view isn't shown. data: %s", searchSpec.getClickedElement().toString());
                return 1;
            }

            Rect visibleRect = new Rect();
            ViewUtils2.getContentView(activityRef.get()).getHitRect(visibleRect);

            // handles basic visibility.
            if (view.getGlobalVisibleRect(visibleRect) && (searchSpec.getClickedElement().isOnDialog() || isLastVisible(view))) {
                Logger2.debug("calcViewState() view instance was found, view is visible in screen. data: %s", searchSpec.getClickedElement().toString());
                return 0;
            }
            // if we cannot be certain if view is visible in the screen, will send scroll so SDK will potentially scroll to it.
            if (scrollEnabled) {
                try {
                    scrollToTarget();
                } catch (Exception e) {
                    Logger2.error("Crashed while tyring to scroll. error: %s", e.getMessage());
                }
            }
            return 1;

        } catch (Exception e) {
            // Any other exception grades the view as not found.
            Logger2.error("calcViewState() null pointer exception for %s. data: %s", e.getMessage(), searchSpec.getClickedElement().toString());
            return 2;
        }
    }

    // true when the view is the last one found at its on-screen bounds.
    private boolean isLastVisible(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        ArrayList<View> views;
        if (activityRef.get() != null) {
            views = ViewHitTest.findViewsInRect(ViewUtils2.getDecorView2(activityRef.get()), rect);
        } else {
            views = null;
        }
        // Only the last view returned by ViewHitTest.findViewsInRect is compared, by id; a null or
        // empty result counts as not visible.
        return views != null && views.size() > 0 && views.get(views.size() - 1).getId() == view.getId();
    }

    private Fragment findFragment() {
        // Returns the first support fragment that is an instance of the recorded fragment class.
        // It returns null for a blank name, a non-FragmentActivity, an unknown class or no match.
        if (searchSpec.getClickedElement().getFragmentName() == null || searchSpec.getClickedElement().getFragmentName().isEmpty() || !(activityRef.get() instanceof FragmentActivity)) {
            // empty fragment, or Activity isn't support library activity.
            return null;
        }

        Class<?> fragmentClazz;
        try {
            fragmentClazz = Class.forName(searchSpec.getClickedElement().getFragmentName());
        } catch (ClassNotFoundException e) {
            Logger2.error("calcFindView() failed to find fragment named %s. error: %s", searchSpec.getClickedElement().getFragmentName(), e.getMessage());
            return null;
        }

        List<Fragment> fragments = ((FragmentActivity) activityRef.get()).getSupportFragmentManager().getFragments();

        if (fragments == null || fragments.isEmpty()) {
            return null;
        }

        for (Fragment fragment : fragments) {
            if (fragmentClazz.isInstance(fragment)) {
                return fragment;
            }
        }

        return null;
    }

    public final View getView() {
        return view;
    }

    public ViewGroup getList() {
        return list;
    }

    public ViewGroup getScrollContainer() {
        return scrollContainer;
    }

    public int getListType() {
        return listType;
    }

    public ClickedElement getWrapper() {
        return searchSpec.getClickedElement();
    }

    public int getViewState() {
        // Re-checks the stored view through ViewLocator.isAvailable on each call, so a view that
        // is no longer available reads as 2 even if it was graded visible at construction.
        if (!ViewLocator.isAvailable(this.view)) {
            return 2;
        }
        return viewState;
    }
}
