/*
 * Step handler that resolves the target of an element step. If the step's clicked element carries
 * element data, the target is located through ElementLoader and accepted only when enough of its
 * bounds are on screen. Otherwise the view is located directly with a ViewFinder. Each path ends
 * in onResult or onFailed on the stored callback, which DelayedStepRunner turns into a listener
 * event or a retry.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

public class ElementStep implements StepHandler {

    /**
     * Held weakly and replaced on every execute. If the runner's callback has been collected,
     * outcomes are dropped silently.
     */
    private WeakReference<DelayedStepRunner.StepCallback> callback;

    @Override
    public int getPriority() {
        // DelayedStepRunner reads this as the number of attempts: 40 attempts 500 ms apart give
        // the target about 20 seconds to appear.
        return 40;
    }

    @Override
    public int getTimeout() {
        return 500;
    }

    @Override
    public void execute(final ProgressStep walkthrough, DelayedStepRunner.StepCallback stepCallback) {
        this.callback = new WeakReference<>(stepCallback);

        // steps with element data are looked up through the element loader
        if(walkthrough.getSettings().getClickedElement().getElementData() != null) {
            showAnchored(walkthrough);
        } else {
            showStatic(walkthrough);
        }
    }

    private void showStatic(ProgressStep walkthrough) {
        try {
            Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
            PageElement pageElement = walkthrough.getSettings().getPageElement();

            ViewFinder viewFinder = new ViewFinder(activity, pageElement, !walkthrough.isSkippable(), true);

            // A view state of 0 is taken as success. Any other state reports failure, which lets
            // the runner retry.
            if (viewFinder.getViewState() == 0){

                ClickedElement clickedElement = new ClickedElement();
                clickedElement.setViewFinder(viewFinder);

                if (callback.get() != null) {
                    callback.get().onResult(clickedElement);
                }

            } else {
                if (callback.get() != null) {
                    callback.get().onFailed();
                }
            }
        } catch (Exception error) {
            Logger2.log(error.toString());

            if (callback.get() != null) {
                callback.get().onFailed();
            }
        }
    }

    private void showAnchored(final ProgressStep walkthrough) {
        final StepSettings stepSettings = walkthrough.getSettings();

        // The skippable flag is inverted here, as in showStatic. The loader's listener, not
        // execute, delivers the outcome to the callback.
        ElementLoader.getInstance().startTour(walkthrough.getTourId(), stepSettings.getPageElement(), !walkthrough.isSkippable(), new ElementLoader.WebTourListener() {
            @Override
            public void onResult(PageElement result) {
                try {
                    ElementData anchorData = result.getClickedElement().getElementData();

                    Point point = ViewUtils2.getScreenSize();
                    int screenWidth = point.x;
                    int screenHeight = point.y;

                    boolean visible = true;
                    if(result != null) {
                        RectF rectF = anchorData.getBounds();

                        // check 10% visibility (intersect)
                        RectF screen = new RectF(0, 0, screenWidth, screenHeight);

                        // RectF.intersect replaces screen with the overlap when the rects meet and
                        // leaves it unchanged otherwise, so screen ends up holding the visible
                        // part of the element. Visible means that overlap covers at least 10% of
                        // the element's area. For example, bounds of 100 x 200 (area 20000) give a
                        // threshold of 2000, so a 100 x 15 strip on screen (area 1500) fails and
                        // the attempt is retried.
                        if (!screen.intersect(rectF)
                                // visibility threshold
                                || screen.intersect(rectF) && ((screen.width() * screen.height()) < (rectF.width() * rectF.height() * 0.1))) {
                            // off screen
                            visible = false;
                        }
                    }

                    // Besides being visible, the element data must be of type 0 to be accepted.
                    if(result == null || anchorData.getType() != 0 || !visible) {
                        if (callback.get() != null) {
                            callback.get().onFailed();
                        }

                        return;
                    }

                    // The loaded data is written into the step's own clicked element, so the
                    // object passed to onResult is the one held by the step settings.
                    ClickedElement anchorElement = walkthrough.getSettings().getClickedElement();
                    anchorElement.setElementData(anchorData);

                    Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                    // Unlike showStatic, this ViewFinder gets false as its third argument
                    // regardless of isSkippable.
                    ViewFinder viewFinder = new ViewFinder(activity, walkthrough.getSettings().getPageElement(), false, true);

                    anchorElement.setViewFinder(viewFinder);

                    if (callback.get() != null) {
                        callback.get().onResult(anchorElement);
                    }
                } catch(Exception error) {
                    Logger2.log(error.toString());

                    if (callback.get() != null) {
                        callback.get().onFailed();
                    }
                }
            }

            @Override
            public void onFailed() {
                if (callback.get() != null) {
                    callback.get().onFailed();
                }
            }
        });
    }
}
