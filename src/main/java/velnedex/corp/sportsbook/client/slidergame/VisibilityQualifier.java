/*
 * Shows and hides a SliderGameView either at once through setVisibility or with a 300 ms
 * horizontal slide through updateVisibility; the slide distance is the slider_handler_size
 * dimension. Hiding with animation also closes an opened pager at once. Each change goes through
 * SliderGameView.setVisibility, so its visibility listeners are notified.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import velnedex.corp.sportsbook.client.R;

class VisibilityQualifier {
    private SliderGameView sliderView;
    private SliderAnimation animation;

    public VisibilityQualifier(SliderGameView sliderView) {
        if (sliderView == null) {
            throw new IllegalArgumentException("Slider game view has to be initialized.");
        }
        this.sliderView = sliderView;
        animation = new SliderAnimation();
    }

    public void updateVisibility(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    public void setVisibility(boolean visible) {
        if (visible) {
            sliderView.setVisibility(View.VISIBLE);
        } else {
            sliderView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isVisible() {
        // Only VISIBLE counts; INVISIBLE and GONE both report false.
        return sliderView.getVisibility() == View.VISIBLE;
    }

    private void show() {
        // No-op when already visible, so repeated calls do not restart the animation.
        if (!isVisible()) {
            sliderView.setVisibility(View.VISIBLE);
            sliderView.startAnimation(animation.getShowAnimation());
        }
    }

    private void hide() {
        if (isVisible()) {
            sliderView.setVisibility(View.INVISIBLE);
            sliderView.startAnimation(animation.getHideAnimation());
            // close(false) notifies closed listeners at once rather than waiting for a scroll to
            // settle.
            if (sliderView.getPager() != null && sliderView.getPager().isOpened()) {
                sliderView.getPager().close(false);
            }
        }
    }

    private class SliderAnimation {
        private static final int DURATION = 300;

        public Animation getShowAnimation() {
            return createAnimation(true);
        }

        public Animation getHideAnimation() {
            return createAnimation(false);
        }

        private Animation createAnimation(boolean isShowAnimation) {
            int origin = getOffset();

            // With an offset of 60 px, showing slides from 60 to 0 and hiding from 0 to 60, both
            // measured to the right of the resting position.
            int fromX = isShowAnimation ? origin : 0;
            int toX = isShowAnimation ? 0 : origin;
            Animation anim = new TranslateAnimation(fromX, toX, 0, 0);
            anim.setDuration(DURATION);
            // The translation is not kept after the animation ends, so the view returns to its
            // laid-out position.
            anim.setFillAfter(false);
            return anim;
        }

        private int getOffset() {
            return sliderView.getResources().getDimensionPixelSize(R.dimen.slider_handler_size);
        }
    }
}
