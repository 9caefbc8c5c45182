package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * How a walkthrough step behaves: its target element and the advance rules. JSON:
 * {"element":{PageElement},"always_allowed":false,"auto_advance":false,"input_step":false,
 * "show_keyboard":false,"advance_on_focus_lost":false,"advance_on_editor_action":false}.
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

    public boolean isAdvanceOnEditorAction() {
        return advanceOnEditorAction;
    }
}
