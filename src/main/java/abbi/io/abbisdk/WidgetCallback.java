package abbi.io.abbisdk;

/**
 * A form widget that holds a value: fields report changes through onValueChanged, and setValue
 * sets it (clears it with "").
 */
public interface WidgetCallback {
    void setValue(String value);

    void onValueChanged(String value);
}
