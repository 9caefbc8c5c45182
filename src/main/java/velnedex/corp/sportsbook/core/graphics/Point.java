package velnedex.corp.sportsbook.core.graphics;

/**
 * A position on screen, e.g. where a popup is anchored.
 */
public class Point {

    private final float mX;
    private final float mY;

    public Point(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
