package abbi.io.abbisdk;

import abbi.io.abbisdk.bl.promotions.ABPromotionLoader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Base for the screens pushed through sdk.getManager(). Broadcast listening starts in the
 * constructor and touch listening in attach(). detach() undoes both and sets sdk to null, after
 * which isSdkActive() and getController() report nothing.
 */
public abstract class LauncherBase implements EventBus.BroadcastListener, TouchEventDispatcher.TouchListener {

	protected SdkComponents	sdk;
	private View		overlayView;
	private AlertDialog	dialog;

	/**
	 * The same tag is used to add the loader fragment and to find it for removal, so both must
	 * stay in step.
	 */
	private static	String		loaderFragmentTag	= "WALKME_FRAGMENT_LOADER";
	/**
	 * Set just before a configuration-change dismiss so the dismiss listener keeps the dialog
	 * reference for the re-show. The listener clears the flag again.
	 */
	private			boolean		ignoreDismiss = false;

	/**
	 * Binds SDK API model
	 *
	 * @param	sdk	API model
	 */
	public LauncherBase(SdkComponents sdk) {

		this.sdk = sdk;

		// Registered at construction, not in attach(), so broadcasts reach this screen before
		// attach() too. Only detach() unregisters.
		EventBus.getInstance().registerListener(this,
				"walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED",
				"walkme.sdk.BUS_KEY_PROMOTION_CHOSEN",
				"walkme.sdk.BUS_KEY_PROMOTION_ACTIVITY_GONE",
				"walkme.sdk.BUS_KEY_SIMULATE_ERROR_MESSAGE",
				"walkme.sdk.KEY_SHOUTOUT_STARTED",
				"walkme.sdk.BUS_KEY_RECAPTURE_SCREEN_CHOSEN",
				"walkme.sdk.BUS_KEY_SHOW_ELEMENT_CHOSEN",
				"BUS_KEY_TOKEN_EXPIRED",
				"walkme.sdk.BUS_KEY_SIMULATE_GOAL_REACHED_MESSAGE",
				"walkme.sdk.KEY_SEND_LOGS",
				"walkme.sdk.DATA_FETCHED",
				"walkme.sdk.KEY_SYNC_APP");
	}

	/**
	 * Sets dark text color and LTR direction on the text views of the given view hierarchy.
	 *
	 * @param	view	View to extract text view from.
	 */
	private void fixTextViews(View view) {

		// Only pure white text is turned black; any other color is left as is. The return is there
		// because a TextView is never walked as a container.
		if (view instanceof TextView) {

			try {

				TextView textView = (TextView)view;

				if (textView.getCurrentTextColor() == Color.WHITE) {
					textView.setTextColor(Color.BLACK);
				}

				// force LTR text
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// Only on API 17 and above; older devices keep their default direction.
					textView.setTextDirection(View.TEXT_DIRECTION_LTR);
					textView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
				}
			}
			catch (Throwable e) {
				Logger2.log(e.getMessage());
			}

			return;
		}

		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				fixTextViews(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Attaches screen.
	 */
	public void attach() {
		TouchEventDispatcher.getInstance().addListener(this);
	}

	/**
	 * Removes overlay view after specified time.
	 * 
	 * @param	timeout	Time to wait (in ms.).
	 */
	protected void removeOverlayAfter(int timeout) {
		
		// Posted to the main looper so the removal runs on the UI thread. showHighlight() posts
		// with no delay, so with a positive timeout the add runs before this removal.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				try {

					// If the overlay has no parent, the cast or removeView throws and the error is
					// only logged.
					if (overlayView != null) {
						((ViewGroup)overlayView.getParent()).removeView(overlayView);
					}
				}
				catch (Exception e) {
					Logger2.log(e.toString());
				}
			}
		}, timeout);
	}
	
	/**
	 * Sends event to sdk.
	 *
	 * @param	style	Style of bubble.
	 */
	protected void sendEvent(BubbleStyle style) {
		
		// Does nothing after detach() or when the sdk has no overlay.
		if (isSdkActive()) {
			sdk.getOverlay().setCallback(style);
		}
	}
	
	/**
	 * Pushes screen into manager.
	 *
	 * @param	screen Screen to push.
	 */
	protected void pushScreen(LauncherBase screen) {
		
		// A failed push is logged and not rethrown, so callers carry on as if it worked.
		try {

			sdk.getManager().push(screen);
		}
		catch (Exception e) {
			Logger2.log(e.getMessage());
		}
	}
	
	/**
	 * Shows dialog.
	 *
	 * @param	builder	Builder for dialog.
	 */
	protected void showDialog(AlertDialog.Builder builder) {
		// With no title, no custom title layout is built and the builder's own title and message
		// are used.
		showDialog(builder, null, null);
	}

	/**
	 * Shows dialog with title and message.
	 *
	 * @param	builder		Builder for dialog.
	 * @param	title		Title text
	 * @param	message		Message text
	 */
	protected void showDialog(AlertDialog.Builder builder, String title, String message) {
		// Title text defaults to black.
		showStyledDialog(builder, title, message, Color.BLACK);
	}

	/**
	 * Sets style to dialog...
	 *
	 * @param	builder		Builder for dialog.
	 * @param	title		Title text
	 * @param	message		Message text
	 * @param	textColor	Title text color
	 */
	protected void showStyledDialog(AlertDialog.Builder builder, String title, String message, int textColor) {
		
		try {

			// close open dialog
			if (dialog != null && dialog.isShowing()) {
				// Only one dialog per screen is kept showing; a newly shown one replaces the old.
				dialog.dismiss();
			}

			final AlertDialog alertDialog = builder.create();

			// create divider
			final ListView listView = alertDialog.getListView();

			// force LTR text
			if (listView != null) {

				try {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						listView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
						listView.setTextDirection(View.TEXT_DIRECTION_LTR);
					}
				}
				catch (Throwable e) {
					Logger2.log(e.getMessage());
				}

				// AlertDialog gives a list view only for list-style dialogs, so dividers apply
				// only there.
				Drawable divider = new ColorDrawable(Color.parseColor(BubbleColors.dividerColor));
				listView.setDivider(divider);
				// Set in raw pixels, not dp: 2 px on every density.
				listView.setDividerHeight((int)2f);
			}

			// With both flags off, the dialog closes only through its buttons or a programmatic
			// dismiss.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);

			// set style once dialog is shown
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialogInterface) {

					dialog = alertDialog;

					Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
					if (button != null) {
						button.setTextColor(Color.parseColor(BubbleColors.secondaryTextColor));
					}

					button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (button != null) {
						button.setTextColor(Color.parseColor(BubbleColors.accentColor));
					}
				}
			});
			
			// if dialog contains title, build custom title layout
			if (!TextUtils.isEmpty(title)) {

				// create main linear layout
				LinearLayout layout = new LinearLayout(ActivityTracker2.getInstance().getCurrentActivity());

				// force LTR text
				try {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
						layout.setTextDirection(View.TEXT_DIRECTION_LTR);
					}
				}
				catch (Throwable e) {
					Logger2.log(e.getMessage());
				}

				// Reached only with a non-empty title, so a message passed without a title is not
				// shown by this layout.
				int padding = ViewUtils2.dpToPx(ABBI.getApp(), 5);
				layout.setPadding(padding, padding, padding, padding);
				layout.setOrientation(LinearLayout.VERTICAL);

				// create secondary linear layout (for title and message)
				LinearLayout titleLayout = new LinearLayout(ActivityTracker2.getInstance().getCurrentActivity());
				LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				padding = ViewUtils2.dpToPx(ABBI.getApp(), 5);
				// The left margin is 10 dp and the other sides 5 dp. This keeps the title clear of
				// the dialog edge.
				titleLayoutParams.setMargins(ViewUtils2.dpToPx(ABBI.getApp(), 10), padding, padding, padding);
				titleLayout.setLayoutParams(titleLayoutParams);
				titleLayout.setOrientation(LinearLayout.VERTICAL);

				// create title text
				TextView titleTextView = new TextView(ActivityTracker2.getInstance().getCurrentActivity());
				titleTextView.setTextSize(20);
				titleTextView.setLineSpacing(1f, 1f);
				titleTextView.setText(title);
				titleTextView.setTypeface(null, Typeface.BOLD);
				titleTextView.setTextColor(textColor);

				titleLayout.addView(titleTextView);

				// create message text (if message exists)
				if (!TextUtils.isEmpty(message)) {

					TextView messageTextView = new TextView(ActivityTracker2.getInstance().getCurrentActivity());
					messageTextView.setTextSize(18);
					messageTextView.setLineSpacing(1f, 1f);
					messageTextView.setText(message);

					titleLayout.addView(messageTextView);
				}
				
				// add secondary layout to main layout
				layout.addView(titleLayout);
				
				alertDialog.setCustomTitle(layout);
			}
			
			// Shown before decorateDialog() so the window and its content views exist when they
			// are tagged and restyled.
			alertDialog.show();

			decorateDialog(alertDialog);
		}
		catch (Exception e) {
			Logger2.log("setDialogStyle " + e.getMessage());
		}
	}

	/**
	 * Extracts alert dialog and fixes any text view color.
	 *
	 * @param alertDialog AlertDialog to extract text from.
	 */
	protected void decorateDialog(final AlertDialog alertDialog) {

		// Any failure here is ignored, and the dialog stays shown undecorated.
		try {

			// mark dialog view as an sdk view
			alertDialog.getWindow().getDecorView().setTag("WALKME_VIEW");

			// Delayed 50 ms so the dialog layout is in place before its text views are walked.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					try {

						View rootView = ViewUtils2.findDialogLayout(alertDialog.getWindow().getDecorView());
						if (rootView != null) {
							fixTextViews(rootView);
						}
					}
					catch (Exception e) {
						Logger2.log(new StringBuilder().append(e.getMessage()).toString());
					}
				}
			}, 50);

			// These listeners replace any dismiss or cancel listener set on the builder. Callers
			// cannot rely on their own.
			dialog = alertDialog;
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					// A dismiss caused by a configuration change keeps the reference for the
					// re-show; any other dismiss drops it.
					if (ignoreDismiss) {
						ignoreDismiss = false;
					} else {
						dialog = null;
					}
				}
			});

			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					dialog = null;
				}
			});
		}
		catch (Exception ignore) {
		}
	}
	
	/**
	 * Draw a border around the specified bounds.
	 * <p>
	 * @param	bounds	The bounds of the view.
	 */
	protected void showHighlight(final RectF bounds) {
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				try {
					// get decor view
					ViewGroup decorView = (ViewGroup)ActivityTracker2.getInstance().getCurrentActivity().getWindow().getDecorView();
					
					// create border layout
					overlayView = ViewUtils2.createBorderLayout(bounds, Color.parseColor(BubbleColors.alertColor), 10);
					
					// add view
					decorView.addView(overlayView);
				}
				catch (Exception e) {
					Logger2.log(e.toString());
				}
			}
		});
	}

	/**
	 * Handles touch events.
	 *
	 * @param	e Touch event.
	 */
	@Override
	public void onTouchEvent(MotionEvent e) {
	}
	
	/**
	 * Get broadcasted messages...
	 *
	 * @param	key		Message key.
	 * @param	bundle	Message params bundle.
	 */
	@Override
	public void onBroadcast(String key, Bundle bundle) {

		// handle configuration change
		if ("walkme.sdk.BUS_KEY_CONFIGURATION_CHANGED".equals(key)) {
			// Dismissing and re-showing the same dialog lays it out again for the new
			// configuration. The finally block re-shows it even if dismiss throws.
			try {
				if (dialog != null) {
					try {
						ignoreDismiss = true;
						dialog.dismiss();
					} catch (Exception e) {
						Logger2.log("focus change on presented alert:  " + e);
					} finally {
						dialog.show();
					}
				}
			}
			catch (Exception e) {
				Logger2.log("something went wrong with configuration change " + e.getMessage());
			}
		}

		// handle data reset
		if ("walkme.sdk.DATA_FETCHED".equals(key) && SdkController.getInstance().isActive() && !SdkController.getInstance().isInPanelMode()) {
			// Runs only for an active sdk outside panel mode. The current campaign is reset before
			// everything is dismissed.
			CampaignManager.getInstance().flushCaches();
			dismissAllCampaigns();
		}

		// handle access token expiration
		if ("BUS_KEY_TOKEN_EXPIRED".equals(key) && SdkController.getInstance().isActive()) {
			// Campaigns are dismissed before exitPromotion() releases the overlay and clears the
			// session.
			dismissAllCampaigns();
			exitPromotion();
		}
	}

	/**
	 * Handles visibility changed.
	 *
	 * @param	visible	<code>true</code> if visible, <code>false</code> otherwise..
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {

		// attach back controller
		if (isSdkActive() && SdkController.getInstance().isActive() && (visible || ViewUtils2.hasOverlayView())) {
			// Views are re-attached when the screen becomes visible, or while an overlay view is
			// still present even if it is hidden.
			sdk.getOverlay().attachViews();
		}
	}
	
	/**
	 * Unbinds SDK API model
	 */
	public void detach() {
		
		TouchEventDispatcher.getInstance().removeListener(this);
		
		EventBus.getInstance().unregisterListener(this);

		if (isSdkActive()) {
			sdk.getOverlay().setTouchListener(null);
			sdk.getOverlay().setCaptureListener(null);
		}
		
		sdk = null;
	}

	/**
	 * Handles linked promotions flow
	 * @param data		linked promotions data
	 */
	protected void handleLinkedPromotions(JSONObject data) {
		try {
			// With null data nothing is stored, but the rest of the reset still runs.
			if (data != null) {
				// store linked promotions in the data store
				sdk.getDataStore().storeLinkedPromotions(data);
			}
			ABBI.setFlag(1739);
			CampaignManager.getInstance().flushCaches();

			// The simulation settings are cleared in memory first, then persisted together by
			// save().
			UserSettings.getInstance().remove("WalkMeUser", "POWER_MODE_SIMULATE_DEVICE_ID");
			UserSettings.getInstance().remove("WalkMeUser", "POWER_MODE_SIMULATE_PROMOTIONS");
			UserSettings.getInstance().remove("WalkMeUser", "POWER_MODE_SIMULATE_GOALS_IDS");
			UserSettings.getInstance().save();
			removeLoaderFragment();
			dismissAllCampaigns();
			pushScreen(new MainScreen(sdk));
		} catch (Exception e) {
			Logger2.logWithTag("===ERR handleLinkedPromotions add linked promotion " + e.getLocalizedMessage(), CampaignManager.class.getName(), Log.ERROR);
		}
	}

	/**
	 * Should handles the provided touch event.
	 *
	 * @param	ev    Touch event.
	 *
	 * @return  <code>true</code> if touch should be handled, <code>false</code> otherwise.
	 */
	public boolean handleTouch(MotionEvent ev) {
		// The short-circuit keeps the overlay from being touched after detach().
		return isSdkActive() && sdk.getOverlay().isTouchInsideBubble(ev);
	}

	/**
	 * Returns <code>boolean</code> to indicate sdk state
	 *
	 * @return	<code>true</code> if active, <code>false</code> otherwise.
	 */
	protected boolean isSdkActive() {
		return sdk != null && sdk.hasOverlay();
	}

	/**
	 * Gets controller.
	 *
	 * @return	Returns reference to the view controller.
	 */
	protected OverlayViewManager getController() {
		// Returns null after detach().
		return sdk != null ? sdk.getOverlay() : null;
	}

	/**
	 * Dismisses all active promotions, tooltips and shout outs
	 */
	protected void dismissAllCampaigns() {
		// Every step shares one try, so a failure skips the remaining steps, including the final
		// DESTROY_ALL_CAMPAIGNS broadcast. The fragment removal uses commitAllowingStateLoss so it
		// does not throw after the activity has saved its state.
		try {
			CampaignManager.getInstance().dismissAll();
			EventBus.getInstance().send("walkme.sdk.DESTROY_LAUNCHER_PROMOTION", null);
			OverlayManager.getInstance().removeAll();
			OverlayManager.getInstance().clearPending();

			// Remove Current Walkthroughs
			FragmentManager fragmentManager = ActivityTracker2.getInstance().getCurrentActivity().getFragmentManager();
			Fragment fragment = fragmentManager.findFragmentByTag(ABPromotionLoader.WALKME_FRAGMENT_PROMOTION_OR_WALKTHROUGH);
			if (fragment != null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.remove(fragment);
				transaction.commitAllowingStateLoss();
			}
			EventBus.getInstance().send("walkme.sdk.DESTROY_ALL_CAMPAIGNS", null);
		} catch (Exception e) {
			Logger2.log("dismissAllActiveCampaigns "+e.getMessage());
		}
	}

	/**
	 * Adds loader fragment
	 */
	protected void addLoaderFragment() {
		// The activity is read on the calling thread, but the fragment is added later on its UI
		// thread.
		Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean hasActiobBar = DimensionUtils.hasDefaultActionBar(activity);
					int containerID = ViewUtils2.getContainerId(activity, hasActiobBar);
					LoaderFragment fragment = new LoaderFragment();
					FragmentManager fragmentManager = activity.getFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
					transaction.add(containerID, fragment, loaderFragmentTag);
					transaction.commitAllowingStateLoss();
				} catch (Exception e) {
					Logger2.log(" addLoaderFragment failed :  " + e.getMessage());
				}

			}

		});
	}

	/**
	 * Removes loader fragment
	 */
	void removeLoaderFragment() {
		try {
			FragmentManager fm = ActivityTracker2.getInstance().getCurrentActivity().getFragmentManager();
			// Does nothing when no loader fragment with this tag is attached.
			Fragment toReplaceFragment = fm.findFragmentByTag(loaderFragmentTag);
			if (toReplaceFragment != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

				Logger2.debug("remove fragment with tag  = ");

				ft.remove(toReplaceFragment);

				ft.commit();
			}
		} catch (Exception e) {
			Logger2.log(" removeLoaderFragment failed :  " + e.getMessage());
		}
	}

	/**
	 * Needs an attached screen, because sdk is dereferenced. The exit event is sent before the
	 * overlay is released and the session is cleared.
	 */
	protected void exitPromotion() {
		PowerModeTracker.getInstance().sendPowerModeEvent("pm_exit", this.sdk, null);
		sdk.releaseOverlay();
		sdk.getDataStore().clearStoredPayload();
		pushScreen(new ExitScreen(this.sdk));
	}

	public boolean isPromotionActive() {
		// This is not a pure query: it calls dismissPopupIfShown(), so a shown popup is dismissed
		// as part of the check.
		return isSdkActive() && sdk.getOverlay().dismissPopupIfShown();
	}

}
