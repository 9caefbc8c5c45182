package velnedex.corp.sportsbook.client.ui.view.environments;

import com.google.gson.JsonElement;

/**
 * Common contract for views that edit one JSON property, so a section can rebuild its object from
 * its children.
 */
public interface JsonLayout {

    /**
     * Sets the name of an object that is presented by the view
     */
    void setKey(String key);

    /**
     * Returns name of the JSON property
     */
    String getKey();

    /**
     * Sets the value that was passed
     */
    void setValue(JsonElement value);

    /**
     * Returns the current value
     */
    JsonElement getValue();
}
