/*
 * Contract for a form input with an id, validity, type, string value and change callbacks.
 */
package abbi.io.abbisdk;

public interface FormField {
    void setListener(FormListener listener);
    long getCtaId();
    boolean isValid();
    String getType();
    String getValue();
    void setValue(String value);
    void setWidget(WidgetCallback callback);
}
