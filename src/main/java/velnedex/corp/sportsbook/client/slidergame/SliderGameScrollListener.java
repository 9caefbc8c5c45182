package velnedex.corp.sportsbook.client.slidergame;

/**
 * Listener to slider game scrolling
 */
public interface SliderGameScrollListener {

    /**
     * Called when slide-in slider game closed
     * */
    void onSliderClosed();

    /**
     * Called when slide-in slider game opened
     * */
    void onSliderOpened(boolean alreadyOpened);

    /**
     * Called when slide-in slider have started to scroll
     * */
    void onSliderStartScrolling();

    /**
     * Called when slide-in slider is scrolling
     * @param position - position
     * @param offsetPercentage - offsetPercentage of slider scrolling
     * @param offsetPixels - offsetPixels of slider scrolling
     * */
    void onSliderScrolling(final int position, final float offsetPercentage, final int offsetPixels);

}
