/*
 * Hosts a game container and a close handle, and routes single-pointer touches to one of them. On
 * each ACTION_DOWN it checks the raw screen point against the handle's on-screen bounds and keeps
 * the result in isTouchToHandler for the rest of the gesture. Touches outside the handle go to the
 * container, and an UP on the handle calls the activity's onCloseHandlerClick. After its first
 * layout the handle is shifted left by half its width, and visibility changes reuse
 * HandlerLayout's animator.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import velnedex.corp.sportsbook.client.R;

public class GameLayout extends FrameLayout implements TouchDelegate
{
	private FrameLayout cocosContainer;

	private View mCloseHandler;
	/**
	 * Holds the target chosen at the last ACTION_DOWN, so later moves and the UP of that gesture
	 * go to the same place.
	 */
	private boolean isTouchToHandler;

	private void init()
	{
		inflate(getContext(), R.layout.slider_game_frag, this);

		mCloseHandler = findViewById(R.id.close_handler);
		cocosContainer = (FrameLayout)findViewById(R.id.slider_game_container);

		mCloseHandler.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
			{
				// The listener runs once, after the first layout, when the width is known; before
				// layout getWidth() would be 0 and nothing would shift.
				mCloseHandler.removeOnLayoutChangeListener(this);
				mCloseHandler.setTranslationX(-mCloseHandler.getWidth() * 0.5f);
			}
		});
	}

	public GameLayout(Context context)
	{
		super(context);
		init();
	}

	public GameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public GameLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	public GameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	@Override
	public int dispatchTouch(MotionEvent ev)
	{
		int pointerCount = ev.getPointerCount();
		// Multi-touch events are not dispatched and not re-tested; the code comes from the target
		// chosen at the last DOWN.
		if (pointerCount > 1)
			return isTouchToHandler ? 1 : 2;

		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			isTouchToHandler = isHandlerArea((int)ev.getRawX(), (int)ev.getRawY());
		}

		if (cocosContainer != null && !isTouchToHandler)
		{
			cocosContainer.dispatchTouchEvent(ev);
		}

		// An UP in a gesture that began on the handle counts as a click; the context must be a
		// SliderGameActivity, or the cast throws ClassCastException.
		if (ev.getAction() == MotionEvent.ACTION_UP)
		{
			if (isTouchToHandler)
			{
				((SliderGameActivity)getContext()).onCloseHandlerClick();
			}
		}
		return isTouchToHandler ? 1 : 2;
	}

	public void updateHandlerVisibility(boolean show)
	{
		// A zero width means the handle has not been laid out, so visibility is set directly with
		// no animation.
		if (mCloseHandler.getWidth() == 0)
		{
			mCloseHandler.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		else
		{
			// The shown position is minus half the width and the hidden one is minus the full
			// width; with width 80 the handle slides from -40 to -80 when hidden.
			HandlerLayout.animateHandlerVisibilityAnimator(mCloseHandler, show, (int)(-mCloseHandler.getWidth() * 0.5f), -mCloseHandler.getWidth());
		}
	}

	private boolean isHandlerArea(int diffX, int diffY)
	{
		int[] imageViewPos = new int[2];
		mCloseHandler.getLocationOnScreen(imageViewPos);

		int left = imageViewPos[0];
		int top = imageViewPos[1];

		int right = left + mCloseHandler.getWidth();
		int bottom = top + mCloseHandler.getHeight();
		// Bounds are strict, so with left 100 and width 50 only x from 101 to 149 counts.
		boolean isAreaX = diffX > left && diffX < right;
		boolean isAreaY = diffY > top && diffY < bottom;

		return isAreaX && isAreaY;
	}
}
