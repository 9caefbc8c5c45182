/*
 * A power-mode screen that stores the given elements as tips, then shows them in a dialog.
 * Elements are grouped under the screen whose activity name matches, in the order of the screens
 * list. Elements that match no screen follow, labelled with their step name only. Picking a row
 * opens that element's view, and Close moves to the main screen.
 */
package abbi.io.abbisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Power-mode screen listing the app's captured elements, grouped under their screens. The list
 * also becomes the stored tips; choosing an element opens it in an {@link ElementViewController},
 * closing the list returns to the main screen.
 */
public class ElementsListAction extends LauncherBase {
    private final List<PageElement> elements;
    private final List<ScreenRecord> screens;

    public ElementsListAction(SdkComponents sdk, List<PageElement> elements, List<ScreenRecord> screens) {
        super(sdk);
        // Null lists become empty ones, so attach can loop without checks.
        this.elements = elements != null ? elements : new ArrayList<PageElement>();
        this.screens = screens != null ? screens : new ArrayList<ScreenRecord>();
    }

    @Override
    public void attach() {
        super.attach();
        // Tips are stored before any dialog is shown, so they are set even when no activity is
        // available below.
        PromotionStore.getInstance().setTips(ElementMapper.toEntries(elements));

        final List<PageElement> ordered = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Screens form the outer loop, so rows follow the screen order. An element whose activity
        // name matches two screens gets a row under each of them, for example "Home: Buy".
        for (ScreenRecord screen : screens) {
            for (PageElement element : elements) {
                ClickedElement clicked = element.getClickedElement();
                if (clicked != null && screen.getActivityName() != null && screen.getActivityName().equals(clicked.getActivityName())) {
                    ordered.add(element);
                    labels.add(screen.getName() + ": " + element.getStepName());
                }
            }
        }
        for (PageElement element : elements) {
            // Uses equals on PageElement to find the elements that no screen claimed.
            if (!ordered.contains(element)) {
                ordered.add(element);
                labels.add(element.getStepName());
            }
        }

        Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
        if (activity == null) {
            // No activity means no dialog, though the tips are already updated.
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes ordered, which is kept in step with labels.
                        pushScreen(new ElementViewController(sdk, ordered.get(which)));
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pushScreen(new MainScreen(sdk));
                    }
                });
        // The counts come from the input lists, not from the number of rows shown.
        showDialog(builder, "Elements", elements.size() + " elements on " + screens.size() + " screens");
    }
}
