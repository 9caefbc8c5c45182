/*
 * Builds BubbleStyle objects. Each one is an anonymous subclass of a base style that hides every
 * bubble subview, so a factory overrides only the parts it shows. A caller passes each hook the
 * bubble's container or subview. Most main-bubble overrides call the base first to reset
 * visibility, enablement and layout transition, then set a numeric main-bubble state and usually
 * an oval background color. Factory arguments are captured by the returned object and read each
 * time a hook runs. Several hooks also read shared state at call time: the overlay check in
 * ViewUtils2, the last promotion from PromotionManager and the current activity.
 */
package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;
import abbi.io.abbisdk.powermode.ui.testcampaigns.WMPromotionsActivity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * Factories for the {@link BubbleStyle} configurations of the bubble.
 */
public class BubbleStyles {
    /** Maximum number of characters shown in the text view. */
    private static int maxTextLength = 50;

    /**
     * Base style that hides every subview; the factories override the parts
     * they show.
     */
    static class HiddenBubbleStyle implements BubbleStyle {
        /**
         * Private, so only code inside BubbleStyles, including the anonymous subclasses the
         * factories create, can construct a style.
         */
        private HiddenBubbleStyle() {}

        /**
         * Returns a new oval drawable filled with the given color string. Color.parseColor throws
         * IllegalArgumentException for a string it cannot parse, so every BubbleColors value
         * passed here must be in a format it accepts.
         */
        protected GradientDrawable buildBackground(String color) {
            GradientDrawable shapeDrawable = new GradientDrawable();
            shapeDrawable.setShape(GradientDrawable.OVAL);
            shapeDrawable.setColor(Color.parseColor(color));
            return shapeDrawable;
        }

        /**
         * Resets the container to a common baseline. The main and secondary bubbles, the edit
         * badge and the precise-capture buttons are hidden, the main bubble is re-enabled and
         * layout animations are removed. A subclass that calls this first starts from the same
         * state whatever style ran before.
         */
        @Override
        public void applyToMainBubble(MainBubbleLayout container) {
            container.getMainBubbleView().setVisibility(View.GONE);
            container.getMainBubbleView().setEnabled(true);
            container.getSecondaryBubbleView().setVisibility(View.GONE);
            container.getEditWtBadge().setVisibility(View.GONE);
            container.getPreciseCaptureButtonsLayout().setVisibility(View.GONE);
            container.setLayoutTransition(null);
        }

        /**
         * The remaining base hooks only hide their view, so any hook a factory does not override
         * leaves that subview hidden.
         */
        @Override
        public void applyToTertiaryView(TertiaryView view) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void applyToActionView(ProgressTrackerView view) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void applyToTextView(LabelView view) {
            view.setVisibility(View.GONE);
        }

        @Override
        public void applyToFooterView(EditPanel view) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the base style unchanged, which hides every subview once all five hooks are applied.
     */
    public static BubbleStyle createHidden() { return new HiddenBubbleStyle(); }

    /**
     * Promotion style; the secondary bubble shows while a walkthrough is
     * active or the summary asks for highlights.
     */
    public static BubbleStyle createForPromotion(PromotionSummary summary) {
        // summary may be null. The action and footer hooks then leave their views hidden by the
        // base, and the main bubble shows the secondary bubble only for an active walkthrough.
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                super.applyToMainBubble(container);
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                mainBubbleView.setMainBubbleState(4);
                ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.greenColor));
                // The last promotion is read when the hook runs, not when the style is created, so
                // one style object can give different results over time.
                WMPromotionObject activePromotion = PromotionManager.getInstance().getLastPromotion();
                // && binds tighter than ||, so this reads as (walkthrough promotion) or (summary
                // with highlights). A null summary with a walkthrough still shows the secondary
                // bubble, and a non-walkthrough promotion with highlights on shows it too.
                if (activePromotion != null
                    && activePromotion.isWalkthrough()
                    || summary != null && summary.isShowHighlights())
                {
                    BubbleView secondaryBubbleView = container.getSecondaryBubbleView();
                    secondaryBubbleView.setVisibility(View.VISIBLE);
                    secondaryBubbleView.setState(3);
                }
            }

            @Override
            public void applyToActionView(ProgressTrackerView actionView) {
                super.applyToActionView(actionView);
                if (summary != null) {
                    actionView.setVisibility(View.VISIBLE);
                    // The reset runs before setProgress, so the summary's progress is applied
                    // after the reset and is not undone by it.
                    if (summary.isAllowSkip()) actionView.reset();
                    actionView.setProgress(summary);
                }
            }

            @Override
            public void applyToFooterView(EditPanel footerView) {
                super.applyToFooterView(footerView);
                if (summary != null) {
                    // Binding comes before show so the panel is displayed with this summary's
                    // step; without an overlay the panel is dismissed instead.
                    if (summary.isShowOverlay()) {
                        footerView.bindStep(summary);
                        footerView.show();
                    } else {
                        footerView.dismissIfVisible();
                    }
                }
            }
        };
    }

    /**
     * Capture-mode style; only the main bubble and the action view are
     * touched, the footer is left as it is.
     */
    public static BubbleStyle createForCaptureMode(boolean expanded) {
        // Neither the main-bubble hook nor the footer hook calls the base, so the secondary
        // bubble, badge, capture buttons, layout transition and footer keep whatever an earlier
        // style set. The tertiary and text views still get the inherited hiding.
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                // Only visibility changes here; the state, background and enabled flag stay as
                // previously set.
                container.getMainBubbleView().setVisibility(View.VISIBLE);
            }

            @Override
            public void applyToActionView(ProgressTrackerView actionView) {
                // expanded collapses first and then toggles, so the view always ends expanded.
                if (expanded) {
                    actionView.collapse();
                    actionView.toggleCollapsed();
                }
                else actionView.collapse();
            }

            @Override
            public void applyToFooterView(EditPanel footerView) {}
        };
    }

    /**
     * Text style. With an overlay view only the main bubble shows; otherwise
     * the secondary bubble and the truncated text are shown as well.
     */
    public static BubbleStyle createTextStyle(boolean enabled, String content, boolean blackTextColor) {
        // Neither the main-bubble hook nor the tertiary hook calls the base, so the edit badge is
        // hidden explicitly. The action and footer views fall back to the inherited hiding.
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                BubbleView secondaryBubbleView = container.getSecondaryBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                container.getEditWtBadge().setVisibility(View.GONE);
                // The capture buttons get state 0 in both branches, before the overlay check;
                // their visibility is not changed here.
                container.getPreciseCaptureButtonsLayout().setPreciseCaptureButtonsState(0);
                // With an overlay present the bubble uses state 2 and the alert color regardless
                // of enabled, and the enabled flag keeps its previous value.
                if (ViewUtils2.hasOverlayView()) {
                    mainBubbleView.setMainBubbleState(2);
                    ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.alertColor));
                    secondaryBubbleView.setVisibility(View.GONE);
                } else {
                    mainBubbleView.setMainBubbleState(6);
                    // enabled picks both the color and the enabled flag: true gives the alert
                    // color, false gives mid gray.
                    ViewUtils2.setViewBackground(mainBubbleView, buildBackground(enabled ? BubbleColors.alertColor : BubbleColors.midGrayColor));
                    mainBubbleView.setEnabled(enabled);
                    secondaryBubbleView.setVisibility(View.VISIBLE);
                    secondaryBubbleView.setState(2);
                    // A fresh LayoutTransition makes later layout changes inside the container
                    // animate; the base style removes it again by setting null.
                    container.setLayoutTransition(new LayoutTransition());
                }
            }

            @Override
            public void applyToTertiaryView(TertiaryView view) {
                // The overlay check runs again here rather than being shared with
                // applyToMainBubble, so the two hooks agree only if the overlay state does not
                // change between the two calls.
                if (ViewUtils2.hasOverlayView()) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    // A disabled text style resets the tertiary view; an enabled one leaves its
                    // content as it was.
                    if (!enabled) view.reset();
                }
            }

            @Override
            public void applyToTextView(LabelView textView) {
                textView.setVisibility(View.VISIBLE);
                // blackTextColor true turns highlighting off, and false turns it on.
                textView.setHighlighted(!blackTextColor);
                // content must be non-null because its length is read. With the 50-character
                // limit, a 60-character string is cut to its first 50 characters, and a string of
                // 50 or fewer is used as is.
                textView.setText(content.length() > maxTextLength
                        ? content.substring(0, maxTextLength) : content);
            }
        };
    }

    /**
     * Badge style; {@code showBadge} shows the "!" badge, {@code showCamera}
     * picks the main bubble state.
     */
    public static BubbleStyle createBadgeStyle(boolean showBadge, boolean showCamera) {
        // Calls the base first, so the secondary bubble and capture buttons stay hidden; only the
        // main bubble and, optionally, the badge are shown.
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                super.applyToMainBubble(container);
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.greenColor));
                TextView editWtBadge = container.getEditWtBadge();
                // showCamera picks main-bubble state 1, otherwise state 8; the green background is
                // set either way.
                if (showCamera) {
                    mainBubbleView.setMainBubbleState(1);
                } else {
                    mainBubbleView.setMainBubbleState(8);
                }
                if (showBadge) {
                    editWtBadge.setVisibility(View.VISIBLE);
                    editWtBadge.setTextColor(Color.parseColor(BubbleColors.yellowAccentColor));
                    editWtBadge.setTypeface(null, Typeface.BOLD);
                    editWtBadge.setText("!");
                    GradientDrawable backGroundShape = new GradientDrawable();
                    // The large radius fully rounds the corners of a small badge.
                    backGroundShape.setCornerRadius(100);
                    backGroundShape.setColor(Color.parseColor(BubbleColors.charcoalColor));
                    // View.setBackground exists only from API 16 (JELLY_BEAN). On older devices
                    // the badge shows the yellow bold "!" on whatever background it already had.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        editWtBadge.setBackground(backGroundShape);
                    }
                } else {
                    editWtBadge.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Precise-capture style. With an overlay view only the main bubble shows;
     * otherwise the capture buttons get {@code pressedBtn}, and for states 8
     * and 10 the levels are set to state 4 and the tertiary view is reset.
     */
    public static BubbleStyle createPreciseCaptureStyle(boolean enabled, boolean showSecondary, String text, int pressedBtn, boolean blackTextColor) {
        // The main-bubble hook does not call the base, so the edit badge keeps whatever visibility
        // an earlier style left. The action and footer views use the inherited hiding.
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                BubbleView secondaryBubbleView = container.getSecondaryBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                boolean isOverlayView = ViewUtils2.hasOverlayView();
                // State 3 is set before the overlay check, so both branches use it.
                mainBubbleView.setMainBubbleState(3);
                // With an overlay, enabled, showSecondary and pressedBtn are all ignored, and the
                // capture buttons are hidden.
                if (isOverlayView) {
                    ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.alertColor));
                    secondaryBubbleView.setVisibility(View.GONE);
                    container.getPreciseCaptureButtonsLayout().setVisibility(View.GONE);
                } else {
                    mainBubbleView.setEnabled(enabled);
                    ViewUtils2.setViewBackground(mainBubbleView, buildBackground(enabled ? BubbleColors.alertColor : BubbleColors.midGrayColor));
                    if (showSecondary) {
                        secondaryBubbleView.setVisibility(View.VISIBLE);
                        secondaryBubbleView.setState(2);
                    } else {
                        secondaryBubbleView.setVisibility(View.GONE);
                    }
                    container.setLayoutTransition(new LayoutTransition());
                    // pressedBtn reaches the buttons in every non-overlay case, and only 8 and 10
                    // also put the levels into state 4. For example, pressedBtn 8 sets buttons 8
                    // and levels 4, while pressedBtn 5 sets buttons 5 and leaves the levels
                    // unchanged.
                    container.getPreciseCaptureButtonsLayout().setPreciseCaptureButtonsState(pressedBtn);
                    if (pressedBtn == 8 || pressedBtn == 10) {
                        container.getPreciseCaptureButtonsLayout().setPreciseCaptureLevelsState(4);
                    }
                }
            }

            @Override
            public void applyToTertiaryView(TertiaryView view) {
                if (ViewUtils2.hasOverlayView()) {
                    view.setVisibility(View.GONE);
                } else {
                    // Matches the 8-or-10 check in applyToMainBubble. Those values hide and reset
                    // the tertiary view, and any other value shows it without a reset.
                    if (pressedBtn == 8 || pressedBtn == 10) {
                        view.setVisibility(View.GONE);
                        view.reset();
                    } else {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void applyToTextView(LabelView textView) {
                textView.setHighlighted(!blackTextColor);
                textView.setVisibility(View.VISIBLE);
                // text must be non-null; it is cut to the same 50-character limit as the text
                // style.
                textView.setText(text.length() > maxTextLength
                        ? text.substring(0, maxTextLength) : text);
            }
        };
    }

    /**
     * Walkthrough style. The badge is hidden while {@link WMPromotionsActivity}
     * is in front; otherwise an active walkthrough shows the secondary bubble
     * and, when positive, its badge count.
     */
    public static BubbleStyle createWalkthroughStyle(PromotionSummary summary) {
        // The base runs first, so the badge and secondary bubble start hidden and appear only when
        // the walkthrough branch below shows them.
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                super.applyToMainBubble(container);
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                mainBubbleView.setMainBubbleState(7);
                ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.pinkColor));
                // The current activity and the last promotion are read when the hook runs, not
                // when the style is created.
                Activity activity = ActivityTracker2.getInstance().getCurrentActivity();
                TextView editWtBadge = container.getEditWtBadge();

                if(activity instanceof WMPromotionsActivity) {
                    editWtBadge.setVisibility(View.GONE);
                } else {
                    final WMPromotionObject wt = PromotionManager.getInstance().getLastPromotion();
                    if (wt != null && wt.isWalkthrough()) {
                        BubbleView secondaryBubbleView = container.getSecondaryBubbleView();
                        secondaryBubbleView.setVisibility(View.VISIBLE);
                        secondaryBubbleView.setState(4);
                        // The cast requires the walkthrough promotion to be a PromotionConfig; any
                        // other WMPromotionObject type throws ClassCastException here. A count of
                        // 0 or less leaves the badge hidden by the base.
                        int badgeCount = ((PromotionConfig)wt).getBadgeCount();
                        if (badgeCount > 0) {
                            GradientDrawable backGroundShape = new GradientDrawable();
                            backGroundShape.setCornerRadius(100);
                            backGroundShape.setColor(Color.WHITE);
                            editWtBadge.setTextColor(Color.parseColor(BubbleColors.pinkColor));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                editWtBadge.setBackground(backGroundShape);
                            }
                            editWtBadge.setVisibility(View.VISIBLE);
                            // Colors and visibility apply at once, but the count text is posted to
                            // the main looper, so it is set on a later main-thread message. If the
                            // hook runs on the main thread, that happens after it returns; a count
                            // of 3 becomes the text "3".
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    editWtBadge.setText(String.valueOf(badgeCount));
                                }
                            });
                        }
                    }
                }
            }

            // Unlike the promotion style, the action view is never reset before its progress is
            // set.
            @Override
            public void applyToActionView(ProgressTrackerView actionView) {
                super.applyToActionView(actionView);
                if (summary != null) {
                    actionView.setVisibility(View.VISIBLE);
                    actionView.setProgress(summary);
                }
            }

            @Override
            public void applyToFooterView(EditPanel footerView) {
                // Same footer handling as the promotion style: a null summary leaves the footer
                // hidden by the base.
                super.applyToFooterView(footerView);
                if (summary != null) {
                    if (summary.isShowOverlay()) {
                        footerView.bindStep(summary);
                        footerView.show();
                    } else {
                        footerView.dismissIfVisible();
                    }
                }
            }
        };
    }

    /**
     * Shows the main bubble in state 0 on the accent color; the action view is hidden by the base
     * and then reset.
     */
    public static BubbleStyle createFocused() {
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                super.applyToMainBubble(container);
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                mainBubbleView.setMainBubbleState(0);
                ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.accentColor));
            }

            @Override
            public void applyToActionView(ProgressTrackerView actionView) {
                super.applyToActionView(actionView);
                actionView.reset();
            }
        };
    }

    /**
     * Shows the main bubble in state 1 without setting a background, so the previous background
     * stays.
     */
    public static BubbleStyle createDimmed() {
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                super.applyToMainBubble(container);
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                mainBubbleView.setMainBubbleState(1);
            }

            // The empty override keeps the action view's current visibility and content instead of
            // hiding it.
            @Override
            public void applyToActionView(ProgressTrackerView actionView) {
            }
        };
    }

    /**
     * State 6 on the accent color; as in the dimmed style, the action view is left untouched.
     */
    public static BubbleStyle createWaiting() {
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                super.applyToMainBubble(container);
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                mainBubbleView.setMainBubbleState(6);
                ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.accentColor));
            }

            @Override
            public void applyToActionView(ProgressTrackerView actionView) {
            }
        };
    }

    /**
     * Same state 6 as the waiting style but on pink, and the action view is hidden through the
     * inherited hook.
     */
    public static BubbleStyle createSuccess() {
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                super.applyToMainBubble(container);
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                mainBubbleView.setMainBubbleState(6);
                ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.pinkColor));
            }
        };
    }

    /**
     * State 1 as in the dimmed style, but with a green background set.
     */
    public static BubbleStyle createHighlighted() {
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                super.applyToMainBubble(container);
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                mainBubbleView.setMainBubbleState(1);
                ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.greenColor));
            }

            // Only delegates to the base, so the action view is hidden exactly as if this override
            // were absent.
            @Override
            public void applyToActionView(ProgressTrackerView actionView) {
                super.applyToActionView(actionView);
            }
        };
    }

    /**
     * State 5 on green; every other subview gets the base hiding.
     */
    public static BubbleStyle createCompleted() {
        return new HiddenBubbleStyle() {
            @Override
            public void applyToMainBubble(MainBubbleLayout container) {
                super.applyToMainBubble(container);
                MainBubbleView mainBubbleView = container.getMainBubbleView();
                mainBubbleView.setVisibility(View.VISIBLE);
                mainBubbleView.setMainBubbleState(5);
                ViewUtils2.setViewBackground(mainBubbleView, buildBackground(BubbleColors.greenColor));
            }
        };
    }

}
