/*
 * Stacks three child drawables into one lineup-player glyph: a number on top, a circle beneath it
 * and a name at the bottom, with the number and circle centred over the name. The y passed to draw
 * is the bottom edge of the whole stack, and alpha and colour filter changes go to all three
 * children.
 */
package velnedex.corp.sportsbook.client.ui.drawable.statistic;

import android.graphics.Canvas;
import android.graphics.ColorFilter;

import velnedex.corp.sportsbook.client.ui.drawable.DrawableWithPosition;

public class LineUpPlayerDrawableWithPosition extends DrawableWithPosition {
    private final DrawableWithPosition name;
    private final DrawableWithPosition circle;
    private final DrawableWithPosition number;

    public LineUpPlayerDrawableWithPosition(DrawableWithPosition name, DrawableWithPosition circle, DrawableWithPosition number) {
        this.name = name;
        this.circle = circle;
        this.number = number;

        // Height is the sum of the three stacked parts, but width comes from the name alone, so a
        // circle or number wider than the name gets a negative centring offset and extends past
        // the reported width.
        this.height = number.getHeight() + circle.getHeight() + name.getHeight();
        this.width = name.getWidth();
    }

    @Override
    public void draw(Canvas canvas, int ox, int oy) {
        name.draw(canvas, ox, oy - name.getHeight());
        // Centring example: with a name 100 px wide and a circle 40 px wide, the circle starts at
        // ox + 30 and sits directly above the name.
        circle.draw(canvas, ox + (name.getWidth() - circle.getWidth()) / 2, oy - name.getHeight() - circle.getHeight());
        number.draw(canvas, ox + (name.getWidth() - number.getWidth()) / 2, oy - name.getHeight() - circle.getHeight() - number.getHeight());
    }

    @Override
    public void setAlpha(int alpha) {
        number.setAlpha(alpha);
        circle.setAlpha(alpha);
        name.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        number.setColorFilter(cf);
        circle.setColorFilter(cf);
        name.setColorFilter(cf);
    }

}
