/*
 * Drop-down panel that shows one walk-thru step over a dimming overlay: the step's name, its
 * screen or a timeout countdown, its step text, and a modified/new badge. The constructor builds
 * the whole view tree once and parks the panel 300dp above its place. bindStep fills the text
 * views and, for wait-for-timeout steps, starts a Handler-driven tick. show slides the panel to
 * the window top and adds the overlay to the current activity's decor view. hide, the close button
 * or a tap on the overlay slides the panel back up and removes the overlay, while editVisible and
 * the EditStateListener report whether the panel is open.
 */
package abbi.io.abbisdk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

public class EditPanel extends RelativeLayout {

    /**
     * Card holding the title, walk-thru, screen and step-text rows; its id is the anchor that the
     * toggle button is placed below.
     */
    private LinearLayout mainLayout;
    /**
     * Full-screen overlay that, while open, lives in the activity's decor view rather than inside
     * this panel.
     */
    private RelativeLayout backgroundLayout;
    private ImageButton toggleButton;
    private Context context;
    private EditStateListener listener;

    /**
     * True from show until hide or dismissIfVisible; isEditing returns it.
     */
    private boolean editVisible = false;
    private TextView stepNumber, walkThruValue, screenValue,
            stepValue, screenLabel, stepLabel, badge;
    /**
     * A single drawable reused across binds; bindStep recolours it and sets it on the badge again.
     */
    private GradientDrawable badgeBackground;

    public EditPanel(Context context, EditStateListener listener) {
        super(context);
        this.context = context;
        setMainLayout(context);
        this.listener = listener;
    }

    /**
     * A tick count rather than seconds: each tick adds 1 every 500 ms, and bindStep seeds it from
     * getSelectedIndex.
     */
    private int remainingSeconds = 0;//count
    /**
     * Non-null only while a countdown runs; bindStep creates it, and both resetEditState and
     * bindStep remove the pending tick and clear it.
     */
    Handler handler;

    /**
     * Reposts itself every 500 ms until resetEditState or bindStep removes it, so ticks arrive only while the
     * handler field holds the Handler it was posted to.
     */
    private Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            try {
                // Keeps counting past the end; formatTime clamps the display at 0:00.
                remainingSeconds++;
                screenValue.setText(formatTime(remainingSeconds));

                handler.postDelayed(timerTick, 500);
            } catch (Exception e) {
                Logger2.error(e.getMessage());
            }
        }
    };

    // The counter advances every 500 ms, so two ticks make one second of the countdown.
    private String formatTime(int remainingSeconds) {
        // Traced: count 0 gives (600-0)/2 = 300, shown as 5:00; count 150 gives 225, shown as
        // 3:45; a count of 600 or more clamps to 0, shown as 0:00; a negative seed such as -20
        // gives 310, shown as 5:10.
        int value = (10 * 60 - remainingSeconds) / 2;
        if (value < 0)
            value = 0;
        int minuteCount = value / 60;
        int secondsCount = value % 60;
        // %02d zero-pads the seconds, so a value of 65 shows as 1:05.
        return String.format("%d:%02d", minuteCount, secondsCount);
    }

    /**
     * Picks the step's display text: the start step's name if it is non-empty, otherwise the first
     * non-empty text component found while walking tooltip and promotion step data in order.
     */
    private String resolveStepText(PromotionSummary startPromption) {
        try {
            if (!TextUtils.isEmpty(startPromption.getStartStep().getName()))
                return startPromption.getStartStep().getName();

            for (StepData step : startPromption.getStartStep().getStepDataList()) {
                if (step.getType() == StepData.ComponentType.COMPONENT_TYPE_TOOLTIP
                        || step.getType() == StepData.ComponentType.COMPONENT_TYPE_PROMOTION) {
                    int index = step.getIndex();
                    // step.getIndex() selects the component group; an out-of-range index or a null
                    // anywhere in this chain throws, and the catch then turns the result into an
                    // empty string.
                    for (StepComponent component : startPromption.getStartStep().getComponentGroups().get(index).getComponents()) {

                        // A component whose type is null throws here and ends the whole search
                        // with an empty result.
                        if (component.getType().equals("text") && !TextUtils.isEmpty(component.getText())) {
                            return component.getText();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
        // Reached when there is no name and no matching text component, or after any exception.
        return "";
    }

    /**
     * Removes the pending tick before dropping the handler so no queued tick runs afterwards, then
     * reports the panel as closed.
     */
    private void resetEditState() {
        editVisible = false;
        if (null != handler) {
            handler.removeCallbacks(timerTick);
            handler = null;
        }
        if (listener != null)
            listener.onEditStateChanged(false);
    }

    public interface EditStateListener {
        void onEditStateChanged(boolean isOpened);
    }

    private void animateOut() {
        try {
            // State is reset and the listener is told "closed" as the animation starts, not when
            // it ends.
            resetEditState();
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(backgroundLayout, "alpha", 1f, 0f);
            fadeOut.setDuration(300);
            // Slides up by the card's measured height; the toggle button sits below the card, so
            // the panel is also set GONE when the animation ends.
            ObjectAnimator slideIn =
                    ObjectAnimator.ofFloat(EditPanel.this, "translationY", -mainLayout.getHeight())
                            .setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(slideIn).with(fadeOut);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Logger2.debug("onAnimationEnd close edit");
                    // The overlay stays attached until the fade has finished.
                    ViewUtils2.removeViewFromParent(backgroundLayout);
                    setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        } catch (Exception e) {
            // If building or starting the animation fails, the overlay is still removed so it does
            // not remain over the activity.
            Logger2.error(e.getMessage());
            ViewUtils2.removeViewFromParent(backgroundLayout);
        }
    }

    private LinearLayout buildTitleRow() {
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setBackgroundColor(Color.parseColor(BubbleColors.EDIT_HEADER_BACKGROUND_COLOR));
        titleRow.setOrientation(LinearLayout.VERTICAL);
        // Relative padding of 20dp start, 25dp top, 20dp end and 10dp bottom, which mirrors in
        // right-to-left layouts.
        ViewCompat.setPaddingRelative(titleRow, ViewUtils2.dpToPx(getContext(), 20), ViewUtils2.dpToPx(getContext(), 25), ViewUtils2.dpToPx(getContext(), 20), ViewUtils2.dpToPx(getContext(), 10));

        LinearLayout.LayoutParams titleRowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleRow.setLayoutParams(titleRowLP);

        LinearLayout titleRowSubLayout = new LinearLayout(context);
        titleRowSubLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams titleRowSubLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleRowSubLayout.setLayoutParams(titleRowSubLayoutLP);
        stepNumber = new TextView(context);
        stepNumber.setTextColor(Color.BLACK);
        stepNumber.setTextSize(24);
        LinearLayout.LayoutParams stepNumberLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the step number take the free width, which pushes the badge to the row's
        // end.
        stepNumberLP.weight = 1;
        stepNumber.setLayoutParams(stepNumberLP);

        titleRowSubLayout.addView(stepNumber);

        badgeBackground = new GradientDrawable();
        // The corner radius is 10 raw pixels, not dp.
        badgeBackground.setCornerRadius(10);
        badgeBackground.setColor(Color.parseColor(BubbleColors.MODIFIED_STEP_COLOR));

        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        badgeParams.gravity = Gravity.CENTER;
        badge = new TextView(context);
        ViewUtils2.setViewBackground(badge, badgeBackground);
        badge.setLayoutParams(badgeParams);
        badge.setTextColor(Color.WHITE);
        badge.setGravity(Gravity.CENTER);
        badge.setTextSize(15);
        badge.setPadding(ViewUtils2.dpToPx(getContext(), 10), ViewUtils2.dpToPx(getContext(), 5), ViewUtils2.dpToPx(getContext(), 10), ViewUtils2.dpToPx(getContext(), 5));
        badge.setClickable(false);
        badge.setFocusableInTouchMode(false);
        badge.setFocusable(false);
        badge.setTypeface(null, Typeface.BOLD);

        titleRowSubLayout.addView(badge);

        titleRow.addView(titleRowSubLayout);

        return titleRow;
    }

    private LinearLayout buildWalkThruRow() {
        LinearLayout walkThruRow = new LinearLayout(context);
        walkThruRow.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams walkThruRowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        walkThruRowLP.topMargin = ViewUtils2.dpToPx(getContext(), 23);
        walkThruRow.setLayoutParams(walkThruRowLP);

        LinearLayout walkThruSubRow = new LinearLayout(context);
        walkThruSubRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams walkThruSubRowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        walkThruSubRow.setLayoutParams(walkThruSubRowLP);

        TextView walkThruLabel = new TextView(context);
        walkThruLabel.setText("Walk-Thru:");
        walkThruLabel.setTextColor(Color.parseColor(BubbleColors.LABEL_TEXT_COLOR));
        walkThruLabel.setTextSize(15);
        LinearLayout.LayoutParams walkThruLabelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        walkThruLabelLP.weight = 1;
        walkThruLabel.setLayoutParams(walkThruLabelLP);

        walkThruSubRow.addView(walkThruLabel);

        walkThruValue = new TextView(context);
        walkThruValue.setTextColor(Color.BLACK);
        walkThruValue.setTextSize(15);
        LinearLayout.LayoutParams walkThruValueLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        walkThruValue.setLayoutParams(walkThruValueLP);

        walkThruSubRow.addView(walkThruValue);

        walkThruRow.addView(walkThruSubRow);

        return walkThruRow;
    }

    private RelativeLayout buildDivider() {
        RelativeLayout divider = new RelativeLayout(context);
        divider.setBackgroundColor(Color.parseColor(BubbleColors.DIVIDER_COLOR));
        // The divider is 3dp tall and sits 10dp below the walk-thru line.
        LayoutParams dividerLP = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtils2.dpToPx(getContext(), 3));
        dividerLP.topMargin = ViewUtils2.dpToPx(getContext(), 10);
        divider.setLayoutParams(dividerLP);
        return divider;
    }

    private LinearLayout buildScreenRow() {
        LinearLayout screenRow = new LinearLayout(context);
        screenRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams screenRowLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        screenRowLP.bottomMargin = ViewUtils2.dpToPx(getContext(), 18);
        screenRowLP.topMargin = ViewUtils2.dpToPx(getContext(), 7);
        screenRow.setLayoutParams(screenRowLP);

        screenLabel = new TextView(context);
        screenLabel.setText("Screen:");
        screenLabel.setTextColor(Color.parseColor(BubbleColors.LABEL_TEXT_COLOR));
        screenLabel.setTextSize(15);
        LinearLayout.LayoutParams screenLabelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        screenLabelLP.weight = 1;
        screenLabel.setLayoutParams(screenLabelLP);

        screenRow.addView(screenLabel);

        screenValue = new TextView(context);
        screenValue.setTextColor(Color.BLACK);
        screenValue.setTextSize(15);
        LinearLayout.LayoutParams screenValueLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        screenValue.setLayoutParams(screenValueLP);

        screenRow.addView(screenValue);

        return screenRow;
    }

    private LinearLayout buildStepTextRow() {
        LinearLayout stepText = new LinearLayout(context);
        stepText.setBackgroundColor(Color.WHITE);
        stepText.setOrientation(LinearLayout.VERTICAL);
        ViewCompat.setPaddingRelative(stepText, ViewUtils2.dpToPx(getContext(), 20), ViewUtils2.dpToPx(getContext(), 10), ViewUtils2.dpToPx(getContext(), 20), ViewUtils2.dpToPx(getContext(), 10));
        ViewCompat.setElevation(stepText, ViewUtils2.dpToPx(getContext(), 7));
        LinearLayout.LayoutParams stepTextLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stepText.setLayoutParams(stepTextLP);

        stepLabel = new TextView(context);
        stepLabel.setText("Step text:");
        stepLabel.setTextColor(Color.BLACK);
        stepLabel.setTextSize(15);

        LinearLayout.LayoutParams stepLabelLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stepLabelLP.bottomMargin = ViewUtils2.dpToPx(getContext(), 10);
        stepLabel.setLayoutParams(stepLabelLP);

        stepText.addView(stepLabel);

        stepValue = new TextView(context);
        stepValue.setTextColor(Color.BLACK);
        stepValue.setTextSize(18);

        LinearLayout.LayoutParams stepValueLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stepValue.setLayoutParams(stepValueLP);

        stepText.addView(stepValue);

        return stepText;
    }

    private void buildToggleButton() {
        toggleButton = new ImageButton(context);
        // A 47dp square button, right-aligned 22dp from the edge; the negative 22dp top margin
        // combined with BELOW the card pulls it up so it straddles the card's bottom edge.
        LayoutParams toggleButtonLP = new LayoutParams(ViewUtils2.dpToPx(getContext(), 47), ViewUtils2.dpToPx(getContext(), 47));
        toggleButtonLP.setMargins(0, -ViewUtils2.dpToPx(getContext(), 22), ViewUtils2.dpToPx(getContext(), 22), 0);
        toggleButtonLP.addRule(ALIGN_PARENT_RIGHT, TRUE);
        toggleButtonLP.addRule(RelativeLayout.BELOW, R.id.abbi_walk_power_mode_square_layout);
        toggleButton.setLayoutParams(toggleButtonLP);
        // The cleared background is replaced by the oval below, whose setSize gives it a 40dp
        // intrinsic size inside the 47dp button.
        toggleButton.setBackground(null);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toggleButton.setElevation(ViewUtils2.dpToPx(getContext(), 10));
        }
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        int size = ViewUtils2.dpToPx(getContext(), 40);
        shape.setSize(size, size);

        shape.setColor(Color.parseColor(BubbleColors.CLOSE_BUTTON_COLOR));
        ViewUtils2.setViewBackground(toggleButton, shape);

        ImageCache.getInstance().loadImage(ImagePaths.closeIcon, toggleButton);
        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    private void buildBackground() {
        backgroundLayout = new RelativeLayout(context);
        backgroundLayout.setBackgroundColor(Color.parseColor(BubbleColors.EDIT_OVERLAY_COLOR));
        RelativeLayout.LayoutParams backgroundLayoutLP = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(backgroundLayoutLP);
        // Starts invisible; show sets its alpha to 0 and only then makes it VISIBLE before
        // animating.
        backgroundLayout.setVisibility(View.INVISIBLE);
        // Being clickable and focusable makes taps land on the overlay instead of the activity
        // beneath, and each such tap closes the panel.
        backgroundLayout.setClickable(true);
        backgroundLayout.setFocusable(true);
        backgroundLayout.setId(R.id.abbi_walk_power_mode_edit_background_layout);
        // A translationZ of 4 pixels lifts it above decor siblings with lower elevation;
        // ViewCompat applies it only where the platform supports Z.
        ViewCompat.setTranslationZ(backgroundLayout, 4f);
        backgroundLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.debug("click on background in edit");
                hide();
            }
        });

    }

    /**
     * Tree: titleRow holds the step-number/badge line and then walkThruRow; walkThruRow holds its
     * label line, then the divider, then the screen line; mainLayout stacks titleRow over the
     * step-text row.
     */
    private void setMainLayout(Context context) {
        mainLayout = new LinearLayout(context);
        mainLayout.setId(R.id.abbi_walk_power_mode_square_layout);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mainLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.setLayoutParams(mainLayoutLP);
        ViewCompat.setElevation(mainLayout, ViewUtils2.dpToPx(getContext(), 10));

        LinearLayout titleRow = buildTitleRow();

        LinearLayout walkThruRow = buildWalkThruRow();

        RelativeLayout divider = buildDivider();
        // The divider is added before screenRow so it sits between the walk-thru line and the
        // screen line.
        walkThruRow.addView(divider);
        titleRow.addView(walkThruRow);

        LinearLayout screenRow = buildScreenRow();
        walkThruRow.addView(screenRow);

        mainLayout.addView(titleRow);

        LinearLayout stepTextRow = buildStepTextRow();
        mainLayout.addView(stepTextRow);

        buildToggleButton();
        buildBackground();
        addView(mainLayout);
        addView(toggleButton);
        // Starts 300dp above its place and stays there until show animates it down.
        setTranslationY(-ViewUtils2.dpToPx(getContext(), 300));

    }

    public void hide() {
        animateOut();
    }

    /**
     * Can be called repeatedly: a running countdown is cancelled first, so ticks never stack, and
     * a new one starts only for timeout steps.
     */
    public void bindStep(PromotionSummary ptss) {
        try {
            walkThruValue.setText(ptss.getName());
            // For these three event kinds getTimestamp() is passed to findPromotionById as an id,
            // and that promotion's name is appended, e.g. "Tour (linked from Intro)". If the
            // lookup fails, the plain name set above stays.
            if (ptss.getPromotionData() == PromotionEventsData.PromotionEventsHolder.LINKED_PROMOTION ||
                    ptss.getPromotionData() == PromotionEventsData.PromotionEventsHolder.CONNECT_TO_CAMPAIGN ||
                    ptss.getPromotionData() == PromotionEventsData.PromotionEventsHolder.SAFE_START) {
                try {
                    String parentPromotion = (PromotionStore.getInstance()).findPromotionById(ptss.getTimestamp()).getName();
                    String name = ptss.getName() + " (linked from " + parentPromotion + ")";
                    walkThruValue.setText(name);
                } catch (Exception e) {
                    Logger2.error(e.getMessage());
                }
            }
            if (null != handler) {
                handler.removeCallbacks(timerTick);
                handler = null;
            }
            // Timeout steps show a countdown seeded from getSelectedIndex together with the step
            // name; other steps show the screen and the resolved step text.
            if (ptss.getStartStep().isWaitForTimeout()) {
                screenLabel.setText("Wait for time out:");
                stepLabel.setText("Wait for:");
                remainingSeconds = ptss.getSelectedIndex();
                screenValue.setText(formatTime(remainingSeconds));
                stepValue.setText(ptss.getStartStep().getName());
                // new Handler() binds to the calling thread's Looper, so this path needs a thread
                // that has one, such as the main thread.
                handler = new Handler();
                handler.postDelayed(timerTick, 500);
            } else {
                screenLabel.setText("Screen:");
                // Uses "Step name:" when the start step has a name, because resolveStepText then
                // returns that name; otherwise the text comes from a component.
                String labelText = TextUtils.isEmpty(ptss.getStartStep().getName()) ? "Step text:" : "Step name:";
                stepLabel.setText(labelText);

                String resolvedText = resolveStepText(ptss);
                stepValue.setText(resolvedText);
                screenValue.setText(ptss.getStartStep().getStepData().getScreen());
            }
            // getStepIndex() is zero-based: 0 shows "Step 1".
            stepNumber.setText("Step " + (ptss.getStepIndex() + 1));

            // Change types outside 0 to 3 leave the badge exactly as the previous bind left it,
            // since badgeText stays null and its visibility is not touched.
            String badgeText = null;
            // 0: unchanged step, 1: modified step, 2 and 3: new step
            switch (ptss.getStartStep().getChangeType()) {
                case 0:
                    badge.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    badgeText = " Modified Step ";
                    badgeBackground.setColor(Color.parseColor(BubbleColors.MODIFIED_STEP_COLOR));
                    // Set again after recolouring so the badge picks up the new colour.
                    ViewUtils2.setViewBackground(badge, badgeBackground);
                    break;
                case 2:
                case 3:
                    badgeText = " New Step ";
                    badgeBackground.setColor(Color.parseColor(BubbleColors.NEW_STEP_COLOR));
                    ViewUtils2.setViewBackground(badge, badgeBackground);
                    break;
            }

            if (null != badgeText) {
                badge.setText(badgeText);
                badge.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Logger2.error(e.getMessage());
        }
    }

    /**
     * Closes at once without animation: clears the state and removes the overlay, but leaves the
     * panel's translation and visibility unchanged.
     */
    public void dismissIfVisible() {
        if (editVisible && backgroundLayout != null) {
            resetEditState();
            ViewUtils2.removeViewFromParent(backgroundLayout);
        }
    }

    /**
     * Marks the panel open and notifies the listener before the animation; the panel itself
     * becomes VISIBLE in onAnimationStart.
     */
    public void show() {
        editVisible = true;
        if (listener != null)
            listener.onEditStateChanged(true);

        try {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(backgroundLayout, "alpha", 0f, 1f);
            fadeIn.setDuration(300);
            // Slides to the value ViewUtils2.getWindowTop returns for the current activity, and
            // the panel comes to rest there.
            ObjectAnimator slideOut = ObjectAnimator.ofFloat(EditPanel.this, "translationY",
                    ViewUtils2.getWindowTop(ActivityTracker2.getInstance().getCurrentActivity())).setDuration(300);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(slideOut).with(fadeIn);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Logger2.debug("onAnimationStart open edit");
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // The overlay goes into the current activity's decor view; alpha is set to 0 before it
            // turns VISIBLE so it does not appear at full opacity before the fade begins.
            ViewUtils2.addViewToDecor(ActivityTracker2.getInstance().getCurrentActivity(), backgroundLayout, true);
            backgroundLayout.setAlpha(0.0f);
            backgroundLayout.setVisibility(View.VISIBLE);
            animatorSet.start();

        } catch (Exception e) {
            // On failure only the overlay is removed; editVisible and the earlier "opened"
            // notification are left as they were.
            Logger2.error(e.getMessage());
            ViewUtils2.removeViewFromParent(backgroundLayout);
        }
    }

    public boolean isEditing() {
        return editVisible;
    }
}
