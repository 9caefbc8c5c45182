/*
 * Draws a row of page dots for a ViewPager over a solid background, centred in the canvas. The
 * constructor registers an inner page listener on the pager. The listener stores the latest scroll
 * position and offset and calls invalidateSelf, and draw reads that state to fade the filled dot
 * over the current page. The dot count comes from getCount, which draw and both layout helpers
 * query again on each use. The public setters only change a paint colour or a flag and then
 * request a redraw.
 */
package velnedex.corp.sportsbook.client.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import velnedex.corp.sportsbook.client.R;

public class ViewPagerIndicatorDrawable extends Drawable {

    private final ViewPager mViewPager;
    private PageListener mListener;
    private int mIndicatorRadius;
    private int mIndicatorMargin;
    private Paint mPaintWithStroke;
    /**
     * Paint for the one dot over the current page; draw rewrites its alpha on every pass.
     */
    private Paint mFilledPaint;
    private Paint mBackgroundPaint;
    /**
     * False by default, so a pager with exactly one page shows no dot unless this is turned on.
     */
    private boolean showIndicatorForSinglePage;
    private boolean showIndicators;

    public ViewPagerIndicatorDrawable(ViewPager pager) {
        mViewPager = pager;
        mListener = new PageListener();
        mViewPager.addOnPageChangeListener(mListener);
        mIndicatorRadius = mViewPager.getResources().getDimensionPixelSize(R.dimen.page_indicator_radius);
        mIndicatorMargin = mViewPager.getResources().getDimensionPixelSize(R.dimen.page_indicator_margin);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(ContextCompat.getColor(pager.getContext(), R.color.sb_colour_primary));
        mPaintWithStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintWithStroke.setColor(ContextCompat.getColor(mViewPager.getContext(), R.color.sb_colour3));
        mFilledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFilledPaint.setColor(ContextCompat.getColor(mViewPager.getContext(), R.color.sb_colour8));
        showIndicators = true;
    }

    public void setIndicatorColor(@ColorInt int indicatorColor) {
        mPaintWithStroke.setColor(indicatorColor);
        mFilledPaint.setColor(indicatorColor);
        invalidateSelf();
    }

    public void setBackgroundColor(@ColorInt int bgColor) {
        mBackgroundPaint.setColor(bgColor);
        invalidateSelf();
    }

    public void showIndicatorForSinglePage(boolean showIndicatorForSinglePage) {
        this.showIndicatorForSinglePage = showIndicatorForSinglePage;
        invalidateSelf();
    }

    public void showIndicators(boolean scrollEnabled) {
        this.showIndicators = scrollEnabled;
        invalidateSelf();
    }

    /**
     * A StatisticsViewPager supplies its own item count. Otherwise the adapter count is used, one
     * less when the pager's vertical scale is exactly 0.5, and 0 when there is no adapter.
     */
    private int getCount() {
        int count;
        if (mViewPager instanceof StatisticsViewPager) {
            count = ((StatisticsViewPager)mViewPager).getDataItemsCount();
        } else {
            final PagerAdapter adapter = mViewPager.getAdapter();
            if (adapter != null) {
                final float scaleY = mViewPager.getScaleY();
                count = adapter.getCount();
                if (scaleY == 0.5F) {
                    count--;
                }
            } else {
                count = 0;
            }
        }
        return count;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBackgroundPaint);
        if (showIndicators) {
            int count = getCount();
            if (count != 0) {
                if (showIndicatorForSinglePage || count != 1) {
                    // The modulo keeps the active index inside the dot range; for example, item 7
                    // with 5 dots selects dot 2. Count is non-zero here.
                    int activeIndicator = mViewPager.getCurrentItem() % getCount();
                    int yPosition = canvas.getHeight() / 2;
                    for (int i = 0; i < count; i++) {
                        // The x value is the dot centre within the row plus half the spare width,
                        // which centres the whole row in the canvas.
                        drawOval(canvas, getXPositionForIndicator(i) + (canvas.getWidth() - getIndicatorsWidth()) / 2, yPosition, mPaintWithStroke);
                    }

                    // An offset of 0 means no scroll is in progress, or a page was just selected,
                    // so the current dot is drawn fully opaque.
                    if (mListener.offset == 0) {
                        mFilledPaint.setAlpha(255);
                        drawOval(canvas, getXPositionForIndicator(activeIndicator) + (canvas.getWidth() - getIndicatorsWidth()) / 2, yPosition, mFilledPaint);
                    } else {
                        // ViewPager reports the left page of the visible pair. If that page is the
                        // current one, the dot fades as the offset grows: position 2 with offset
                        // 0.3 gives alpha 0.7, which is 178. Swiping back from page 2 reports
                        // position 1, so alpha is the offset itself: 0.8 gives 204.
                        boolean enlarg = mListener.currentPosition % count != activeIndicator;
                        float alpha;
                        if (enlarg) {
                            alpha = mListener.offset;
                        } else {
                            alpha = 1 - mListener.offset;
                        }
                        mFilledPaint.setAlpha((int) (alpha * 255));
                        drawOval(canvas, getXPositionForIndicator(activeIndicator) + (canvas.getWidth() - getIndicatorsWidth()) / 2, yPosition, mFilledPaint);
                    }
                }
            }
        }
    }

    private void drawOval(Canvas canvas, int xPos, int yPos, Paint paint) {
        canvas.drawOval(xPos - mIndicatorRadius, yPos - mIndicatorRadius, xPos + mIndicatorRadius, yPos + mIndicatorRadius, paint);
    }

    /**
     * Returns a dot's centre x, measured from the row's left edge, and clamps indices past the end
     * to the last dot. With radius 4 and margin 6, index 2 gives 4 + 2*14 = 32.
     */
    private int getXPositionForIndicator(int index) {
        if (index >= getCount()) {
            index = getCount() - 1;
        }
        return mIndicatorRadius + index * (mIndicatorRadius * 2 + mIndicatorMargin);
    }

    /**
     * Three dots with radius 4 and margin 6 give 3*8 + 2*6 = 36, and draw shifts the row by (width
     * - 36) / 2.
     */
    private int getIndicatorsWidth() {
        int count = getCount();
        if (count <= 0) return 0;

        return count * mIndicatorRadius * 2 + (count - 1) * mIndicatorMargin;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        int currentPosition;
        float offset;

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // Only a changed offset updates the state and redraws, so repeated callbacks with the
            // same value cause no redraw.
            if (offset != this.offset) {
                this.offset = offset;
                this.currentPosition = position;
                invalidateSelf();
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Resets the offset so the next draw shows a solid fill, and requests that draw.
            currentPosition = position;
            offset = 0;
            invalidateSelf();

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
