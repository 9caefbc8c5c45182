/*
 * Declares one hook per bubble subview, so a single style object can configure the main bubble and
 * the tertiary, action, text and footer views.
 */
package abbi.io.abbisdk;

/**
 * Configures each subview of the bubble.
 */
public interface BubbleStyle {

    void applyToMainBubble(MainBubbleLayout bubbleView);

    void applyToTertiaryView(TertiaryView tertiaryView);

    void applyToActionView(ProgressTrackerView actionView);

    void applyToTextView(LabelView textView);

    void applyToFooterView(EditPanel footerView);
}
