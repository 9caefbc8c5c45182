package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * How a walkthrough step behaves: its target element and the advance rules. JSON:
 * {"element":{PageElement},"always_allowed":false,"auto_advance":false,"input_step":false,
 * "show_keyboard":false,"advance_on_focus_lost":false,"advance_on_editor_action":false,"editable":true,
 * "interactive":false,"tap_timeout":300,"tap_slop":16,"keyboard_dismissable":false,"step_view_report":false,
 * "edit_text_mode":false,"request_focus":false}.
 */
public class StepSettings {
    private final PageElement pageElement;
    private final ClickedElement clickedElement;
    private final boolean alwaysAllowed;
    private final boolean autoAdvance;
    private final boolean inputStep;
    private final boolean showKeyboard;
    private final boolean advanceOnFocusLost;
    private final boolean advanceOnEditorAction;
    private final boolean editable;
    private final boolean interactive;
    private final int tapTimeout;
    private final int tapSlop;
    private final boolean keyboardDismissable;
    private final boolean stepViewReportEnabled;
    private final boolean editTextMode;
    private final boolean requestFocus;

    public StepSettings(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        pageElement = new PageElement(json.optJSONObject("element"));
        // Steps without a captured element still get one, so its element data can be asked for.
        clickedElement = pageElement.getClickedElement() != null ? pageElement.getClickedElement() : new ClickedElement();
        if (pageElement.getClickedElement() == null) {
            pageElement.setClickedElement(clickedElement);
        }
        alwaysAllowed = json.optBoolean("always_allowed");
        autoAdvance = json.optBoolean("auto_advance");
        inputStep = json.optBoolean("input_step");
        showKeyboard = json.optBoolean("show_keyboard");
        advanceOnFocusLost = json.optBoolean("advance_on_focus_lost");
        advanceOnEditorAction = json.optBoolean("advance_on_editor_action");
        editable = json.optBoolean("editable", true);
        interactive = json.optBoolean("interactive");
        tapTimeout = json.optInt("tap_timeout", 300);
        tapSlop = json.optInt("tap_slop", 16);
        keyboardDismissable = json.optBoolean("keyboard_dismissable");
        stepViewReportEnabled = json.optBoolean("step_view_report");
        editTextMode = json.optBoolean("edit_text_mode");
        requestFocus = json.optBoolean("request_focus");
    }

    public PageElement getPageElement() {
        return pageElement;
    }

    public ClickedElement getClickedElement() {
        return clickedElement;
    }

    public boolean isAlwaysAllowed() {
        return alwaysAllowed;
    }

    public boolean isAutoAdvance() {
        return autoAdvance;
    }

    public boolean isInputStep() {
        return inputStep;
    }

    public boolean isShowKeyboard() {
        return showKeyboard;
    }

    public boolean isAdvanceOnFocusLost() {
        return advanceOnFocusLost;
    }

    /**
     * Whether the user may interact with the app under the step.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * An interactive step reacts to taps on its target.
     */
    public boolean isInteractive() {
        return interactive;
    }

    /**
     * The longest press that still counts as a tap, in milliseconds.
     */
    public int getTapTimeout() {
        return tapTimeout;
    }

    /**
     * How far a finger may move and still tap, in pixels.
     */
    public int getTapSlop() {
        return tapSlop;
    }

    /**
     * Closing the keyboard dismisses the step.
     */
    public boolean isKeyboardDismissable() {
        return keyboardDismissable;
    }

    /**
     * Whether leaving the shown step is reported as a step view.
     */
    public boolean isStepViewReportEnabled() {
        return stepViewReportEnabled;
    }

    /**
     * An input target is highlighted for typing into it.
     */
    public boolean isEditTextMode() {
        return editTextMode;
    }

    /**
     * The target gets the focus when the step shows.
     */
    public boolean shouldRequestFocus() {
        return requestFocus;
    }

    public boolean isAdvanceOnEditorAction() {
        return advanceOnEditorAction;
    }
}
