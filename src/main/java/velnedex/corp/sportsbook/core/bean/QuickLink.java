/*
 * Parses a quick-link list item from a JSON object and holds its id, title and optional image URL.
 * parse reads fields with Jackson's streaming parser, takes the title from the name field, and
 * keeps an image's value only when its type is URL. It returns null instead of a link when id or
 * title is missing, so callers must handle that. Equality and hash code use only the title and
 * image URL, so links with different ids can be equal.
 */
package velnedex.corp.sportsbook.core.bean;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import velnedex.corp.sportsbook.core.data.ListItemData;

import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class QuickLink extends ListItemData implements Serializable {

    private final String title;
    private final String imageUrl;

    public QuickLink(@Nonnull String id, @Nonnull String title, @Nullable String imageUrl) {
        super(id);
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public static QuickLink parse(JsonParser json) throws IOException {
        JsonToken current = json.nextToken();

        String id = null, title = null, imageUrl = null;
        while (current != JsonToken.END_OBJECT && current != null) {
            String name = json.getCurrentName();
            json.nextToken();

            // A null name would throw NullPointerException in the string switch, so such a token
            // is passed over.
            if (name != null) {
                switch (name) {
                    case "id": id = json.getValueAsString(); break;
                    case "name": title = json.getValueAsString(); break;
                    case "image":
                        String imageType, imageValue;
                        imageType = imageValue = null;
                        // An image value that is not an object, such as a string or null, is
                        // passed over and leaves imageUrl null.
                        if (json.getCurrentToken() != JsonToken.START_OBJECT) {
                            json.skipChildren();
                            break;
                        }
                        JsonToken currentEntry = json.nextToken();
                        while (currentEntry != JsonToken.END_OBJECT && currentEntry != null) {
                            String nodeType = json.getCurrentName();
                            // Keys inside the image object match case-insensitively, while the
                            // type value itself must equal URL exactly.
                            if ("type".equalsIgnoreCase(nodeType)) {
                                json.nextToken();
                                imageType = json.getValueAsString();
                            } else if ("value".equalsIgnoreCase(nodeType)) {
                                json.nextToken();
                                imageValue = json.getValueAsString();
                            } else {
                                json.skipChildren();
                            }
                            currentEntry = json.nextToken();
                        }
                        if ("URL".equals(imageType)) {
                            imageUrl = imageValue;
                        }
                        break;
                    default: json.skipChildren();
                }
            }
            current = json.nextToken();
        }

        if (id == null || title == null) return null;

        return new QuickLink(id, title, imageUrl);
    }

    @Override
    public Type getType() {
        return Type.QUICK_LINK;
    }

    @Nonnull
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuickLink quickLink = (QuickLink) o;

        // title is non-null when built by parse, which rejects a missing title, while imageUrl is
        // compared null-safely.
        if (!title.equals(quickLink.title)) return false;
        return Objects.equals(imageUrl, quickLink.imageUrl);
    }

    @Override
    public int hashCode() {
        int result = title.hashCode();
        // Uses 0 for a missing image URL, matching Objects.equals treating two nulls as equal.
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        return result;
    }
}
