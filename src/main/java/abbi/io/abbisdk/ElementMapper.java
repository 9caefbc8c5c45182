package abbi.io.abbisdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the power-mode lists: getTitle() is the title, getId() the id as text ("-1" marks a header row),
 * isLive() whether the item is found/live (drawn with the green icon) and getTypeLabel() the type label.
 */
public class ElementMapper {
    private final String title;
    private final String id;
    private final boolean live;
    private final String typeLabel;

    public ElementMapper(String title, String id, boolean live, String typeLabel) {
        this.title = title == null ? "" : title;
        this.id = id == null ? "" : id;
        this.live = live;
        this.typeLabel = typeLabel == null ? "" : typeLabel;
    }

    /**
     * One list row for each element.
     */
    public static List<ModelPromotionEntry> toEntries(List<PageElement> elements) {
        List<ModelPromotionEntry> entries = new ArrayList<>();
        if (elements != null) {
            for (PageElement element : elements) {
                entries.add(new ModelPromotionEntry(element));
            }
        }
        return entries;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public boolean isLive() {
        return live;
    }

    public String getTypeLabel() {
        return typeLabel;
    }
}
