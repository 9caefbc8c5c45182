/*
 * Radio group acting as a form field whose value is the index of the checked child, as a decimal
 * string. Any check change marks the field answered and tells the form listener and the widget
 * callback. Both are held through weak references, so callers must keep their own references
 * alive.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.lang.ref.WeakReference;

public class RadioField extends RadioGroup implements FormField, RadioGroup.OnCheckedChangeListener {

    private WeakReference<FormListener> listenerRef;
    private WeakReference<WidgetCallback> widgetRef;
    private long ctaId;
    private boolean mandatory = false;
    /**
     * Becomes true on the first check change and is never reset; isValid combines it with
     * mandatory.
     */
    private boolean checked = false;

    public RadioField(Context context) {
        super(context);
        setOnCheckedChangeListener(this);
    }

    public void setListener(FormListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    public boolean isValid() {
        return (!mandatory || checked);
    }

    public void setMandatory(boolean required) {
        mandatory = required;
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    @Override
    public long getCtaId() {
        return ctaId;
    }

    @Override
    public String getType() {
        return "radio";
    }

    @Override
    public void setValue(String value) {
        // A non-numeric string throws NumberFormatException to the caller, and -1 leaves the group
        // as it is. Checking a button fires onCheckedChanged, so restoring a value also notifies
        // the listeners.
        int valueInt = Integer.parseInt(value);
        if (valueInt != -1) {
            RadioButton selectedButton = (RadioButton) getChildAt(valueInt);
            selectedButton.setChecked(true);
        }
    }

    @Override
    public String getValue() {
        int checkedInt = getCheckedRadioButtonId();
        if (checkedInt == -1) {
            return "-1";
        } else {
            String selectedItem = "-1";
            try {
                // Converts the checked button's view id into its position among the children; for
                // example, the third button gives "2".
                selectedItem = String.valueOf(indexOfChild(findViewById(getCheckedRadioButtonId())));
            } catch (Exception e) {
                Logger2.log(e.getMessage());
            }
            return selectedItem;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        checked = true;
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onAnswerChanged(this);
        }
        if (widgetRef != null && widgetRef.get() != null) {
            widgetRef.get().onValueChanged(getValue());
        }
    }

    public void setWidget(WidgetCallback callback) {
        widgetRef = new WeakReference<>(callback);
    }
}
