/*
 * Trash-bin icon made of two child ImageViews, the lid and the body, looked up by id after XML
 * inflation. Each child shows a bin drawable created in the normal colour. The accessors hand out
 * the views, drawables and both colours so other code can animate them. onMeasure sets pivots so
 * the lid transforms around its bottom-right corner and the body around its top-right corner.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.drawable.RemoveIconBinBodyDrawable;
import velnedex.corp.sportsbook.client.ui.drawable.RemoveIconBinLidDrawable;

public class AnimatedRemoveIcon extends LinearLayout {

    private RemoveIconBinLidDrawable mRemoveIconLidDrawable;
    private RemoveIconBinBodyDrawable mRemoveIconBodyDrawable;

    /**
     * Accessors for the parts and colours an animation works on; they return the same instances
     * that init() and onFinishInflate() assign.
     */
    @SuppressWarnings("WeakerAccess")
    public ImageView iconLid() {
        return mRemoveIconLid;
    }

    @SuppressWarnings("WeakerAccess")
    public ImageView iconBody() {
        return mRemoveIconBody;
    }

    @SuppressWarnings("WeakerAccess")
    public RemoveIconBinLidDrawable iconLidDrawable() {
        return mRemoveIconLidDrawable;
    }

    @SuppressWarnings("WeakerAccess")
    public RemoveIconBinBodyDrawable iconBodyDrawable() {
        return mRemoveIconBodyDrawable;
    }

    @SuppressWarnings("WeakerAccess")
    public int normalColor() {
        return mRemoveIconNormalColor;
    }

    @SuppressWarnings("WeakerAccess")
    public int animationColor() {
        return mRemoveIconAnimationColor;
    }

    /**
     * Normal colour comes from a colour resource or the iconColor attribute; animation colour only
     * from its resource.
     */
    private int mRemoveIconNormalColor;
    private int mRemoveIconAnimationColor;

    private ImageView mRemoveIconLid;
    private ImageView mRemoveIconBody;

    public AnimatedRemoveIcon(Context context) {
        super(context);
        init(null);
    }

    public AnimatedRemoveIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AnimatedRemoveIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The resource default is kept unless the XML sets iconColor.
        mRemoveIconNormalColor = ContextCompat.getColor(getContext(), R.color.recycler_betslip_remove_icon_normal_color);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AnimatedRemoveIcon);
            mRemoveIconNormalColor = a.getColor(R.styleable.AnimatedRemoveIcon_iconColor, mRemoveIconNormalColor);
            // The TypedArray is recycled right after the one colour is read.
            a.recycle();

        }
        mRemoveIconAnimationColor = ContextCompat.getColor(getContext(), R.color.recycler_betslip_remove_icon_animation_color);

        // Both drawables start in the normal colour.
        mRemoveIconLidDrawable = new RemoveIconBinLidDrawable(mRemoveIconNormalColor);
        mRemoveIconBodyDrawable = new RemoveIconBinBodyDrawable(mRemoveIconNormalColor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain children with ids binLid and binBody; onMeasure uses
        // them.
        mRemoveIconLid = findViewById(R.id.binLid);
        mRemoveIconBody = findViewById(R.id.binBody);

        mRemoveIconLid.setImageDrawable(mRemoveIconLidDrawable);
        mRemoveIconBody.setImageDrawable(mRemoveIconBodyDrawable);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Pivots are set only once this view has a non-zero measured size.
        if (getMeasuredHeight() > 0 && getMeasuredWidth() > 0) {
            // Lid pivot is its bottom-right corner, body pivot its top-right corner, so the two
            // halves meet where they hinge.
            mRemoveIconLid.setPivotX(mRemoveIconLid.getMeasuredWidth());
            mRemoveIconLid.setPivotY(mRemoveIconLid.getMeasuredHeight());
            mRemoveIconBody.setPivotX(mRemoveIconBody.getMeasuredWidth());
            mRemoveIconBody.setPivotY(0);
        }
    }
}
