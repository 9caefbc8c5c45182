/*
 * Turns the flat list of element entries into a sectioned list: entries are bucketed by the
 * activity they were captured on, then flattened with a header row before each bucket and handed
 * to ElementListAdapter.
 */
package abbi.io.abbisdk;

import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens page: the stored elements grouped under a header per screen (activity) they were
 * captured on, in the order the screens first appear.
 */
public class ScreensFragment extends PageFragment {

    @Override
    protected ListAdapter createAdapter(List<ModelPromotionEntry> entries) {
        // Insertion order keeps screens in first-seen order: entries A(Main), B(Login), C(Main)
        // become Main header, A, C, Login header, B.
        Map<String, List<ModelPromotionEntry>> byScreen = new LinkedHashMap<>();
        for (ModelPromotionEntry entry : entries) {
            PageElement element = entry.getPromotion();
            String screen = element != null && element.getClickedElement() != null
                    ? element.getClickedElement().getActivityName() : null;
            // Entries with no element, no clicked element or no activity name all share one
            // "Unknown screen" group.
            if (screen == null) {
                screen = "Unknown screen";
            }
            List<ModelPromotionEntry> group = byScreen.get(screen);
            if (group == null) {
                group = new ArrayList<>();
                byScreen.put(screen, group);
            }
            group.add(entry);
        }
        List<ModelPromotionEntry> rows = new ArrayList<>();
        for (Map.Entry<String, List<ModelPromotionEntry>> screen : byScreen.entrySet()) {
            rows.add(ModelPromotionEntry.header(screen.getKey()));
            rows.addAll(screen.getValue());
        }
        return new ElementListAdapter(getContext(), rows);
    }
}
