package abbi.io.abbisdk;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A ripple that grows from a point and fades out, shown where an automated step taps. play()
 * runs the ripple once; the view stays until its owner removes it.
 */
public class WaveView extends View {

    private static final long DURATION = 500L;
    private static final int RINGS = 2;

    private int centerX;
    private int centerY;
    private float progress = 0f;
    private final Paint paint;
    private final float maxRadius;

    public WaveView(Context context, int centerX, int centerY) {
        super(context);
        this.centerX = centerX;
        this.centerY = centerY;
        maxRadius = 40 * context.getResources().getDisplayMetrics().density;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor(BubbleColors.accentColor));
        setClickable(false);
        setTag("WALKME_VIEW");
    }

    public void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    public void play() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f + (RINGS - 1) * 0.3f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Each ring starts a little after the one before it, so the inner ring trails the outer one.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < RINGS; i++) {
            float ringProgress = progress - i * 0.3f;
            if (ringProgress <= 0f) {
                continue;
            }
            paint.setAlpha((int) (160 * (1f - Math.min(1f, ringProgress))));
            canvas.drawCircle(centerX, centerY, maxRadius * ringProgress, paint);
        }
    }
}
