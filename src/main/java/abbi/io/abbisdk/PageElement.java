/*
 * Holds a captured element and its search settings, read from the JSON the class comment shows.
 * toJson writes the same keys the constructor reads, so parsing and then serializing keeps id,
 * name, element and search.
 */
package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A named element of the app's pages, as saved from capture: {"id":"e1","name":"Buy button",
 * "element":{ClickedElement},"search":{SearchConfig}}.
 */
public class PageElement {
    private String id;
    private String stepName;
    private ClickedElement clickedElement;
    private SearchConfig config;

    public PageElement() {
    }

    /**
     * A null json leaves every field null, as the empty constructor does.
     */
    public PageElement(JSONObject json) {
        if (json == null) {
            return;
        }
        // The null fallback keeps a missing id or name as null rather than as an empty string.
        id = json.optString("id", null);
        stepName = json.optString("name", null);
        JSONObject element = json.optJSONObject("element");
        if (element != null) {
            clickedElement = new ClickedElement(element);
        }
        JSONObject search = json.optJSONObject("search");
        if (search != null) {
            config = new SearchConfig(search);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null id or name is left out
            // of the output.
            json.put("id", id);
            json.put("name", stepName);
            if (clickedElement != null) {
                json.put("element", clickedElement.toJson());
            }
            if (config != null) {
                json.put("search", config.toJson());
            }
        } catch (Exception e) {
            Logger2.error(e);
        }
        return json;
    }

    public String getId() {
        return id;
    }

    public String getStepName() {
        return stepName;
    }

    public ClickedElement getClickedElement() {
        return clickedElement;
    }

    public void setClickedElement(ClickedElement clickedElement) {
        this.clickedElement = clickedElement;
    }

    /**
     * Defined when it holds a path or web element to look for.
     */
    public boolean isDefined() {
        // A page element with no clicked element is never defined.
        return clickedElement != null && clickedElement.isValid();
    }

    public SearchConfig getConfig() {
        return config;
    }
}
