package abbi.io.abbisdk;

import org.json.JSONObject;

/**
 * A place the power-mode bubble offers (a campaign to preview): {"id":1,"name":"..."}, read as a
 * PrimaryItem.
 */
public class BubbleItem extends PrimaryItem {

    public BubbleItem(JSONObject json) {
        super(json);
    }
}
