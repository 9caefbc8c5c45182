package abbi.io.abbisdk;

import abbi.io.abbisdk.model.WMPromotionObject;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Builds the layout a promotion is shown in: a panel holding the step's content card, as wide as
 * the config's "width" dimension (the screen less margins by default) and placed at the top, the
 * bottom or the middle of its parent as the config's position says.
 */
public class WidgetLayoutFactory {

    public static PromotionView create(Activity activity, WMPromotionObject promotion, WidgetConfig config, CtaEvent.ClickHandler handler) {
        StepLayout layout = new StepLayout(activity, promotion);
        Point screen = ViewUtils2.getScreenSize();
        int margin = ViewUtils2.dpToPx(activity, 16);

        int width = screen.x - 2 * margin;
        String dimensions = config != null ? config.getDimensions() : null;
        if (!TextUtils.isEmpty(dimensions)) {
            int parsed = DimensionUtils.parseDimension("width", dimensions, screen.x);
            if (parsed > 0) {
                width = Math.min(parsed, screen.x);
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        String position = config != null ? config.getPosition() : null;
        if ("top".equalsIgnoreCase(position)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if ("bottom".equalsIgnoreCase(position)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            params.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        layout.setLayoutParams(params);

        View content = ComponentViewFactory.createContentView(activity, promotion, handler);
        layout.addView(content);
        layout.setWasCreatedSuccessfully(content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0);
        return layout;
    }

    /**
     * The panel of one promotion or walkthrough step; it can be dismissed.
     */
    static class StepLayout extends PromotionView {

        StepLayout(Context context, WMPromotionObject promotion) {
            super(context, promotion, true);
        }
    }
}
