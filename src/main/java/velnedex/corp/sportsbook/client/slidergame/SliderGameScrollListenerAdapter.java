/*
 * Gives a SliderGameScrollListener whose four callbacks do nothing, so a subclass can override
 * only the ones it needs.
 */
package velnedex.corp.sportsbook.client.slidergame;

public class SliderGameScrollListenerAdapter implements SliderGameScrollListener {
    @Override
    public void onSliderClosed() {
        //Empty
    }

    @Override
    public void onSliderOpened(boolean alreadyOpened) {
        //Empty
    }

    @Override
    public void onSliderStartScrolling() {
        //Empty
    }

    @Override
    public void onSliderScrolling(final int position, final float offsetPercentage, final int offsetPixels) {
        //Empty
    }
}
