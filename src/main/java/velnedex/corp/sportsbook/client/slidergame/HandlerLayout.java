/*
 * Shows a handle image and decides whether a touch lands on a non-transparent pixel of it.
 * onTouchEvent stores the raw coordinates in lastX/lastY, and on ACTION_DOWN runs the hit test,
 * which checks the handle's on-screen bounds and then the pixel value there. The result stays in
 * isArea for the whole gesture, and dispatchTouch returns 1 or 0 from it. Events also go to a
 * gesture detector whose listener keeps the default callbacks. A static animator fades and slides
 * any view between two X offsets, and GameLayout uses it too.
 */
package velnedex.corp.sportsbook.client.slidergame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.GestureDetectorCompat;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.client.ui.view.ContentClickableView;

public class HandlerLayout extends FrameLayout implements TouchDelegate
{
	private ContentClickableView handler;
	private float lastX;
	private float lastY;
	private GestureDetectorCompat mDetector;
	/**
	 * Set only on ACTION_DOWN, so later events in the gesture keep the DOWN's hit result.
	 */
	private boolean isArea;

	static class CustomGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}
	}

	private void init()
	{
		inflate(getContext(), R.layout.slider_game_handler_frag, this);

		handler = (ContentClickableView)findViewById(R.id.slider_handler_view);
		mDetector = new GestureDetectorCompat(getContext(), new CustomGestureListener());
	}

	public HandlerLayout(Context context)
	{
		super(context);
		init();
	}

	public HandlerLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public HandlerLayout(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	public HandlerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	public void changeHandlerState(boolean collapse)
	{
	}

	public boolean isHandlerCollapsed()
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float currX = event.getRawX();
		float currY = event.getRawY();
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// lastX/lastY must hold the DOWN point before isImageArea runs, since it reads them
			// rather than taking arguments.
			lastX = currX;
			lastY = currY;
			isArea = isImageArea();
		}

		// Updated on every event, so after the DOWN they hold the latest position.
		lastX = currX;
		lastY = currY;
		return mDetector.onTouchEvent(event);
	}

	@Override
	public int dispatchTouch(MotionEvent ev)
	{
		onTouchEvent(ev);
		// The event is always passed to onTouchEvent first, so isArea is fresh on a DOWN before it
		// is read here.
		if (isArea)
			return 1;

		return 0;
	}

	private boolean isImageArea()
	{
		int[] imageViewPos = new int[2];
		handler.getLocationOnScreen(imageViewPos);

		int left = imageViewPos[0];
		int top = imageViewPos[1];

		int right = left + handler.getWidth();
		int bottom = top + handler.getHeight();

		boolean isAreaX = lastX > left && lastX < right;
		boolean isAreaY = lastY > top && lastY < bottom;

		if (isAreaX && isAreaY)
		{
			// Converts the screen point to view-local pixels: with left 200 and raw x 230.7 this
			// gives 30. A hit counts only if the value for that pixel is above 0.
			int bitmapX = (int)(lastX - left);
			int bitmapY = (int)(lastY - top);
			float alpha = handler.getImageAlphaFromPixel(bitmapX, bitmapY);
			return alpha > 0;
		}

		return false;
	}

	public void updateHandlerLook(String gameName)
	{
		// Any other name, including null, leaves the current image as it is.
		if ("blackjack".equals(gameName))
		{
			handler.setImageResource(R.drawable.slider_handler_bj);
		}
		else if ("euroroulette".equals(gameName))
		{
			handler.setImageResource(R.drawable.slider_handler_euroroulette);
		}
	}

	public void updateHandlerVisibility(boolean show)
	{
		// Here the open offset is 0 and the closed one is the full width, so a hidden handle
		// slides right by its own width.
		animateHandlerVisibilityAnimator(handler, show, 0, handler.getWidth());
	}

	public static void animateHandlerVisibilityAnimator(final View handler, boolean isShow, int opened, int closed)
	{
		// Returns early if the view is already VISIBLE for a show or GONE for a hide; INVISIBLE
		// matches neither, so it animates.
		if (isShow && handler.getVisibility() == View.VISIBLE || !isShow && handler.getVisibility() == View.GONE)
		{
			return;
		}

		// The view must be visible for the animation to be seen; when hiding, the end listener
		// sets GONE.
		handler.setVisibility(View.VISIBLE);

		AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator alpha = ObjectAnimator.ofFloat(handler, View.ALPHA, isShow ? 0f : 1f, isShow ? 1f : 0f);
		ObjectAnimator translation = ObjectAnimator.ofFloat(handler, View.TRANSLATION_X, isShow ? closed : opened, isShow ? opened : closed);
		animatorSet.playTogether(alpha, translation);
		if (!isShow)
		{
			// Setting GONE only when the animation ends lets the fade and slide play out first.
			animatorSet.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					handler.setVisibility(GONE);
				}
			});
		}

		animatorSet.setDuration(200);
		animatorSet.start();
	}
}
