package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the views of a promotion: one view per step component ("title", "text", "button",
 * "image", "input", "radio", "rating", "group"), the card holding every component group of the step in order, and
 * the overlay's close button.
 */
public class ComponentViewFactory {

    private static final int TITLE_SIZE = 18;
    private static final int TEXT_SIZE = 15;

    /**
     * The step whose content a promotion shows: a walkthrough's current step, or the promotion
     * itself.
     */
    private static ProgressStep contentStep(WMPromotionObject promotion) {
        if (promotion instanceof PromotionConfig) {
            return ((PromotionConfig) promotion).getCurrentStep();
        }
        return promotion instanceof ProgressStep ? (ProgressStep) promotion : null;
    }

    /**
     * A vertical card with every component of every group of the promotion's step. Buttons and
     * links report to the handler.
     */
    static View createContentView(Context context, WMPromotionObject promotion, CtaEvent.ClickHandler handler) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        // A launcher is only its buttons, with no card around them, so that it covers little.
        boolean launcher = promotion != null && promotion.isLauncher();
        int padding = launcher ? 0 : ViewUtils2.dpToPx(context, 16);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(ViewUtils2.dpToPx(context, 8));
        card.setBackground(launcher ? null : background);
        // A popup's card takes its taps; a tooltip's (a walkthrough step's) lets them through.
        card.setClickable(!launcher && !(promotion != null && promotion.isWalkthrough()));
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        card.setLayoutParams(cardParams);

        ProgressStep step = contentStep(promotion);
        if (step != null) {
            for (ComponentGroup group : step.getComponentGroups()) {
                for (StepComponent component : group.getComponents()) {
                    View view = createComponentView(context, promotion, component, null, false, handler);
                    if (view instanceof TextView && launcher) {
                        view.setMinimumHeight(0);
                        ((TextView) view).setMinHeight(0);
                        view.setPadding(0, ViewUtils2.dpToPx(context, 4), 0, ViewUtils2.dpToPx(context, 4));
                    }
                    if (view != null) {
                        addWithSpacing(card, view);
                    }
                }
            }
        }
        return card;
    }

    /**
     * The overlay's close button, at the top end of the promotion layout. A tap reports
     * "abbi://cancel" with button id -1, as the back key does.
     */
    public static View createWidgetView(final WMPromotionObject promotion, final CtaEvent.ClickHandler handler) {
        Context context = ActivityTracker2.getInstance().getCurrentActivity();
        ImageView close = new ImageView(context);
        int size = ViewUtils2.dpToPx(context, 32);
        int padding = ViewUtils2.dpToPx(context, 6);
        close.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        close.setLayoutParams(params);
        close.setContentDescription("close");
        ImageCache.getInstance().loadImage(ImagePaths.xCloseIcon, close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.onEvent(-1, "abbi://cancel", promotion != null ? promotion.getPromotionId() : 0);
                }
            }
        });
        return close;
    }

    /**
     * One component as a view, or null for an unknown type. params, when given, become the view's
     * layout params; inTooltip is handed down to the components of a group.
     */
    public static View createComponentView(Context context, WMPromotionObject promotion, StepComponent component,
                                           RelativeLayout.LayoutParams params, boolean inTooltip, CtaEvent.ClickHandler handler) {
        if (component == null) {
            return null;
        }
        View view;
        JSONObject json = component.getJson();
        switch (component.getType()) {
            case "title":
            case "text":
                view = createTextView(context, promotion, component, handler);
                break;
            case "button":
                view = createButton(context, component, handler);
                break;
            case "image":
                ImageView image = new ImageView(context);
                image.setAdjustViewBounds(true);
                String url = json.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    ImageCache.getInstance().loadImage(url, image);
                }
                view = image;
                break;
            case "input":
                EditText input = new EditText(context);
                input.setHint(json.optString("placeholder"));
                input.setText(json.optString("value"));
                view = input;
                break;
            case "radio":
                RadioField radio = new RadioField(context);
                if (component instanceof SelectableComponent) {
                    JSONArray options = ((SelectableComponent) component).getOptions();
                    for (int i = 0; i < options.length(); i++) {
                        RadioButton option = new RadioButton(context);
                        option.setText(options.optString(i));
                        radio.addView(option);
                    }
                }
                radio.setCtaId(component.getId());
                radio.setMandatory(json.optBoolean("mandatory"));
                bindField(radio, component, handler);
                view = radio;
                break;
            case "rating":
                RatingField rating = new RatingField(context);
                // The inputs share the card's inner width (the screen less the panel's margins and
                // the card's padding) and get at most 56dp of height.
                int width = ViewUtils2.getScreenSize().x - ViewUtils2.dpToPx(context, 64);
                rating.createRatingView(json.optString("rating_type", "stars"), json.optInt("min", 1), json.optInt("max", 5),
                        width, ViewUtils2.dpToPx(context, 56), WidgetConfigParser.parse(component.getStyleJson() != null ? component.getStyleJson() : new JSONObject()));
                rating.setCtaId(component.getId());
                rating.setMandatory(json.optBoolean("mandatory"));
                bindField(rating, component, handler);
                view = rating;
                break;
            case "group":
                LinearLayout row = new LinearLayout(context);
                row.setOrientation("horizontal".equals(json.optString("orientation")) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                row.setGravity(Gravity.CENTER);
                for (StepComponent child : ((GroupComponent) component).getComponents()) {
                    View childView = createComponentView(context, promotion, child, null, inTooltip, handler);
                    if (childView != null) {
                        addWithSpacing(row, childView);
                    }
                }
                view = row;
                break;
            default:
                return null;
        }
        if (params != null) {
            view.setLayoutParams(params);
        }
        return view;
    }

    /**
     * Rich text ("content" with "ops") goes through SpannableTextBuilder, so its links reach the
     * handler; plain text is shown as is. A "title" is bold and larger.
     */
    private static TextView createTextView(Context context, WMPromotionObject promotion, StepComponent component, CtaEvent.ClickHandler handler) {
        TextView textView = new TextView(context);
        JSONObject content = component.getJson().optJSONObject("content");
        if (content != null) {
            long messageId = promotion != null ? promotion.getPromotionId() : 0;
            textView.setText(SpannableTextBuilder.buildSpannable(content, messageId, handler));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            textView.setText(component.getText());
        }
        boolean title = "title".equals(component.getType());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, title ? TITLE_SIZE : TEXT_SIZE);
        if (title) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        }
        textView.setTextColor(Color.parseColor(BubbleColors.textColor));
        return textView;
    }

    /**
     * A tap reports the button's id and its "action" url as a CTA.
     */
    private static Button createButton(Context context, final StepComponent component, final CtaEvent.ClickHandler handler) {
        SubmitButton button = new SubmitButton(context);
        // A survey enables its submit button only while every answer is valid.
        if (handler instanceof FormListener && component.getJson().optString("action").startsWith("abbi://submit")) {
            ((FormListener) handler).registerEditor(button);
        }
        button.setText(component.getText());
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor(BubbleColors.accentColor));
        background.setCornerRadius(ViewUtils2.dpToPx(context, 4));
        button.setBackground(background);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.onCtaClicked(new CtaEvent(component.getId(), component.getJson().optString("action")));
                }
            }
        });
        return button;
    }

    /**
     * A button a survey can enable and disable.
     */
    static class SubmitButton extends Button implements Enableable {

        SubmitButton(Context context) {
            super(context);
        }

        @Override
        public void setIsEnabled(boolean flag) {
            setEnabled(flag);
            setAlpha(flag ? 1f : 0.5f);
        }
    }

    /**
     * A survey hears about its answer fields, and a component that keeps a value follows its
     * field.
     */
    private static void bindField(FormField field, StepComponent component, CtaEvent.ClickHandler handler) {
        if (component instanceof WidgetCallback) {
            field.setWidget((WidgetCallback) component);
        }
        if (handler instanceof FormListener) {
            ((FormListener) handler).onAnswerRegistered(field);
        }
    }

    private static void addWithSpacing(LinearLayout parent, View child) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                parent.getOrientation() == LinearLayout.VERTICAL ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (parent.getChildCount() > 0) {
            int gap = ViewUtils2.dpToPx(parent.getContext(), 8);
            if (parent.getOrientation() == LinearLayout.VERTICAL) {
                lp.topMargin = gap;
            } else {
                lp.leftMargin = gap;
            }
        }
        parent.addView(child, lp);
    }
}
