package abbi.io.abbisdk;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

/**
 * The power-mode main bubble: a round button whose icon tells the mode. The styles in
 * BubbleStyles set its state and its background colour.
 */
public class MainBubbleView extends RelativeLayout {

    private final ImageView icon;
    private int state = -1;

    public MainBubbleView(Context context, int diameter) {
        super(context);
        int size = ViewUtils2.dpToPx(context, diameter);
        setLayoutParams(new LayoutParams(size, size));
        ViewCompat.setElevation(this, 12.0f);
        setClickable(true);

        icon = new ImageView(context);
        int padding = ViewUtils2.dpToPx(context, diameter / 4);
        icon.setPadding(padding, padding, padding, padding);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT);
        icon.setLayoutParams(lp);
        addView(icon);
    }

    /**
     * 0 focused, 1 element capture, 2 and 6 stop capture, 3 precise capture, 4 and 7 preview, 5
     * done, 8 edit. Setting the current state again loads nothing.
     */
    public void setMainBubbleState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        String path;
        switch (state) {
            case 1:
                path = ImagePaths.captureElementIcon;
                break;
            case 2:
            case 6:
                path = ImagePaths.stopCaptureIcon;
                break;
            case 3:
                path = ImagePaths.preciseIconActive;
                break;
            case 4:
            case 7:
                path = ImagePaths.previewIcon;
                break;
            case 5:
                path = ImagePaths.checkmark;
                break;
            case 8:
                path = ImagePaths.editIcon;
                break;
            default:
                path = ImagePaths.walkmeLogo;
                break;
        }
        icon.setImageDrawable(null);
        ImageCache.getInstance().loadImage(path, icon);
    }

    /**
     * A disabled bubble is drawn half transparent.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
