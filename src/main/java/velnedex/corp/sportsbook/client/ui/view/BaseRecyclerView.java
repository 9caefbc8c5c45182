/*
 * RecyclerView with vertical fading edges whose length and colour come from resources. The top
 * edge is on by default and can be switched with allowTopFadingEdge. The bottom edge is on only
 * when the allowBottomFadingEdge XML attribute is true, default false. Both shorter constructors
 * delegate to the three-argument one and then run init() again, so the colour and top flag are
 * reset to their defaults.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import velnedex.corp.sportsbook.client.R;

/**
 * The RecyclerView with fadingEdged scroll. Use allowBottomFadingEdge attribute to set if edge should be drawn on bottom
 */
public class BaseRecyclerView extends RecyclerView {

    /**
     * Returned by getSolidColor, which View uses as the colour of the fading-edge gradient.
     */
    private int mSolidColor;

    private boolean allowBottomFadingEdge;
    private boolean allowTopFadingEdge;

    public BaseRecyclerView(Context context) {
        this(context, null);
        init();
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Read from the ViewWithBottomFading styleable; the array is recycled in finally even if
        // reading fails.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ViewWithBottomFading, 0, 0);

        try {
            allowBottomFadingEdge = typedArray.getBoolean(R.styleable.ViewWithBottomFading_allowBottomFadingEdge, false);
        } finally {

            typedArray.recycle();
        }

        init();
    }


    private void init() {
        mSolidColor = ContextCompat.getColor(getContext(), R.color.fading_edge_color);
        setFadingEdgeLength(getResources().getDimensionPixelSize(R.dimen.fading_edge_length));
        // Fading must be enabled on the view for the strength overrides below to be drawn.
        setVerticalFadingEdgeEnabled(true);
        allowTopFadingEdge = true;
    }


    @Override
    protected float getBottomFadingEdgeStrength() {
        // Returning 0 hides the bottom edge whatever the scroll position.
        if(allowBottomFadingEdge) {
            return super.getBottomFadingEdgeStrength();
        } else {
            return 0;
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        if(allowTopFadingEdge) {
            return super.getTopFadingEdgeStrength();
        } else {
            return 0;
        }
    }

    /**
     * Does not invalidate; the change shows on the next redraw.
     */
    public void allowTopFadingEdge(boolean allowTopFadingEdge) {
        this.allowTopFadingEdge = allowTopFadingEdge;
    }

    /**
     * Replaces the fade colour that init() set from resources.
     */
    public void setSolidColor(int mSolidColor) {
        this.mSolidColor = mSolidColor;
    }

    @Override
    public int getSolidColor() {
        return mSolidColor;
    }

}
