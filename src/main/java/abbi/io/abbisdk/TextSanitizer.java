package abbi.io.abbisdk;

/**
 * Cleans text from campaign content before it is shown: drops HTML tags and control characters
 * and trims it. Null stays null.
 */
public class TextSanitizer {

    public static String sanitize(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("<[^>]*>", "").replaceAll("[\\p{Cntrl}&&[^\\n\\t]]", "").trim();
    }
}
