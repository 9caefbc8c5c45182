/*
 * Draws a round selection marker for a racing forecast: a ring with a filled centre and, when
 * checked, an inner accent dot. setState is the only input and sets visibility, enabled state and
 * ring colours. onDraw reads the state again to decide on the dot. The view starts GONE, which
 * matches its initial NOT_VISIBLE state.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.UiTools;
import velnedex.corp.sportsbook.core.single_event.data.ForecastSelectionState;

public class HorseRacingForecastSelectionView extends View {

    private Paint mCirclePaint;
    private Paint mBackgroundCirclePaint;
    private Paint mStrokePaint;

    private int mBackgroundColor;
    private int mBackgroundDisabledColor;
    private int mStrokeColor;
    private int mStrokeColorDisabled;
    private int mStrokeWidth;

    /**
     * This must agree with the GONE set in init, because setState skips any call that repeats the
     * current state.
     */
    private ForecastSelectionState mState = ForecastSelectionState.NOT_VISIBLE;

    public HorseRacingForecastSelectionView(Context context) {
        super(context);
        init();
    }

    public HorseRacingForecastSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorseRacingForecastSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public HorseRacingForecastSelectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        mBackgroundColor = ContextCompat.getColor(getContext(), R.color.horse_racing_forecast_selection_background);
        mBackgroundDisabledColor = ContextCompat.getColor(getContext(), R.color.horse_racing_forecast_selection_background_disabled);
        mStrokeColor = ContextCompat.getColor(getContext(), R.color.horse_racing_forecast_selection_stroke);
        mStrokeColorDisabled = ContextCompat.getColor(getContext(), R.color.horse_racing_forecast_selection_stroke_disabled);
        mStrokeWidth = UiTools.getPixelForDp(getContext(), 1.0f);

        mBackgroundCirclePaint = new Paint();
        mBackgroundCirclePaint.setStyle(Paint.Style.FILL);
        mBackgroundCirclePaint.setAntiAlias(true);
        mBackgroundCirclePaint.setColor(mBackgroundColor);

        mStrokePaint = new Paint();
        // Despite its name this paint fills. The ring comes from drawing a smaller background
        // circle over it.
        mStrokePaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setColor(mStrokeColor);

        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.sb_colour_accent));

        setVisibility(View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius is half the smaller side, so the circle fits the view. For a 40x30 view, r is
        // 15, the background circle is 15 minus the stroke width, and a checked dot is 10.5.
        int r = (getWidth() <= getHeight()) ? getWidth() : getHeight();
        r = r/2;

        canvas.drawCircle(getWidth()/2, getHeight()/2, r, mStrokePaint);
        canvas.drawCircle(getWidth()/2, getHeight()/2, r - mStrokeWidth, mBackgroundCirclePaint);

        if (mState == ForecastSelectionState.CHECKED) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (r * 0.7d), mCirclePaint);
        }
    }

    /**
     * The state must not be null, because a switch on a null enum throws. CHECKED and UNCHECKED
     * set identical colours and differ only in the dot that onDraw adds. NOT_VISIBLE leaves the
     * colours as they were.
     */
    public void setState(final ForecastSelectionState state) {

        if (mState == state) {
            return;
        }
        mState = state;
        switch (mState) {
            case NOT_VISIBLE:
                setVisibility(View.GONE);
                break;
            case CHECKED:
                setVisibility(View.VISIBLE);
                mBackgroundCirclePaint.setColor(mBackgroundColor);
                mStrokePaint.setColor(mStrokeColor);
                setEnabled(true);
                break;
            case UNCHECKED:
                setVisibility(View.VISIBLE);
                mBackgroundCirclePaint.setColor(mBackgroundColor);
                mStrokePaint.setColor(mStrokeColor);
                setEnabled(true);
                break;
            case DISABLED:
                setVisibility(View.VISIBLE);
                mBackgroundCirclePaint.setColor(mBackgroundDisabledColor);
                mStrokePaint.setColor(mStrokeColorDisabled);
                // A disabled view doesn't fire its click listeners.
                setEnabled(false);
                break;
        }
        // Every real state change redraws, because the dot and colours are read only in onDraw.
        invalidate();
    }
}
