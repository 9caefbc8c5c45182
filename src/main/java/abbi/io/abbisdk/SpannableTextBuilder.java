/*
 * Converts a JSON list of text operations into styled Android text. buildSpannable walks the "ops"
 * array and turns each operation's string or mention into a SpannableString, which
 * buildSpannableString styles. It collects these pieces in a line buffer until an operation
 * containing a newline closes the line. The closed line then gets its list prefix and an alignment
 * span covering the range since the previous line ended, with detectDirection deciding how left
 * and right map onto layout alignment. The builders log exceptions rather than throw them.
 */
package abbi.io.abbisdk;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper class to parse Spannable string
 */

class SpannableTextBuilder {
    /**
     * detecting text layout direction from string
     *
     * @param text charsequence
     * @return text direction, 1 or 0
     */
    private static int detectDirection(SpannableStringBuilder text) {
        try {
            // Returns at the first character with a strong direction, so for "123 abc" the digits
            // and space are skipped and 'a' gives 0; text with no strong character, including
            // empty text, falls through to 0.
            for (int i = 0; i < text.length(); i++) {
                if (Character.getDirectionality(text.charAt(i)) == Character.DIRECTIONALITY_LEFT_TO_RIGHT) {
                    return 0;
                } else if (Character.getDirectionality(text.charAt(i)) == Character.DIRECTIONALITY_RIGHT_TO_LEFT) {
                    return 1;
                }
            }
        } catch (Exception e) {
            Logger2.error("Failed to check string direction " + e.getMessage());
        }
        return 0;
    }

    /**
     * Applies every style in the operation's "attributes" object to the whole string, so a style
     * never covers only part of an operation. Missing attributes leave the text plain, and any
     * exception yields an empty string instead of partial styling.
     */
    private static SpannableString buildSpannableString(String text, JSONObject op, long messageId, CtaEvent.ClickHandler clickHandler) {
        SpannableString spannableString = null;
        try {
            spannableString = new SpannableString(text);
            JSONObject attributes = op.optJSONObject("attributes");
            if(attributes != null) {
                // A non-empty "link" gets a LinkSpan carrying the link and message id; the action
                // id is fixed at -1 here, and the click handler is set only when one was passed.
                if(!attributes.optString("link").isEmpty()) {
                    LinkSpan linkSpan = new LinkSpan(spannableString);
                    linkSpan.setActionId(-1L);
                    linkSpan.setLink(attributes.optString("link"));
                    linkSpan.setMessageId(messageId);
                    if(clickHandler != null) {
                        linkSpan.setClickHandler(clickHandler);
                    }
                }
                if(attributes.optBoolean("bold")) {
                    spannableString.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            0,
                            spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(attributes.optBoolean("italic")) {
                    spannableString.setSpan(
                            new StyleSpan(Typeface.ITALIC),
                            0,
                            spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(attributes.optBoolean("underline")) {
                    spannableString.setSpan(
                            new UnderlineSpan(),
                            0,
                            spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(!attributes.optString("font").isEmpty()) {
                    spannableString.setSpan(
                            new TypefaceSpan(attributes.optString("font")),
                            0,
                            spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(!attributes.optString("size").isEmpty()) {
                    int fontSize = DimensionUtils.parseDimension("fontSize", attributes.optString("size"), 1);
                    spannableString.setSpan(
                            new AbsoluteSizeSpan(fontSize),
                            0,
                            spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if(!attributes.optString("color").isEmpty()) {
                    // The color is parsed with full alpha; when the parse returns null, no color
                    // span is added and the text keeps its default color.
                    if(ViewUtils2.parseColorWithAlpha(attributes.optString("color"), 1f) != null) {
                        spannableString.setSpan(
                                new ForegroundColorSpan(ViewUtils2.parseColorWithAlpha(attributes.optString("color"), 1f)),
                                0,
                                spannableString.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("Failed to buildSpannableString " + e.getMessage());
            return new SpannableString("");
        }
        return spannableString;
    }
    /**
     * Builds the text line by line. spannableBuilder holds finished lines, singleFormatBuilder
     * holds the styled pieces of the current line, numbCounter numbers consecutive ordered items,
     * and alignStart marks where the current line began so alignment spans cover only that line. A
     * missing "ops" array returns empty text, and an exception midway returns the lines finished
     * so far.
     */
    static SpannableStringBuilder buildSpannable(JSONObject content, long messageId, CtaEvent.ClickHandler clickHandler) {
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        // to format bullet and numbered lists
        SpannableStringBuilder singleFormatBuilder = new SpannableStringBuilder();

        String op = "";
        int numbCounter = 0;
        int alignStart = 0;
        try {
            JSONArray ops = content.optJSONArray("ops");
            if(ops != null) {
                for (int i = 0; i < ops.length(); i++) {
                    op = "";
                    // An object insert contributes only its mention text; any other object insert
                    // leaves op empty and adds nothing.
                    JSONObject opItem = ops.getJSONObject(i);
                    JSONObject insertObject = opItem.optJSONObject("insert");
                    if(insertObject != null) {
                        JSONObject mentionObject = insertObject.optJSONObject("mention");
                        if(mentionObject != null) {
                            op = resolveMention(mentionObject.optString("id"));
                        }
                    } else {
                        op = opItem.optString("insert");
                    }
                    //operation can be: "\n" or "\nuser prompt", so the prompt "user prompt" is formatted, and the first line is not formatted.
                    if(op.startsWith("\n") && op.length() > 2) {
                        // For an op of "\nHi", the bare newline goes straight into the finished
                        // text unstyled, ending the previous line, and "Hi" carries on; the list
                        // count restarts. An op of exactly two characters, such as "\na", is not
                        // split.
                        spannableBuilder.append("\n");
                        op = op.substring(1);
                        numbCounter = 0;
                    }

                    singleFormatBuilder.append(buildSpannableString(op, opItem, messageId, clickHandler));
                    // Only an op containing a newline flushes the buffer, so the newline op's
                    // attributes, not those of the earlier pieces, decide the prefix and alignment
                    // of the whole line.
                    if (op.contains("\n")) {
                        JSONObject attributes = opItem.optJSONObject("attributes");
                        if(attributes != null) {
                            if(!attributes.optString("list").isEmpty()) {
                                if(attributes.optString("list").equals("bullet")) {
                                    spannableBuilder.append("\u2022" + " ");
                                    numbCounter = 0;
                                } else if(attributes.optString("list").equals("ordered")) {
                                    // Consecutive ordered lines count up as "1.  ", "2.  ", "3.
                                    // "; a bullet or plain line in between resets the count, so
                                    // the next ordered line starts at 1.
                                    numbCounter += 1;
                                    spannableBuilder.append(numbCounter + "." + "  ");
                                }
                            } else {
                                numbCounter = 0;
                            }
                            spannableBuilder.append(singleFormatBuilder);
                            if(!attributes.optString("align").isEmpty()) {
                                int direction = 0;
                                // Direction is read from all the text built so far, so the first
                                // strongly directional character of the whole document decides it,
                                // not the current line.
                                direction = detectDirection(spannableBuilder);
                                switch (attributes.optString("align")) {
                                    case "left":
                                        // ALIGN_NORMAL follows the text direction, so in
                                        // right-to-left text a requested left alignment needs
                                        // ALIGN_OPPOSITE, and right alignment the reverse.
                                        if(direction == 1) {
                                            spannableBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), alignStart, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            spannableBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), alignStart, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                        break;
                                    case "right":
                                        if(direction == 1) {
                                            spannableBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL), alignStart, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        } else {
                                            spannableBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), alignStart, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                        break;
                                    case "center":
                                        spannableBuilder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), alignStart, spannableBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        break;
                                }
                            }
                            // The next alignment span must start after this line, so the marker
                            // moves to the current end and the buffer is emptied.
                            alignStart = spannableBuilder.length();
                            singleFormatBuilder.clear();
                        } else {
                            // A newline op without attributes flushes the line with no prefix or
                            // alignment and ends any numbered list.
                            spannableBuilder.append(singleFormatBuilder);
                            alignStart = spannableBuilder.length();
                            singleFormatBuilder.clear();
                            numbCounter = 0;
                        }
                    }
                }
                if(spannableBuilder.length() > 0) {
                    // Drops the last character, which for input ending in a newline op is the
                    // final line break.
                    spannableBuilder.delete(spannableBuilder.length() - 1, spannableBuilder.length());
                }
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
        return spannableBuilder;
    }

    private static String resolveMention(String mention) {
        // The mention id is sanitized first; an empty result becomes a single space, and a value
        // wrapped in single quotes, such as "'abc'", is returned as "abc".
        String mentionValue = " ";
        mention = TextSanitizer.sanitize(mention);
        if(TextUtils.isEmpty(mention)) {
            return mentionValue;
        }
        mentionValue = mention;
        if(mention.startsWith("'") && mention.endsWith("'")) {
            mentionValue = mention.substring(1, mention.length() - 1);
        }
        return mentionValue;
    }
}
