/*
 * Sizes a VideoView to the video's aspect ratio under one of five alignment modes and drives
 * player volume from the music stream. onPrepared and onVideoSizeChanged store the video size and
 * force a new layout. onMeasure then passes the offered size to correctVideoContainerDimensions,
 * which fits it to the video and reports changed sizes to an optional callback. Volume requests
 * made while the player is not playing are held until the next onPrepared. In replacing mode the
 * superclass's attach, detach, focus and window-visibility handling is skipped.
 */
package velnedex.corp.sportsbook.client.ui.view.event_widgets;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.VideoView;

import velnedex.corp.sportsbook.client.ui.UiTools;

public class CVideoView extends VideoView {
  public static final int ALIGN_NONE                = 1;
  public static final int ALIGN_WIDTH               = 2;
  public static final int ALIGN_HEIGHT              = 3;
  public static final int ALIGN_BY_BIGGEST_SIDE     = 4;
  public static final int ALIGN_HALF_SCREEN_RESTRICTION = 5;


  private int                  mVideoWidth, mVideoHeight;
  private boolean               mUnMuteAfterChange;

  private MediaPlayer           mMediaPlayer;
  private AudioManager          mAudioManager;
  private boolean               mReplacingMode;
  private Runnable              mSoundAction;

  private OnCorrectVideoDimensions correcting;
  private int alignment = ALIGN_NONE;
  /**
   * Last height and width sent to the callback in ALIGN_HEIGHT and ALIGN_WIDTH modes; -1 means
   * none yet, so the next measure reports again.
   */
  private int essentialVideoHeight = -1, essentialVideoWidth = -1;

  /**
   * On any change under Settings.System it retries a pending unMute once, then clears the flag
   * even if the volume is still zero.
   */
  private ContentObserver        mSoundObserver = new ContentObserver(new Handler()) {
    @Override
    public void onChange(boolean selfChange) {
      super.onChange(selfChange);
      if (mUnMuteAfterChange) {
        unMute();
        mUnMuteAfterChange = false;
      }
    }
  };

  public CVideoView(Context context) {
    super(context);
    init(context);
  }

  public CVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CVideoView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void init(Context context) {
    // Marks the surface as secure, which keeps its content out of screenshots and non-secure
    // displays.
    setSecure(true);

    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  public int getVideoWidth() {
    return mVideoWidth;
  }

  public int getVideoHeight() {
    return mVideoHeight;
  }

  public void setOnCorrectVideoDimensions(OnCorrectVideoDimensions corr) {
    resetEssentialVideoSize();
    correcting = corr;
  }

  public void resetEssentialVideoSize() {
    essentialVideoHeight = essentialVideoWidth = -1;
    invalidate();
    requestLayout();
  }

  public void enableReplacingViewMode( boolean enable) {
    mReplacingMode = enable;
  }

  public void setAlignment( int alignment) {
    this.alignment = alignment;
  }


  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // getDefaultSize gives the video size when the parent leaves the size unspecified, and
    // otherwise the size the parent offers.
    int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
    int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
    // There is no super call, so correctVideoContainerDimensions must end in setMeasuredDimension,
    // as measuring requires.
    correctVideoContainerDimensions( width, height);
  }

  public void onPrepared(MediaPlayer mp) {
    mVideoWidth = mp.getVideoWidth();
    mVideoHeight = mp.getVideoHeight();
    resetEssentialVideoSize();

    mMediaPlayer = mp;

    // Registered once per prepare; removed in stopPlayback and when the view is detached.
    getContext().getContentResolver().unregisterContentObserver(mSoundObserver);
    getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSoundObserver);

    if(mSoundAction != null) {
      mSoundAction.run();
      mSoundAction = null;
    }
  }

  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    mVideoWidth = mp.getVideoWidth();
    mVideoHeight = mp.getVideoHeight();
    resetEssentialVideoSize();
  }

  public void correctVideoContainerDimensions(int width, int height) {
    if (mVideoWidth > 0 && mVideoHeight > 0) {
      switch (alignment) {
        case ALIGN_WIDTH:
          // Width follows height, e.g. a 1920x1080 video in 360 px of height gets 1920*360/1080 =
          // 640 px of width.
          width = mVideoWidth * height / mVideoHeight;
          break;
        case ALIGN_HEIGHT:
          // Height follows width but never exceeds three quarters of it: a 1920x1080 video at 400
          // px wide gives 225, while a 480x640 video gives 533, cut to 300.
          height = mVideoHeight * width / mVideoWidth;
          double ratio = width * .75;

          if (height > ratio) {
            height = (int) ratio;
          }
          break;
        case ALIGN_BY_BIGGEST_SIDE:
          // Fits inside both sides. At 800x400 offered, a 1920x1080 video would need 450 px of
          // height, more than 400, so the width becomes 1920*400/1080 = 711 instead.
          int imageLogicalWidth = width * mVideoHeight / mVideoWidth;
          if (imageLogicalWidth <= height) {
            height = imageLogicalWidth;
          } else {
            width = mVideoWidth * height / mVideoHeight;
          }
          break;
        case ALIGN_HALF_SCREEN_RESTRICTION:
            double diagonalSize = UiTools.getScreenDiagonalSize(getContext(), width, height);

            // The coefficient is sqrt(d²/2)/d, which is 1/√2 for any non-zero diagonal, so 1000 px
            // shrinks to 707; the compound assignment truncates back to int.
            double diagonalRestriction = Math.sqrt(diagonalSize * diagonalSize / 2.0);

            double resizeCoefficient = diagonalRestriction / diagonalSize;

            width *= resizeCoefficient;
            height *= resizeCoefficient;

            break;

        case ALIGN_NONE:
        default:
          break;
      }
      // Only the height and width modes report, and only when the value differs from the last one
      // sent.
      if (correcting != null && height != essentialVideoHeight && alignment == ALIGN_HEIGHT) {
        correcting.correctDimensions(width, height);
        essentialVideoHeight = height;
      }
      if (correcting != null && width != essentialVideoWidth && alignment == ALIGN_WIDTH) {
        correcting.correctDimensions(width, height);
        essentialVideoWidth = width;
      }
    }
    setMeasuredDimension(width, height);
  }

  public void mute() {
    setVolume(0);
  }

  public void unMute() {
    int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

    // At zero stream volume nothing is set now, and the settings observer retries.
    if (volume ==0) {
      mUnMuteAfterChange = true;
    } else {
      setVolume(volume);
    }
  }

  private void setVolume(int audioVolume) {
    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    final float volume;

    if (audioVolume == 0) {
      volume = 0.0f;
    } else {
      // The maximum maps to 0 first, so 1 - 0 gives full player volume.
      if (audioVolume == max) {
        audioVolume = 0;
      }
      // integer division: any non-zero volume below the maximum yields full player volume
      float logarithmicVolume = 1 - (audioVolume / max);
      volume = logarithmicVolume;
    }

    // The deferred action replaces any earlier one and runs at the next onPrepared.
    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
      mMediaPlayer.setVolume(volume, volume);
    } else {
      mSoundAction = () -> mMediaPlayer.setVolume(volume, volume);
    }
  }

  public interface OnCorrectVideoDimensions {
    void correctDimensions( int width, int height);
  }

  @Override
  protected void onAttachedToWindow() {
    if (mMediaPlayer != null) {
      getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSoundObserver);
    }
    if (mReplacingMode) {
      return;
    }
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    getContext().getContentResolver().unregisterContentObserver(mSoundObserver);
    if (mReplacingMode) return;
    super.onDetachedFromWindow();
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    if (mReplacingMode) {
      return;
    }
    super.onFocusChanged(focused, direction, previouslyFocusedRect);
  }

  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    if (mReplacingMode) {
      return;
    }
    super.onWindowVisibilityChanged(visibility);
  }

  @Override
  public void stopPlayback() {
    super.stopPlayback();
    mMediaPlayer = null;
    getContext().getContentResolver().unregisterContentObserver(mSoundObserver);
  }
}
