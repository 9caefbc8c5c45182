package abbi.io.abbisdk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * The capture marker shown beside the bubble while capturing: it can be dragged over the app to
 * point at an element, and reset() puts it back where it started.
 */
public class TertiaryView extends ImageView implements View.OnTouchListener {

    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;

    public TertiaryView(Context context, int diameter) {
        super(context);
        int size = ViewUtils2.dpToPx(context, diameter);
        setLayoutParams(new android.view.ViewGroup.LayoutParams(size, size));
        setTag("WALKME_VIEW");
        setOnTouchListener(this);
        ImageCache.getInstance().loadImage(ImagePaths.captureRegionMarker, this);
    }

    /**
     * Puts the marker back at its laid-out place.
     */
    public void reset() {
        setTranslationX(0);
        setTranslationY(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationX(startX + event.getRawX() - downRawX);
                setTranslationY(startY + event.getRawY() - downRawY);
                return true;
            case MotionEvent.ACTION_UP:
                return performClick();
            default:
                return false;
        }
    }
}
