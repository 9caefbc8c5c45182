package velnedex.corp.sportsbook.client.ui;

import velnedex.corp.sportsbook.client.slidergame.SliderGameActivity;
import velnedex.corp.sportsbook.core.navigation.Navigation;

import javax.annotation.Nonnull;

/**
 * Lets the navigation open and close slider games through the activity that hosts them.
 */
public class SliderGameHandler implements Navigation.SliderGameHandler {

    @Nonnull
    private final SliderGameActivity<?> mActivity;

    public SliderGameHandler(@Nonnull SliderGameActivity<?> activity) {
        mActivity = activity;
    }

    @Override
    public void openSliderGame(String id) {
        mActivity.openSliderGame(id);
    }

    @Override
    public void closeSliderGame() {
        mActivity.closeSliderGame();
    }

    @Override
    public boolean isSliderGameOpened() {
        return mActivity.isSliderGameOpened();
    }

    /**
     * @param layer id of the container view the slider game is placed in
     */
    @Override
    public void initSliderGame(int layer) {
        mActivity.initSliderGame(layer);
    }
}
