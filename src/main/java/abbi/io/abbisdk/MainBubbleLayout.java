/*
 * Builds the power-mode bubble row in code. A frame holds the main bubble with a badge pinned to
 * its top-end corner, followed by the secondary bubble and the precise-capture buttons, both
 * hidden at first. Callers reach each part through the getters and set its visibility and state.
 * The nested button row keeps its own pressed and enabled looks.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The bubble container: the main bubble with its edit badge, the secondary bubble beside it, and
 * the precise-capture buttons. BubbleStyle.applyToMainBubble receives the whole container.
 */
public class MainBubbleLayout extends LinearLayout {

    /**
     * Diameters in dp, passed to the bubble constructors; MainBubbleView turns its value into
     * pixels with dpToPx.
     */
    private static final int MAIN_DIAMETER = 56;
    private static final int SECONDARY_DIAMETER = 40;

    private final MainBubbleView mainBubbleView;
    private final BubbleView secondaryBubbleView;
    private final TextView editWtBadge;
    private final PreciseCaptureButtons preciseCaptureButtons;

    public MainBubbleLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The same tag the loader layer's root carries.
        setTag("WALKME_VIEW");

        // The frame lets the badge overlap the main bubble instead of taking its own slot in the
        // horizontal row.
        FrameLayout mainHolder = new FrameLayout(context);
        mainBubbleView = new MainBubbleView(context, MAIN_DIAMETER);
        mainBubbleView.setId(R.id.abbi_walk_power_mode_main_bubble);
        mainHolder.addView(mainBubbleView);
        editWtBadge = new TextView(context);
        editWtBadge.setGravity(Gravity.CENTER);
        editWtBadge.setTextSize(11);
        int badgePadding = ViewUtils2.dpToPx(context, 4);
        editWtBadge.setPadding(badgePadding, 0, badgePadding, 0);
        // The badge's text and visibility are left to callers through getEditWtBadge.
        editWtBadge.setVisibility(GONE);
        mainHolder.addView(editWtBadge, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(mainHolder);

        secondaryBubbleView = new BubbleView(context, SECONDARY_DIAMETER, 8);
        secondaryBubbleView.setVisibility(GONE);
        addView(secondaryBubbleView);

        preciseCaptureButtons = new PreciseCaptureButtons(context);
        preciseCaptureButtons.setVisibility(GONE);
        addView(preciseCaptureButtons);
    }

    public MainBubbleView getMainBubbleView() {
        return mainBubbleView;
    }

    public BubbleView getSecondaryBubbleView() {
        return secondaryBubbleView;
    }

    public TextView getEditWtBadge() {
        return editWtBadge;
    }

    public PreciseCaptureButtons getPreciseCaptureButtonsLayout() {
        return preciseCaptureButtons;
    }

    /**
     * The precise-capture row: mark, expand, confirm and narrow the captured region, plus cancel.
     * The button state is the pressed button (8 mark, 9 expand, 10 confirm, 11 narrow); state 0
     * hides the row. The levels state 4 disables expand and narrow until a new region is marked.
     */
    public static class PreciseCaptureButtons extends LinearLayout {

        private final ImageView markButton;
        private final ImageView expandButton;
        private final ImageView confirmButton;
        private final ImageView narrowButton;
        private final ImageView cancelButton;

        public PreciseCaptureButtons(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            // The order of these calls sets the order in the row: mark, expand, confirm, narrow,
            // cancel.
            markButton = addButton(context, ImagePaths.captureRegionMarker);
            expandButton = addButton(context, ImagePaths.captureRegionExpand);
            confirmButton = addButton(context, ImagePaths.captureRegionConfirm);
            narrowButton = addButton(context, ImagePaths.captureRegionNarrow);
            cancelButton = addButton(context, ImagePaths.captureRegionCancel);
        }

        /**
         * Each button is 36dp square with 4dp margins on both sides, so it takes 44dp of row
         * width, and the five take 220dp. Its icon is requested from ImageCache by path.
         */
        private ImageView addButton(Context context, String iconPath) {
            ImageView button = new ImageView(context);
            int size = ViewUtils2.dpToPx(context, 36);
            int margin = ViewUtils2.dpToPx(context, 4);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            button.setLayoutParams(lp);
            button.setClickable(true);
            ImageCache.getInstance().loadImage(iconPath, button);
            addView(button);
            return button;
        }

        /**
         * Example: state 9 shows the row, gives expand the accent background and selected state,
         * and clears the other four. Cancel is never marked. Any state other than 0 and 8 to 11
         * shows the row with no button marked.
         */
        public void setPreciseCaptureButtonsState(int state) {
            if (state == 0) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            markPressed(markButton, state == 8);
            markPressed(expandButton, state == 9);
            markPressed(confirmButton, state == 10);
            markPressed(narrowButton, state == 11);
            markPressed(cancelButton, false);
        }

        /**
         * Example: state 4 disables expand and narrow and draws them at 40% opacity; any other
         * value enables both at full opacity. Visibility is not touched, so this can be set while
         * the row is hidden.
         */
        public void setPreciseCaptureLevelsState(int state) {
            boolean levelsEnabled = state != 4;
            expandButton.setEnabled(levelsEnabled);
            narrowButton.setEnabled(levelsEnabled);
            expandButton.setAlpha(levelsEnabled ? 1f : 0.4f);
            narrowButton.setAlpha(levelsEnabled ? 1f : 0.4f);
        }

        /**
         * Background and selected state are set together so the look always matches the selection.
         */
        private void markPressed(ImageView button, boolean pressed) {
            button.setBackgroundColor(pressed ? Color.parseColor(BubbleColors.accentColor) : Color.TRANSPARENT);
            button.setSelected(pressed);
        }
    }
}
