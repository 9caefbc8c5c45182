package abbi.io.abbisdk;

/**
 * Told about the answer fields of a form: when a field is added and when its answer changes.
 */
public interface FormListener {
    void onAnswerRegistered(FormField field);

    void onAnswerChanged(FormField field);

    /**
     * An input of the form that is enabled only while every answer is valid.
     */
    void registerEditor(Enableable editor);
}
