/*
 * Horizontal header bar that paints its own rounded background and a shadow strip behind its
 * children. init lays out the children as left icons, then the title at getTitleIndex, then right
 * icons, each supplied by a subclass hook. The corner radius and the shadow's top padding change
 * together through setHeaderRadiusFactor. dispatchDraw reads both on each frame to paint the
 * shadow, then the background, then the children.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.client.ui.view.scoreboards.HeaderTitleView;

import java.util.ArrayList;
import java.util.Collection;

public abstract class HeaderRoundCorner extends Header {
    private float mRadius;
    private float mRadiusDefault;
    private Drawable mShadow;
    private int mShadowPaddingTop;
    private int mShadowHeight;
    private int mBackgroundPaddingTop;
    private int mBackgroundPaddingX2;
    private int mBackgroundPaddingTopDefault;
    private HeaderDrawable mBackground;
    private Collection<View> mHeaderRightIcons;

    public HeaderRoundCorner(Context context) {
        super(context);
    }

    public HeaderRoundCorner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderRoundCorner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HeaderRoundCorner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        setOrientation(HORIZONTAL);

        mRadiusDefault = mRadius = getResources().getDimension(R.dimen.radius_1st_layer);

        mShadow = ContextCompat.getDrawable(context, R.drawable.header_shadow);
        mShadowHeight = UiTools.getPixelForDp(context, 56);
        mShadowPaddingTop = -UiTools.getPixelForDp(context, 0.5f);
        mBackgroundPaddingTopDefault = getResources().getDimensionPixelSize(R.dimen.header_shadow_width);
        // The padding starts at 0 and updateShadow acts only on a change, so this call applies the
        // default shadow padding.
        hideShadow(false);

        addIcons(onCreateLeftIcons());

        createTitleView(context);
        // Left icons are already added, so getTitleIndex counts positions among them.
        addView(getTitleView(), getTitleIndex());

        mHeaderRightIcons = onCreateRightIcons();
        addIcons(mHeaderRightIcons);
    }

    private void addIcons(Collection<View> icons)
    {
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_header_icon);

        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);

        for (View icon : icons) {
            icon.setBackgroundResource(outValue.resourceId);

            // Icons that bring their own params keep them and get no padding; those params must be
            // LinearLayout params or the cast fails. Icons without params get horizontal padding
            // and the bar's full height.
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) icon.getLayoutParams();
            if (lp == null) {
                icon.setPadding(padding, 0, padding, 0);
                icon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            addView(icon);
        }
    }

    public final Collection<View> getHeaderRightIcons() {
        return mHeaderRightIcons;
    }

    /**
     * Changes only the base used by later setHeaderRadiusFactor calls; the current radius stays
     * until then.
     */
    public void setDefaultHeaderRadius(float radius){
        mRadiusDefault = radius;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // The shadow is drawn only while the top padding is nonzero, and it is widened by twice
        // that padding on each side. With padding 4px and width 300px, its bounds run from -8 to
        // 308 horizontally and from about half a dp above the top down to 56dp.
        if(mBackgroundPaddingX2 != 0) {
            mShadow.setBounds(-mBackgroundPaddingX2, mShadowPaddingTop, getMeasuredWidth() + mBackgroundPaddingX2, mShadowHeight);
            mShadow.draw(canvas);
        }

        if(mBackground != null) {
            // The background starts below the shadow padding and reaches the radius past the
            // measured height, so its rounded bottom corners lie below the view's bottom edge.
            mBackground.setBounds(0, mBackgroundPaddingTop, getMeasuredWidth(), (int) (getMeasuredHeight() + mRadius));
            mBackground.draw(canvas);
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.dialog_header_height);
    }

    @Override
    public final int getShadowHeight() {
        return mBackgroundPaddingTop;
    }

    @Override
    public float getHeaderRadius() {
        return mRadius;
    }

    @Override
    public void setHeaderRadius(float radius) {
        // The drawable and the field are checked separately, and only a change to the field causes
        // a redraw.
        if(mBackground != null && mBackground.getRadius() != radius) {
            mBackground.setRadius(radius);
        }
        if(mRadius != radius) {
            mRadius = radius;
            invalidate();
        }
    }

    /**
     * Both values scale from their defaults, not from current values, so repeated calls don't
     * compound. For example, factor 0.5 with a default padding of 9px gives padding 4 after
     * truncation, and the radius becomes half the default.
     */
    @Override
    public void setHeaderRadiusFactor(float factor) {
        setHeaderRadius(mRadiusDefault * factor);
        updateShadow((int) (mBackgroundPaddingTopDefault * factor));
        super.setHeaderRadiusFactor(factor);
    }

    @Override
    public void hideShadow(boolean hide) {
        if(hide)
            updateShadow(0);
        else
            updateShadow(mBackgroundPaddingTopDefault);
        super.hideShadow(hide);
    }

    private void updateShadow(int paddingTop) {
        // setPadding also sets left, right and bottom padding to 0, and it pushes the children
        // below the shadow strip.
        if(paddingTop != mBackgroundPaddingTop){
            mBackgroundPaddingTop = paddingTop;
            setPadding(0, paddingTop, 0, 0);
            mBackgroundPaddingX2 = paddingTop * 2;
            invalidate();
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A zero id is ignored. Otherwise the platform setBackground(Drawable) overload runs, not
        // the HeaderDrawable one, so getBackground still returns the HeaderDrawable.
        if(resid == 0)
            return;

        setBackground(ContextCompat.getDrawable(getContext(), resid));
    }

    public void setBackground(HeaderDrawable background) {
        mBackground = background;
        invalidate();
    }

    @Override
    public Drawable getBackground() {
        return mBackground;
    }

    protected Collection<View> onCreateLeftIcons() {
        return new ArrayList<>();
    }

    protected Collection<View> onCreateRightIcons() {
        return onCreateRightIcons(0);
    }

    /**
     * Theme 0 falls back to the standard header icon style.
     */
    final Collection<View> onCreateRightIcons(int theme){
        if(theme == 0)
            theme = R.style.FragmentHeaderIcon;

        Collection<View> result = new ArrayList<>();
        TextView close = new FontIconView(new ContextThemeWrapper(getContext(), theme));
        close.setId(R.id.button_close);
        close.setText(R.string.gs_icon_close);
        result.add(close);
        return result;
    }

    /**
     * The default of 0 puts the title ahead of any left icons.
     */
    protected int getTitleIndex() { return 0; }

    protected abstract void createTitleView(Context context);

    abstract HeaderTitleView getTitleView();
}
