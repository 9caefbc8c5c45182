/*
 * Highlights one captured page element on the current activity with a spotlight overlay and
 * reports progress through bubble badge styles. Both constructors start a polling loop on the main
 * looper. Every 500 ms the retry task either loads the element's data through ElementLoader, when
 * the clicked element already has bounds, or searches the live view hierarchy with ViewFinder.
 * Each failed attempt uses up one of six tries, and after the last one a failure badge is sent.
 * The retryHandler, retryTask and retriesLeft fields are shared by scheduling, retrying and
 * cancelling, and refreshElement replaces all three through scheduleRetry. Once the overlay is
 * shown, a menu lets the user go back to the element list, recapture, refresh the element or stop.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import org.json.JSONObject;

public class ElementViewController extends LauncherBase implements TourVisibilityCallbacks {
    /**
     * Set while a post that adds the overlay is still pending and cleared inside that post, so a
     * second showOverlay call made before the post runs does not queue another add.
     */
    private boolean showing = false;
    private RelativeLayout overlayLayout;
    private ViewGroup container;
    private PageElement element;
    /**
     * Counts the attempts still allowed; scheduleRetry resets it and retryElementCheck decrements
     * it.
     */
    private int retriesLeft;
    private Handler retryHandler;
    private Runnable retryTask;
    private ModelPromotionEntry storedElement;

    public ElementViewController(SdkComponents sdk, PageElement element) {
        super(sdk);
        this.element = element;

        // overlayLayout is not yet assigned during construction, so this check never returns and
        // polling always starts.
        if ((overlayLayout == null || overlayLayout.getParent() != null) && overlayLayout != null)
            return;

        scheduleRetry();
    }

    public ElementViewController(SdkComponents sdk, String elementId) {
        super(sdk);

        // When no stored entry matches the id, element stays null and the constructor returns
        // without polling.
        storedElement = PromotionStore.getInstance().findTipByName(elementId);
        element = storedElement != null ? storedElement.getPromotion() : null;

        // Only a missing stored entry stops polling here, since overlayLayout is still null at
        // this point.
        if (storedElement == null || overlayLayout != null && overlayLayout.getParent() != null)
            return;

        scheduleRetry();
    }

    /**
     * Turns the view ViewFinder located into window-coordinate bounds and shows the overlay around
     * it; any exception is rethrown wrapped, so loadElement's catch logs it and stops polling.
     */
    private void fixTextViews(View finder) {
        try {
            RectF bounds = new RectF();

            int offset[] = new int[2];
            finder.getLocationInWindow(offset);

            // Builds window-coordinate bounds from the view's position and size. A view at (10,20)
            // of size 100x40 gives (10,20,110,60). Exceptions are passed on to the caller.
            bounds.set(offset[0], offset[1], offset[0] + finder.getWidth(), offset[1] + finder.getHeight());

            showOverlay(bounds);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The dialog has only an OK button that dismisses it, and it is shown through a main-looper
     * post, so network callbacks can call this method directly.
     */
    private void showErrorDialog(String msg) {
        final Activity context = ActivityTracker2.getInstance().getCurrentActivity();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialogBuilder.setTitle(msg);

        dialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showDialog(dialogBuilder);
            }
        });
    }

    /**
     * Each call builds a new full-screen layout holding a SpotlightView cut around the given
     * bounds and sized to the decor view, and stores it in overlayLayout, replacing any earlier
     * one; container records the decor view so removeOverlay can detach it later.
     */
    private void showOverlay(RectF bounds) {
        try {
            Activity context = ActivityTracker2.getInstance().getCurrentActivity();

            container = (ViewGroup) ViewUtils2.findTargetDecorView(context);
            overlayLayout = new RelativeLayout(context);
            overlayLayout.setTag("WALKME_VIEW");
            overlayLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            final Rect rect = new Rect();
            // SpotlightView takes an integer Rect, so the float bounds are rounded; for example,
            // left 10.6 becomes 11.
            bounds.round(rect);
            final SpotlightView spotlight = new SpotlightView(context,
                    rect, container.getWidth(), container.getHeight(), null, true);

            overlayLayout.addView(spotlight);
            // A clickable view consumes the touches it receives, so taps on the dimmed area do not
            // reach the app underneath.
            overlayLayout.setClickable(true);


            // The layout was just created and has no parent, so only the showing flag can stop a
            // second add.
            if (overlayLayout.getParent() == null && !showing) {
                showing = true;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        container.addView(overlayLayout);
                        spotlight.fadeIn();
                        showing = false;
                    }
                });
            }
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This is the fallback path for elements without stored bounds: it searches the current
     * activity's views.
     */
    private void loadElement() {
        try {
            Activity context = ActivityTracker2.getInstance().getCurrentActivity();

            ViewFinder finder = new ViewFinder(context, element, false, true);

            // Only view state 0 leads to the overlay and the success badge; any other state counts
            // as one failed attempt.
            if (finder.getViewState() == 0) {
                fixTextViews(finder.getView());

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        sendEvent(BubbleStyles.createBadgeStyle(false, false));
                    }
                });

                cancelRetry();
            } else {
                retryElementCheck();
            }
        } catch(Exception e) {
            // An exception here stops polling without sending the failure badge, unlike an
            // ordinary miss.
            Logger2.error(e.toString());
            cancelRetry();
        }
    }

    private void fetchElement() {
        ElementLoader loader = ElementLoader.getInstance();
        // A non-numeric id makes parseLong throw; the retry task's catch then logs it and no
        // further attempt is posted.
        long elemId = Long.parseLong(element.getId());
        loader.load(elemId, element, false, new ElementLoader.Listener() {
            @Override
            public void onFailure() {
                retryElementCheck();
            }

            @Override
            public void onLoaded(PageElement elem) {
                // A missing element or clicked element counts as one failed attempt and posts the
                // next try.
                if (elem == null || elem.getClickedElement() == null) {
                    retryElementCheck();
                    return;
                }

                ElementData data = elem.getClickedElement().getElementData();
                // Only data with status 0 is used; any other status is retried.
                if (data == null || data.getStatus() != 0) {
                    retryElementCheck();
                    return;
                }

                try {
                    Activity context = ActivityTracker2.getInstance().getCurrentActivity();
                    // The loaded data is copied onto this controller's own element, not onto the
                    // returned one, together with a fresh ViewFinder.
                    ClickedElement clickedElement = element.getClickedElement();
                    clickedElement.setElementData(data);
                    clickedElement.setViewFinder(new ViewFinder(context, element, false, true));

                    showOverlay(data.getRect());

                    cancelRetry();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            sendEvent(BubbleStyles.createBadgeStyle(false, false));
                        }
                    });
                } catch(Exception e) {
                    Logger2.error(e.toString());

                    retryElementCheck();
                }
            }
        });
    }

    /**
     * Sends an open-menu power-mode event and then shows a four-item menu. Every choice first
     * removes the overlay and ends by cancelling the pending retry task.
     */
    private void showElementMenu() {
        try {
            JSONObject evt = new JSONObject();
            evt.put("action", "open_element_view_menu");
            PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, evt);
        } catch(Exception e) {
            Logger2.error(e.getMessage());
        }

        try {
            final Activity context = ActivityTracker2.getInstance().getCurrentActivity();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);

            String[] cases = {
                "Back to Items List", "Re-Capture", "Refresh Element", "Stop Element View"
            };

            dialogBuilder.setItems(cases, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        removeOverlay();

                        switch(which) {
                            case 0:
                                Logger2.debug("showElementDialog - Back to Items List");
                                showElementList();
                                break;
                            case 1:
                                pushScreen(new ElementCaptureLauncher(sdk, element.getId(), true));
                                break;
                            case 2:
                                try {
                                    JSONObject evt = new JSONObject();
                                    evt.put("action", "refresh_element");
                                    PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, evt);
                                } catch (Exception e) {
                                    Logger2.error(e.getMessage());
                                }

                                // Shows the same badge that attach sends while the element is
                                // reloaded.
                                sendEvent(BubbleStyles.createBadgeStyle(false, true));
                                refreshElement();
                                break;
                            case 3:
                                //event stop_element_view
                                try {
                                    JSONObject evt = new JSONObject();
                                    evt.put("action", "stop_element_view");
                                    PowerModeTracker.getInstance().sendPowerModeEvent("pm_action", sdk, evt);
                                } catch(Exception e) {
                                    Logger2.error(e.getMessage());
                                }

                                //show main
                                dismissAllCampaigns();

                                pushScreen(new MainScreen(sdk));
                        }

                        // For "Refresh Element" this cancels only the old task; refreshElement's
                        // asynchronous success later creates a new one through scheduleRetry.
                        cancelRetry();

                        dialog.dismiss();

                    } catch(Exception e) {
                        Logger2.error(e.getMessage());
                    }
                }
            });

            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            showDialog(dialogBuilder, "Element", this.element.getStepName());
        } catch(Exception e) {
            Logger2.error(e.getMessage());
        }
    }


    /**
     * On success the list screen receives both the fetched elements and the screen records; on
     * failure an error dialog is posted.
     */
    private void showElementList() {
        if (sdk == null) return;

        ElementsFetcher fetcher = new ElementsFetcher();
        fetcher.fetch(sdk.getDataStore().getAppUrl(), sdk.getDataStore().getToken(), new ElementsFetcher.Callback() {
            @Override
            public void onFailure() {
                //show error dialog
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDialog("Failed to get elements and screens list");
                    }
                });
            }

            @Override
            public void onSuccess(List<PageElement> pageElements, List<ScreenRecord> screenRecords) {
                pushScreen(new ElementsListAction(sdk, pageElements, screenRecords));

            }
        });
    }

    /**
     * Replaces the handler and task and resets the counter, so a refresh starts a full new round
     * of attempts. The first attempt runs after 500 ms.
     */
    private synchronized void scheduleRetry() {
        retryHandler = new Handler(Looper.getMainLooper());
        // Six attempts spaced 500 ms apart: failures take the counter from 6 down to 0, and the
        // sixth failure sends the failure badge.
        retriesLeft = 6;//3 seconds

        retryTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Elements with stored bounds go through ElementLoader; all others are looked
                    // up in the view tree.
                    if (element != null &&
                            element.getClickedElement() != null &&
                            element.getClickedElement().hasBounds()) {
                        fetchElement();
                    } else {
                        //fallback
                        loadElement();
                    }
                } catch(Exception e) {
                    Logger2.error(e.toString());
                }
            }
        };

        retryHandler.postDelayed(retryTask, 500);
    }

    /**
     * Clearing retryTask makes later cancel calls do nothing until scheduleRetry creates a new
     * task.
     */
    private void cancelRetry() {
        if (retryTask == null) return;

        retryHandler.removeCallbacks(retryTask);
        retryTask = null;
    }

    /**
     * Called after each failed attempt; it either reposts the same task or, when the count reaches
     * 0, sends the failure badge and stops.
     */
    private void retryElementCheck() {
        --retriesLeft;

        if (retriesLeft == 0) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //update element to failure
                    sendEvent(BubbleStyles.createBadgeStyle(true, false));
                }
            });

            cancelRetry();
        } else {
            retryHandler.postDelayed(retryTask, 500);
        }
    }

    /**
     * Refetches every element, rebuilds the store from them, then looks this element up again by
     * id and restarts polling with the fresh entry.
     */
    private void refreshElement() {
        if (sdk == null) return;

        ElementsFetcher fetcher = new ElementsFetcher();
        fetcher.fetch(sdk.getDataStore().getAppUrl(), sdk.getDataStore().getToken(), new ElementsFetcher.Callback() {
            @Override
            public void onFailure() {
                //show error dialog
                showErrorDialog("Element no longer available");
            }

            @Override
            public void onSuccess(List<PageElement> pageElements, List<ScreenRecord> screenRecords) {
                List<ModelPromotionEntry> elements = ElementMapper.toEntries(pageElements);
                PromotionStore.getInstance().setTips(elements);

                //fetch element from store
                storedElement = PromotionStore.getInstance().findTipByName(element.getId());
                if (storedElement != null) {
                    element = storedElement.getPromotion();

                    scheduleRetry();
                } else {
                    showErrorDialog("Element no longer available");
                }
            }
        });
    }

    /**
     * Does nothing when no overlay was built or it is not attached; otherwise removes it from the
     * decor view recorded in showOverlay.
     */
    private void removeOverlay() {
        if (overlayLayout == null || overlayLayout.getParent() == null) return;

        container.removeView(overlayLayout);
    }

    @Override
    public void attach() {
        super.attach();
        // Visibility callbacks and the loading badge are set up only when a controller exists.
        if (getController() != null) {
            sdk.getOverlay().addListener(this);

            sendEvent(BubbleStyles.createBadgeStyle(false, true));
        }
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void onShown() {
        // Showing the overlay opens the element menu; hiding it does nothing.
        showElementMenu();
    }

    @Override
    public void onHidden() {
    }
}
