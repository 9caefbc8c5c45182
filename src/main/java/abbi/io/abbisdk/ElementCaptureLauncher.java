/*
 * Drives a capture screen that waits for the user to pick one UI element and then hands it to a
 * SaveEditsAction screen. attach registers the capture overlay for activity events and, while the
 * SDK overlay exists, makes this object its touch and capture listener and shows a "Capturing
 * Element" bubble; detach undoes both registrations. A capture arrives either through
 * onElementCaptured or, when the tour is shown with no overlay view, from the overlay's stored
 * capture result. Both paths name the element and go through sendCapture, and a failure there
 * shows "Couldn't Capture" for one second before the prompt returns.
 */
package abbi.io.abbisdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

public class ElementCaptureLauncher extends LauncherBase implements CaptureOverlay.CaptureListener, TourVisibilityCallbacks, TourStateCallbacks {
	
	private CaptureOverlay captureHelper;
	private String selector;
	/**
	 * When true, sendCapture reuses the stored tip looked up by selector instead of building a new
	 * element, and takes the step name from that tip.
	 */
	private boolean useSavedSelector = false;
	
	/**
	 * Captures any UI element.
	 *
	 * @param	walkme	API model
	 */
	public ElementCaptureLauncher(SdkComponents walkme) {
		super(walkme);
		
		captureHelper = new ElementCaptureOverlay(this);
	}
	
	/**
	 * Captures tip element.
	 *
	 * @param	walkme            The API model
	 * @param	tipName           The selector
	 * @param	overrideSelector  Whether to override the selector on save
	 */
	public ElementCaptureLauncher(SdkComponents walkme, String tipName, boolean overrideSelector) {
		super(walkme);
		this.selector = tipName;
		this.useSavedSelector = overrideSelector;
		
		captureHelper = new ElementCaptureOverlay(this);
	}
	
	@Override
	public void attach() {
		super.attach();
		
		captureHelper.registerForActivityEvents();
		
		// if walkthrough have not been removed...
		if (isSdkActive()) {
			// set as event sink
			sdk.getOverlay().setTouchListener(this);
			sdk.getOverlay().setCaptureListener(this);
			
			sendEvent(BubbleStyles.createTextStyle(false, "Capturing Element", true));
		}
	}
	
	@Override
	public void onElementCaptured(ClickedElement data, View view) {
		String tipName = null;
		// The element's own name wins; with no data or no name, the label derived from the view is
		// used.
		if (data == null || !data.hasName()) {
			tipName = ViewUtils2.getViewLabel(view);
		} else {
			tipName = data.getName();
		}
		sendCapture(data, tipName);
	}
	
	/**
	 * Uses edit mode 3 when updating the tip found by selector and 0 for a new PageElement. Any
	 * exception while building or pushing the screen, for example data being null at
	 * data.toJson(), is logged and handled as a cancelled capture.
	 */
	private void sendCapture(ClickedElement data, String tipName) {
		try {
			PageElement pageElement;
			int editMode;
			if (useSavedSelector) {
				// create an element
				pageElement = PromotionStore.getInstance()
						.findTipByName(selector)
						.getPromotion();
				pageElement.setClickedElement(data);
				tipName = pageElement.getStepName();
				editMode = 3;
			} else {
				// create an element
				pageElement = new PageElement();
				pageElement.setClickedElement(data);
				editMode = 0;
			}
			
			pushScreen(new SaveEditsAction(sdk, data.toJson()
					.toString(), tipName, editMode, pageElement));
			
		} catch (Exception e) {
			Logger2.log(e.getMessage());
			onCaptureCancelled();
		}
	}
	
	@Override
	public void onCaptureFinished(ArrayList<WalkthroughElement> steps) {
	}
	
	@Override
	public void detach() {
		super.detach();
		
		captureHelper.unregisterForActivityEvents();
		captureHelper.setListener(null);
	}
	
	@Override
	public void onShown() {
		// With an overlay view present the capture is dropped and the main screen returns;
		// otherwise the last capture result, if there is one, is named and saved like a direct
		// capture.
		if (ViewUtils2.hasOverlayView()) {
			pushScreen(new MainScreen(sdk));
		} else {
			String tipName = null;
			TourNavigator result = sdk.getOverlay().getCaptureResult();
			
			if (result != null) {
				if (!result.getCurrentStep().hasName()) {
					tipName = ViewUtils2.getViewLabel(result.getAnchorView());
				} else tipName = result.getCurrentStep().getName();
				
				sendCapture(result.getCurrentStep(), tipName);
			}
		}
	}
	
	@Override
	public void onHidden() {
		pushScreen(new MainScreen(sdk));
	}
	
	@Override
	public void onCaptureCancelled() {
		sendEvent(BubbleStyles.createTextStyle(false, "Couldn't Capture", false));
		// Posts on the calling thread's looper, so the capture prompt is restored 1000 ms after
		// the failure message.
		Handler handle = new Handler(Looper.myLooper());
		handle.postDelayed(new Runnable() {
			public void run() {
				sendEvent(BubbleStyles.createTextStyle(false, "Capturing Element", true));
			}
		}, 1000);
	}
	
	@Override
	public void onBegin() {
		sendEvent(BubbleStyles.createTextStyle(true, "Capturing Element", true));
	}
	
	@Override
	public void onNext() {
	}
	
	@Override
	public void onPrevious() {
	}
	
	@Override
	public void onFinish() {
	}
	
	@Override
	public void onCaptureComplete() {}
}
