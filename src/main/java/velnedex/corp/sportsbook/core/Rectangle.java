package velnedex.corp.sportsbook.core;

import java.io.Serializable;

/**
 * Screen bounds (left, top, right, bottom) handed from a view to the navigation, e.g. the bet
 * builder badge the bet builder opens from and closes to. Serializable so it can travel in a
 * fragment's arguments.
 */
public class Rectangle implements Serializable {

    private static final long serialVersionUID = 1L;

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Rectangle(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
