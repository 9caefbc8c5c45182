/*
 * Draws a round colored badge with an icon centered on it. The constructor converts the diameter
 * and side margins from dp to pixels, sizes an oval GradientDrawable to that diameter and adds a
 * centered, raised ImageView of the same size. setState then picks the oval's color, the icon's
 * padding and the icon path from a numeric state, sets the oval as the image's background and asks
 * ImageCache to load the icon into the image.
 */
package abbi.io.abbisdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

public class BubbleView extends RelativeLayout {
    private GradientDrawable bubbleBackground;
    private ImageView bubbleImage;
    /**
     * Holds the last value given to setState; only 2, 3 and 4 produce a color and an icon.
     */
    private int state;

    public BubbleView(Context context, int diameter, int margin) {
        super(context);

        // Side margins are in dp and converted to pixels; they are stored as LinearLayout params,
        // so they only take effect under a parent that reads that type.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ViewUtils2.dpToPx(context, margin);
        lp.rightMargin = ViewUtils2.dpToPx(context, margin);
        setLayoutParams(lp);

        int size = ViewUtils2.dpToPx(context, diameter);

        bubbleBackground = new GradientDrawable();
        bubbleBackground.setShape(GradientDrawable.OVAL);
        // The oval's intrinsic size matches the image's pixel size, so it fills the image view
        // behind the icon.
        bubbleBackground.setSize(size, size);

        bubbleImage = new ImageView(context);
        RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(size, size);
        bp.addRule(CENTER_IN_PARENT);
        bubbleImage.setLayoutParams(bp);
        // Raises the image above its siblings so the badge casts a shadow.
        ViewCompat.setElevation(bubbleImage, 12.0f);
        addView(bubbleImage);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;

        String imagePath = null;
        int paddingInPixels;
        // Any state other than 2, 3 or 4 matches no case: the oval keeps its previous color,
        // imagePath stays null and the failure is logged below, but the background is still
        // reapplied.
        switch (state) {
            case 3:
                paddingInPixels = ViewUtils2.dpToPx(getContext(), 7);
                // The info icon is inset 5dp on the left and 7dp on the other three sides.
                bubbleImage.setPadding(ViewUtils2.dpToPx(getContext(), 5), paddingInPixels, paddingInPixels, paddingInPixels);
                bubbleBackground.setColor(Color.parseColor(BubbleColors.greenColor));
                imagePath = ImagePaths.infoIcon;
                break;
            case 4:
                paddingInPixels = ViewUtils2.dpToPx(getContext(), 7);
                bubbleImage.setPadding(ViewUtils2.dpToPx(getContext(), 5), paddingInPixels, paddingInPixels, paddingInPixels);
                bubbleBackground.setColor(Color.parseColor(BubbleColors.pinkColor));
                imagePath = ImagePaths.infoIcon;
                break;
            case 2:
                bubbleBackground.setColor(Color.parseColor(BubbleColors.alertColor));
                imagePath = ImagePaths.cancelWhiteIcon;
                break;
        }

        // The oval goes on the image view, not on this layout, so it is drawn exactly behind the
        // icon.
        ViewUtils2.setViewBackground(bubbleImage, bubbleBackground);

        if (imagePath != null) {
            ImageCache.getInstance().loadImage(imagePath, bubbleImage);
        } else {
            Logger2.log("Failed to load secondary bubble image");
        }
    }
}
