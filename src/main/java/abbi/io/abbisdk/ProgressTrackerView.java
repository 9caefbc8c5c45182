/*
 * Draws a horizontal step tracker: a colored track, one cell per step, separators, the total
 * count, a close area at the right end and a marker with the current step's number floating over
 * the current cell. setProgress loads the count, index, step list and style mode, then
 * updateLayout computes the cell width, the overflow flag and the cell rectangles, and either
 * places the marker directly or animates it to the new step. When there are too many steps to fit,
 * the current cell widens and the animation shifts every cell left so the strip scrolls. onDraw
 * paints the layers in a fixed order so each covers the one before.
 */
package abbi.io.abbisdk;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ProgressTrackerView extends View {
    /**
     * Converted from dp once, when the class is first loaded, using the context returned by
     * ABBI.getApp().
     */
    private static final int CELL_SPACING = ViewUtils2.dpToPx(ABBI.getApp(), 12);
    private static final int CURRENT_STEP_WIDTH = ViewUtils2.dpToPx(ABBI.getApp(), 34);
    private static final int TRACK_HEIGHT = ViewUtils2.dpToPx(ABBI.getApp(), 20);
    private static final int SEPARATOR_HEIGHT = ViewUtils2.dpToPx(ABBI.getApp(), 10);
    private static final int ARROW_HEIGHT = ViewUtils2.dpToPx(ABBI.getApp(), 7);
    private static final int DOCKED_ARROW_HEIGHT = ViewUtils2.dpToPx(ABBI.getApp(), 16);
    private static final int TEXT_SIZE = ViewUtils2.dpToPx(ABBI.getApp(), 15);
    private static final int DOCKED_BUTTON_WIDTH = ViewUtils2.dpToPx(ABBI.getApp(), 50);

    /**
     * When true the number on the marker is not drawn; updateLayout clears it on every relayout.
     */
    private boolean hidden;
    private int currentStep;
    private int stepCount;
    private List<ProgressStep> stepsData;
    private Paint cellPaint;
    private Paint currentStepPaint;
    private Paint separatorPaint;
    private int trackTop;
    /**
     * cellRects and cellStates are parallel to the step list: entry i belongs to step i. Both are
     * rebuilt by computeCellRects.
     */
    private ArrayList<RectF> cellRects;
    private ArrayList<Integer> cellStates;
    /**
     * -1 means no step has been laid out since reset, so the next layout places the marker without
     * animating.
     */
    private int lastStep;
    /**
     * Left edge of the marker in pixels; moved by the animator between steps.
     */
    private float currentStepX;
    /**
     * Left edge of the first cell; it starts at sideInset and decreases each time the overflow
     * animation scrolls the strip.
     */
    private float cellStartX = 0;
    /**
     * 0 when undocked, 20dp when docked; shrinks the track on both sides.
     */
    private int sideInset = 0;
    private Paint dockPaint;
    private Paint textPaint;
    private Paint markerPaint;
    private Paint warningPaint;
    private Paint flagPaint;
    private float separatorTop;
    private boolean overflowing;
    /**
     * -1 until computed once after reset: how far the unclamped strip extends past the left edge
     * of the docked count box.
     */
    private float overflowWidth;
    private float cellWidth;
    /**
     * Taken from the page count; any value above 0 selects the pink palette and per-state cell
     * colors.
     */
    private int styleMode;
    private Boolean labelBelow = true;
    private Boolean showLeadingDock = false;
    private BitmapHolder closeIconSmall = new BitmapHolder();
    private BitmapHolder closeIconLarge = new BitmapHolder();

    public ProgressTrackerView(Context context) {
        super(context);
        init();
    }

    /**
     * Returns the y baseline that centers text vertically in rect. Example: centerY 10, ascent
     * -11, descent 3 gives 10 - (-8 / 2) = 14.
     */
    private int getTextBaseline(RectF rect) {
        return (int) (rect.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2.0f));
    }

    private void drawTopTrack(Canvas canvas) {
        Paint cp = cellPaint;
        cp.setColor(Color.parseColor(styleMode > 0 ? BubbleColors.pinkColor : BubbleColors.greenColor));
        applyShadow(cp, 1.0f, 0, 0);

        // The track spans the screen width minus the inset on each side, TRACK_HEIGHT tall from
        // trackTop.
        RectF rect = new RectF(sideInset, trackTop, getScreenWidth() - sideInset, trackTop + TRACK_HEIGHT);
        canvas.drawRect(rect, cp);
    }

    /**
     * Draws a small downward triangle under the marker; as called from drawCurrentStep, centerX is
     * the marker's left edge and startX its right edge, and the tip sits below the marker's center
     * at ARROW_HEIGHT.
     */
    private void drawDockedArrow(Canvas canvas, float centerX, float startX) {
        Path arrowPath = new Path();
        arrowPath.setFillType(Path.FillType.EVEN_ODD);
        float top = trackTop + TRACK_HEIGHT;
        float bottom = top + ARROW_HEIGHT;
        float center = centerX + CURRENT_STEP_WIDTH / 2;

        arrowPath.moveTo(centerX, top);
        arrowPath.lineTo(center, bottom);
        arrowPath.lineTo(startX, top);
        arrowPath.lineTo(centerX, top);
        arrowPath.close();

        Paint dp = dockPaint;
        applyShadow(dp, 2.0f, 0, 2);
        canvas.drawPath(arrowPath, dp);
    }

    /**
     * Draws a curved tab hanging below the track; the parameter centerY is used as the tab's right
     * x, and the bulge reaches DOCKED_ARROW_HEIGHT below the track.
     */
    private void drawDockedButton(Canvas canvas, float centerX, float centerY, Paint paint) {
        try {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);

            float top = trackTop + TRACK_HEIGHT;
            float bottom = top + DOCKED_ARROW_HEIGHT;
            float center = centerX + DOCKED_BUTTON_WIDTH / 2;
            float end = centerY;

            path.moveTo(centerX, top);
            // The first control point equals the start point, so the curve leaves the start flat
            // and dips toward (center, bottom) before rising to the end.
            path.cubicTo(centerX, top, center, bottom, end, top);
            path.lineTo(centerX, top);
            path.close();

            applyShadow(paint, 2.0f, 0, 2);
            canvas.drawPath(path, paint);
        } catch (Exception e) {
            Logger2.log("drawDockedButton failed " + e.getMessage());
        }
    }

    /**
     * Fills the DOCKED_BUTTON_WIDTH box at the right end of the track and draws the close icon on
     * it. Undocked (labelBelow true) uses the 16dp icon 18dp from the box's left, TRACK_HEIGHT / 3
     * down, plus the hanging tab; docked uses the 14dp icon 22dp in, TRACK_HEIGHT / 5 down, and no
     * tab.
     */
    private void drawCloseButton(Canvas canvas, Paint closePaint) {
        try {
            RectF area = new RectF(getScreenWidth() - sideInset - DOCKED_BUTTON_WIDTH, trackTop, getScreenWidth() - sideInset, trackTop + TRACK_HEIGHT);
            canvas.drawRect(area, closePaint);

            float left = getScreenWidth() - sideInset - DOCKED_BUTTON_WIDTH + ViewUtils2.dpToPx(getContext(), 18);

            RectF targetRectF;
            BitmapHolder bh;
            if (labelBelow) {
                float top = TRACK_HEIGHT / 3;
                targetRectF = new RectF(left, top, left + ViewUtils2.dpToPx(getContext(), 16), top + ViewUtils2.dpToPx(getContext(), 16));
                bh = closeIconLarge;
                drawDockedButton(canvas, getScreenWidth() - sideInset - DOCKED_BUTTON_WIDTH, getScreenWidth() - sideInset, closePaint);
            } else {
                left = getScreenWidth() - sideInset - DOCKED_BUTTON_WIDTH + ViewUtils2.dpToPx(getContext(), 22);
                float top = TRACK_HEIGHT / 5;
                targetRectF = new RectF(left, top, left + ViewUtils2.dpToPx(getContext(), 14), top + ViewUtils2.dpToPx(getContext(), 14));
                bh = closeIconSmall;
            }

            // The holder may still be empty; the icon is then just skipped for this frame.
            Bitmap bitmap = bh.getBitmap();
            if (bitmap != null)
                canvas.drawBitmap(bitmap, null, targetRectF, closePaint);
        } catch (Exception e) {
            Logger2.log("Failed creating close circle. message: %s. ", e.getMessage());
        }
    }

    /**
     * Draws a pill 50 px wide centered on left (25 px each side); the radius of 90 exceeds half
     * the track height, so both ends come out fully round.
     */
    private void drawRoundedBar(Canvas canvas, Paint paint, float left) {
        float right = left + 50 / 2;
        float top = trackTop;
        float bottom = top + TRACK_HEIGHT;
        RectF area = new RectF(left - 25, top, right, bottom);
        canvas.drawRoundRect(area, 90, 90, paint);
    }

    private void applyShadow(Paint paint, float radius, float dx, float dy) {
        paint.setShadowLayer(radius, dx, dy, Color.parseColor("#80000000"));
        // Each call also sets the whole view's layer type to hardware with this paint.
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * A step is linked only when it and the step before it are both grouped; step 0 never is.
     */
    private boolean isLinked(int stepIndex) {
        return stepIndex > 0 && stepsData.get(stepIndex - 1).isGrouped() && stepsData.get(stepIndex).isGrouped();
    }

    /**
     * Draws every cell in order, then the darker rounded end and the close area. Exceptions are
     * logged and the rest of this layer is skipped.
     */
    private void drawCells(Canvas canvas) {
        try {
            markerPaint.setColor(Color.parseColor(BubbleColors.yellowColor));
            warningPaint.setColor(Color.DKGRAY);
            int markerSize = ViewUtils2.dpToPx(getContext(), 5);
            for (int i = 0; i < stepCount; i++) {
                // Guards against cellStates being shorter than stepCount when computeCellRects
                // stopped early; the cell then keeps the previous cell's color.
                if (i < cellStates.size())
                    setCellColor(cellStates.get(i));

                RectF cellRect = cellRects.get(i);
                // The current cell uses currentStepPaint, which keeps its shadow; the shadow is
                // cleared from cellPaint for the other cells.
                Paint usePaint = i == currentStep ? currentStepPaint : cellPaint;

                if (i != currentStep) {
                    cellPaint.clearShadowLayer();
                }

                if (showLeadingDock && i == 0)
                    drawRoundedBar(canvas, usePaint, cellRect.left);

                canvas.drawRect(cellRect, usePaint);

                if (i != currentStep && stepsData.get(i).hasHighlightDot()) {
                    // The dot radius is 5dp, or the cell width if the cell is narrower than that.
                    canvas.drawCircle(cellRect.centerX(), cellRect.centerY(), markerSize < cellRect.width() ? markerSize : cellRect.width(), markerPaint);
                }

                // The grey dot is drawn after the highlight dot, so it covers it when a step has
                // both.
                if (i != currentStep && stepsData.get(i).hasGreyDot()) {
                    canvas.drawCircle(cellRect.centerX(), cellRect.centerY(), markerSize < cellRect.width() ? markerSize : cellRect.width(), warningPaint);
                }

                if (i != currentStep && stepsData.get(i).hasArrowMarker()) {
                    Path arrowPath = new Path();
                    arrowPath.setFillType(Path.FillType.EVEN_ODD);
                    arrowPath.moveTo(cellRect.centerX() - markerSize / 2, cellRect.centerY() - markerSize);
                    arrowPath.lineTo(cellRect.centerX() + markerSize, cellRect.centerY());
                    arrowPath.lineTo(cellRect.centerX() - markerSize / 2, cellRect.centerY() + markerSize);
                    arrowPath.lineTo(cellRect.centerX() - markerSize / 2, cellRect.centerY() - markerSize);
                    arrowPath.close();

                    canvas.drawPath(arrowPath, flagPaint);
                }
            }

            // Copies the last cell's paint and darkens its color to 0.9 for the right end cap and
            // the close area.
            Paint darkerPaint = new Paint(cellPaint);
            darkerPaint.setColor(ViewUtils2.darken(cellPaint.getColor(), 0.9f));

            drawRoundedBar(canvas, darkerPaint, getScreenWidth() - sideInset);

            drawCloseButton(canvas, darkerPaint);
        } catch (Exception e) {
            Logger2.log("Draw progress tracker cells error: " + e.getLocalizedMessage());
        }
    }

    /**
     * No separator before the first cell, on either side of the current cell, or next to a grouped
     * step; a lookup failure also means no separator.
     */
    private boolean needsSeparator(int index) {
        if (index == 0 || index == currentStep || index == currentStep + 1)
            return false;

        try {
            if (stepsData.get(index).isGrouped() || stepsData.get(index - 1).isGrouped())
                return false;
        } catch (Exception e) {
            Logger2.log("Draw progress tracker separator error: " + e.getLocalizedMessage());
            return false;
        }

        return true;
    }

    private void drawSeparators(Canvas canvas) {
        try {
            for (int i = 0; i < cellRects.size(); i++) {
                if (needsSeparator(i)) {
                    // A short line at the cell's left edge, starting at separatorTop and
                    // SEPARATOR_HEIGHT long.
                    float startX = cellRects.get(i).left;
                    canvas.drawLine(startX, separatorTop, startX, separatorTop + SEPARATOR_HEIGHT, separatorPaint);
                }

                if (i == cellRects.size() - 1) {
                    // The last cell also gets a full-height line at its right edge, marking the
                    // start of the end area.
                    float startX = cellRects.get(i).right;
                    canvas.drawLine(startX, trackTop, startX, trackTop + TRACK_HEIGHT, separatorPaint);
                }
            }
        } catch (Exception e) {
            Logger2.log("Draw progress tracker separator error: " + e.getLocalizedMessage());
        }
    }

    private void drawCurrentStep(Canvas canvas) {
        // Recolors dockPaint for the current step each frame before drawing the marker box and its
        // arrow.
        setCurrentStepColor(dockPaint);
        canvas.drawRect(currentStepX, trackTop, currentStepX + CURRENT_STEP_WIDTH, trackTop + TRACK_HEIGHT, dockPaint);

        drawDockedArrow(canvas, currentStepX, currentStepX + CURRENT_STEP_WIDTH);

        if (!hidden) {
            drawCurrentStepNumber(canvas);
        }
    }

    private void init() {
        // Paints must exist before anything else uses them; reset then sets the sentinel values
        // that updateLayout expects.
        initPaints();

        ImageCache.getInstance().loadImage(ImagePaths.dockUpIcon, closeIconSmall);
        ImageCache.getInstance().loadImage(ImagePaths.dockDownIcon, closeIconLarge);

        trackTop = 0;
        // With a 20dp track, starting 5dp down leaves the 10dp separator 5dp clear of the top and
        // bottom.
        separatorTop = trackTop + ViewUtils2.dpToPx(getContext(), 5);

        reset();
    }

    private void drawCurrentStepNumber(Canvas canvas) {
        // Steps are shown 1-based: index 0 is drawn as "1".
        String stepText = Integer.toString(currentStep + 1);
        RectF cellRect = cellRects.get(currentStep);
        float textX = currentStepX + CURRENT_STEP_WIDTH / 2;
        // The baseline comes from the current cell, which has the marker's vertical extent, while
        // x is the marker's center.
        float textY = getTextBaseline(cellRect);

        Paint usedPaint;
        // Highlighted steps draw the number with markerPaint, recolored here; drawCells resets
        // that paint to yellow on the next frame.
        if (stepsData.get(currentStep).hasHighlightDot()) {
            usedPaint = markerPaint;

            if (styleMode > 0 && currentStep < cellStates.size()) {
                markerPaint.setColor(Color.parseColor(BubbleColors.yellowColor));
            } else {
                markerPaint.setColor(Color.parseColor(BubbleColors.mintColor));
            }
        } else {
            usedPaint = textPaint;
        }
        canvas.drawText(stepText, textX, textY, usedPaint);
    }

    /**
     * Recomputes all geometry from the current data and places or animates the marker. Any
     * exception, including division by zero when stepCount is 0, is logged and leaves the previous
     * layout.
     */
    private void updateLayout() {
        try {
            hidden = false;
            // Integer division: with a 1080 px screen, a 150 px close area, no inset and 10 steps,
            // each cell is 930 / 10 = 93 px.
            cellWidth = (getScreenWidth() - DOCKED_BUTTON_WIDTH - sideInset * 2) / stepCount;

            updateOverflow();
            computeCellRects();

            // The first layout after reset adopts the current step, so the marker is placed rather
            // than animated.
            if (lastStep == -1)
                lastStep = currentStep;

            // A changed step animates the marker (and, when overflowing, the strip); otherwise the
            // marker snaps to the current cell.
            if (lastStep != currentStep) {
                animateCurrentStep();
                lastStep = currentStep;
            } else {
                setCurrentStepColor(currentStepPaint);
                updateCurrentStepX();
            }
        } catch (Exception e) {
            Logger2.log("Could not update progress tracker view: " + e.getLocalizedMessage());
        }
    }

    /**
     * The total count goes in a box just left of the close area when overflowing; otherwise it is
     * centered in the last cell.
     */
    private void drawStepCount(Canvas canvas) {
        String stepCountStr = Integer.toString(stepCount);
        RectF lastCell;
        if (overflowing) {
            // drawDockedArea both paints the box and returns it, so the count is centered on that
            // box.
            lastCell = drawDockedArea(canvas);
        } else {
            lastCell = cellRects.get(cellRects.size() - 1);
        }

        canvas.drawText(stepCountStr, lastCell.centerX(), getTextBaseline(lastCell), textPaint);
    }

    /**
     * Fills a CURRENT_STEP_WIDTH box directly left of the close area, plum in the pink style and
     * mint otherwise, and returns it.
     */
    private RectF drawDockedArea(Canvas canvas) {
        RectF dockedArea;
        Paint dp = dockPaint;
        dp.setColor(Color.parseColor(styleMode > 0 ? BubbleColors.plumColor : BubbleColors.mintColor));
        int screenWidth = getScreenWidth();
        dockedArea = new RectF(screenWidth - sideInset - DOCKED_BUTTON_WIDTH - CURRENT_STEP_WIDTH, trackTop, screenWidth - sideInset - DOCKED_BUTTON_WIDTH, trackTop + TRACK_HEIGHT);
        canvas.drawRect(dockedArea, dp);

        return dockedArea;
    }

    private void updateCurrentStepX() {
        // Centers the marker on the current cell; only for step 0 with cells narrower than the
        // marker is it pinned to x 0. Example: cell center 140 and a 102 px marker give 140 - 51 =
        // 89.
        currentStepX = currentStep == 0 && cellWidth < CURRENT_STEP_WIDTH ? 0 : cellRects.get(currentStep).centerX() - CURRENT_STEP_WIDTH / 2;
    }

    /**
     * Returns 0 when the screen size cannot be read, which collapses every width derived from it.
     */
    private int getScreenWidth() {
        try {
            return ViewUtils2.getScreenSize().x;
        } catch (Exception e) {
            Logger2.log("Could not get screen width: " + e.getLocalizedMessage());
            return 0;
        }
    }

    /**
     * Overflow is set when the marker plus 12dp per further step exceeds the screen, or the count
     * text is wider than a cell less 2 px. Example at 3x density, 30 steps: 102 + 29 * 36 = 1146 >
     * 1080 px, so it overflows.
     */
    private void updateOverflow() {
        overflowing = false;

        try {
            float cellsEndX = CURRENT_STEP_WIDTH + (stepCount - 1) * CELL_SPACING;
            if (cellsEndX > getScreenWidth() || textPaint.measureText(Integer.toString(stepCount)) > cellWidth - 2)
                overflowing = true;
        } catch (Exception e) {
            Logger2.log("Could not get progress tracker overlay data: " + e.getLocalizedMessage());
            overflowing = false;
        }
    }

    /**
     * Lays the cells left to right from cellStartX; when overflowing, the current cell is
     * CURRENT_STEP_WIDTH wide and the others cellWidth. Each right edge is clamped to the screen
     * width, while cellsEnd adds the unclamped widths.
     */
    private void computeCellRects() {
        try {
            int screenWidth = getScreenWidth();

            cellRects = new ArrayList<>();
            cellStates = new ArrayList<>();
            float left = cellStartX;
            float cellsEnd = cellStartX;
            for (int i = 0; i < stepCount; i++) {
                float width = overflowing && i == currentStep ? CURRENT_STEP_WIDTH : cellWidth;
                float right = left + width > screenWidth ? screenWidth : left + width;
                cellsEnd += width;

                // A linked cell starts 1 px right of the previous cell, leaving a 1 px gap between
                // grouped steps.
                if (isLinked(i)) {
                    left += 1;
                }

                RectF cellRect = new RectF(left, trackTop, right, trackTop + TRACK_HEIGHT);
                cellRects.add(cellRect);

                cellStates.add(stepsData.get(i).getState());

                left = right;
            }

            // Measured only once after reset: the unclamped strip end minus the left edge of the
            // docked count box.
            if (overflowing && overflowWidth == -1.0f) {
                overflowWidth = cellsEnd - (screenWidth - sideInset - DOCKED_BUTTON_WIDTH - CURRENT_STEP_WIDTH);
            }
        } catch (Exception e) {
            Logger2.log("Could not update progress tracker cells data: " + e.getLocalizedMessage());
        }
    }

    private void animateCurrentStep() {
        try {
            // The marker moves from where it is to the new cell's center; the property names are
            // only keys for getAnimatedValue below.
            PropertyValuesHolder current = PropertyValuesHolder.ofFloat("currentStepStartX", currentStepX, cellRects.get(currentStep).centerX() - CURRENT_STEP_WIDTH / 2);
            // Each animated change moves cellStartX left by overflowWidth / (stepCount - 1).
            // Example: 600 px over 31 steps gives 20 px per change.
            PropertyValuesHolder cells = PropertyValuesHolder.ofFloat("cellStartX", cellStartX, cellStartX - (overflowWidth / (stepCount - 1)));

            ValueAnimator animator = new ValueAnimator();
            if (overflowing)
                animator.setValues(current, cells);
            else
                animator.setValues(current);

            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // While overflowing, the cells are recomputed from the new cellStartX on every
                    // frame so the strip scrolls smoothly.
                    if (overflowing) {
                        cellStartX = (float) valueAnimator.getAnimatedValue("cellStartX");
                        computeCellRects();
                    }
                    currentStepX = (float) valueAnimator.getAnimatedValue("currentStepStartX");
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The final marker color is set only when the 500 ms animation ends.
                    setCurrentStepColor(currentStepPaint);
                    invalidate();
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                    // During the move, a marker leaving for a step in state 0 takes the plain cell
                    // color.
                    if (currentStep < cellStates.size() && cellStates.get(currentStep) == 0) {
                        currentStepPaint.setColor(cellPaint.getColor());
                    }
                }
            });
            animator.start();
        } catch (Exception e) {
            Logger2.log("Could not init progress tracker animations: " + e.getLocalizedMessage());
        }
    }

    private void initPaints() {
        initCellPaint();
        initDockPaint();
        initCurrentStepPaint();
        initSeparatorPaint();
        initTextPaints();
    }

    private void initCellPaint() {
        cellPaint = new Paint();
        cellPaint.setStyle(Paint.Style.FILL);
        cellPaint.setAntiAlias(true);
        cellPaint.setStrokeWidth(1);
    }

    private void initDockPaint() {
        dockPaint = new Paint();
        dockPaint.setStyle(Paint.Style.FILL);
        dockPaint.setAntiAlias(true);
        dockPaint.setStrokeWidth(1);
        dockPaint.setColor(Color.parseColor(BubbleColors.mintColor));
        // The initial shadow radius is 5; drawDockedArrow later replaces it with a radius of 2.
        applyShadow(dockPaint, 5.0f, 0, 0);
    }

    private void initCurrentStepPaint() {
        currentStepPaint = new Paint();
        currentStepPaint.setStyle(Paint.Style.FILL);
        currentStepPaint.setAntiAlias(true);
        currentStepPaint.setStrokeWidth(1);
        currentStepPaint.setColor(Color.parseColor(BubbleColors.mintColor));
    }

    private void initSeparatorPaint() {
        separatorPaint = new Paint();
        separatorPaint.setColor(Color.parseColor(BubbleColors.whiteColor));
        separatorPaint.setStyle(Paint.Style.STROKE);
        separatorPaint.setStrokeWidth(1);
    }

    private void initTextPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor(BubbleColors.whiteColor));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        markerPaint = new Paint();
        markerPaint.setColor(Color.parseColor(BubbleColors.mintColor));
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setTextSize(TEXT_SIZE);
        markerPaint.setTextAlign(Paint.Align.CENTER);

        warningPaint = new Paint();
        warningPaint.setColor(Color.parseColor(BubbleColors.mintColor));
        warningPaint.setStyle(Paint.Style.FILL);
        warningPaint.setTextSize(TEXT_SIZE);
        warningPaint.setTextAlign(Paint.Align.CENTER);

        flagPaint = new Paint();
        flagPaint.setColor(Color.parseColor(BubbleColors.deepBlueColor));
        flagPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * In the pink style, states 2 and 3 share a color and any other state leaves the current color
     * unchanged; otherwise every cell is green.
     */
    private void setCellColor(int mode) {
        if (styleMode > 0) {
            switch (mode) {
                case 0:
                    cellPaint.setColor(Color.parseColor(BubbleColors.pinkColor));
                    break;
                case 1:
                    cellPaint.setColor(Color.parseColor(BubbleColors.redPinkColor));
                    break;
                case 2:
                case 3:
                    cellPaint.setColor(Color.parseColor(BubbleColors.pinkAccentColor));
                    break;
            }
        } else {
            cellPaint.setColor(Color.parseColor(BubbleColors.greenColor));
        }
    }

    /**
     * In the pink style the marker's color follows the current step's state; otherwise it is
     * yellow for a highlight dot, dark gray for a grey dot and mint for neither.
     */
    private void setCurrentStepColor(Paint current) {
        if (styleMode > 0 && currentStep < cellStates.size()) {
            switch (cellStates.get(currentStep)) {
                case 0:
                    current.setColor(Color.parseColor(BubbleColors.plumColor));
                    break;
                case 1:
                    current.setColor(Color.parseColor(BubbleColors.redPinkColor));
                    break;
                case 2:
                case 3:
                    current.setColor(Color.parseColor(BubbleColors.pinkAccentColor));
                    break;
            }
        } else {
            ProgressStep step = stepsData.get(currentStep);
            if (step.hasHighlightDot()) {
                current.setColor(Color.parseColor(BubbleColors.yellowColor));
            } else if (step.hasGreyDot()) {
                current.setColor(Color.DKGRAY);
            } else {
                current.setColor(Color.parseColor(BubbleColors.mintColor));
            }
        }
    }

    /**
     * Switches between undocked (no inset, large icon with hanging tab) and docked (20dp inset,
     * small icon, rounded bar before the first cell), then restarts the cells at the new inset and
     * lays them out again.
     */
    public void toggleDocked() {
        if (sideInset == 0) {
            sideInset = ViewUtils2.dpToPx(getContext(), 20);

            labelBelow = false;
            showLeadingDock = true;
        } else {
            sideInset = 0;

            labelBelow = true;
            showLeadingDock = false;
        }

        cellStartX = sideInset;
        updateLayout();
        invalidate();
    }

    /**
     * The page count is stored as styleMode, choosing the palette. Failures are logged and layout
     * is skipped; updateLayout does not invalidate, so the caller has to trigger a redraw.
     */
    public void setProgress(PromotionSummary promotionSummary) {
        try {
            stepCount = promotionSummary.getStepCount();
            currentStep = promotionSummary.getStepIndex();
            stepsData = promotionSummary.getSteps();
            styleMode = promotionSummary.getPageCount();

            updateLayout();
        } catch (Exception e) {
            Logger2.log("Could not update progress tracker data: " + e.getLocalizedMessage());
        }
    }

    /**
     * Restores the sentinel values so the next layout places the marker without animation and
     * measures overflowWidth again; the step data is kept.
     */
    public void reset() {
        cellStartX = sideInset;
        currentStepX = -1;
        overflowWidth = -1f;
        lastStep = -1;
        overflowing = false;
    }

    public void toggleCollapsed() {
        hidden = !hidden;
        invalidate();
    }

    /**
     * Unlike toggleCollapsed, this always shows the number.
     */
    public void collapse() {
        hidden = false;
        invalidate();
    }

    /**
     * getStartX, getEndX, getStartY and getEndY bound the close area; the bottom includes the
     * hanging tab's height only when undocked.
     */
    public int getEndX() {
        return getScreenWidth() - sideInset;
    }

    public int getEndY() {
        return labelBelow ? trackTop + TRACK_HEIGHT + DOCKED_ARROW_HEIGHT : trackTop + TRACK_HEIGHT;
    }

    public int getStartX() {
        return getScreenWidth() - sideInset - DOCKED_BUTTON_WIDTH;
    }

    public int getStartY() {
        return trackTop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no steps nothing is drawn; the order track, cells, separators, count, marker makes
        // the marker land on top.
        if (stepCount > 0) {
            drawTopTrack(canvas);
            drawCells(canvas);
            drawSeparators(canvas);
            drawStepCount(canvas);
            drawCurrentStep(canvas);
        }
    }
}
