/*
 * Supplies exactly two pages to the pager from two layouts created once in the constructor:
 * position 0 is the handler and every other position the game. The same instances are added to and
 * removed from the container as the pager asks. Opened and closed events switch which of the two
 * shows its handler.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.velnedex.slidergamelib.GameType;

class SliderPagerAdapter extends PagerAdapter {

    private GameLayout mGame;
    private HandlerLayout mHandler;

    public SliderPagerAdapter(Context context) {
        mHandler = new HandlerLayout(context);
        mGame = new GameLayout(context);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The held instance is returned as the page key, and isViewFromObject matches it by
        // identity.
        FrameLayout view = 0 == position ? mHandler : mGame;
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(0 == position ? mHandler : mGame);
    }

    void updateSplashScreen(String gameType) {
    }

    void updateLook(String gameType) {
        // An unsupported game type leaves the handler's current look unchanged.
        if (GameType.isSupported(gameType)) {
            mHandler.updateHandlerLook(gameType);
        }
    }

    void onSliderOpened() {
        // On open, the game layout shows its handler and the handler page hides it; closing
        // reverses both.
        mHandler.updateHandlerVisibility(false);
        mGame.updateHandlerVisibility(true);
    }

    void onSliderClosed() {
        mHandler.updateHandlerVisibility(true);
        mGame.updateHandlerVisibility(false);
    }

    boolean isHandlerCollapsed() {
        return mHandler.isHandlerCollapsed();
    }

    void changeHandlerState(boolean hidden) {
        mHandler.changeHandlerState(hidden);
    }

    public TouchDelegate getItem(int position) {
        // Any position other than 0, including out-of-range values, maps to the game layout.
        return 0 == position ? mHandler : mGame;
    }

    @Override
    public int getCount() {
        return 2; // game & handler
    }

    int getGamePosition() {
        return 1;
    }

    int getHandlerPosition() {
        return 0;
    }

    boolean isSliderGamePage(final int position) {
        return getGamePosition() == position;
    }
}
