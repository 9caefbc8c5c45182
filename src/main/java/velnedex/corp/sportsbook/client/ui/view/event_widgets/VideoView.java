/*
 * Wraps a CVideoView so a presenter can play, swap and stop a video stream by URL, and passes the
 * player's prepare, info, error and completion events to a Listener. initVideoView runs once from
 * the constructor. It looks up the player, attaches a hidden MediaController and installs the
 * callbacks. reloadVideoWithUrl then drives playback, using mCurrentPlayingURI to skip a restart
 * for the same address. Progress is switched on before loading and off once the player is
 * prepared. Hiding the widget or passing an empty URL stops playback and hides the player.
 */
package velnedex.corp.sportsbook.client.ui.view.event_widgets;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;

import velnedex.corp.sportsbook.client.R;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.videostream.AbsEventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.EventWidgetsPresenter;
import velnedex.corp.sportsbook.core.videostream.IEventWidgetsView;

public class VideoView extends WidgetView implements IEventWidgetsView.IVideoView {

    public static final float VIDEO_WIDGET_SCALE_FACTOR = 1.777f;

    /**
     * Receives all playback events; set once in the constructor and called from the player
     * callbacks, so it must not be null.
     */
    private Listener listener;

    private CVideoView mVideoView;

    /**
     * Last URI handed to the player, compared in reloadVideoWithUrl to skip reloading the same
     * stream; cleared when an empty URL stops playback.
     */
    private Uri mCurrentPlayingURI;

    public VideoView(View view, Listener listener) {
        super(view);
        this.listener = listener;
        // The layout passed in must contain R.id.video_view, since setVideoAlignment and
        // setSoundEnabled use mVideoView without a null check.
        initVideoView(view);
    }

    @Override
    public AbsEventWidgetsPresenter.Type getType() {
        return AbsEventWidgetsPresenter.Type.VIDEO;
    }

    private void initVideoView(View view) {
        mVideoView = view.findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(view.getContext());
        mediaController.setAnchorView(mVideoView);
        mediaController.setMediaPlayer(mVideoView);
        // The controller is wired to the player but kept hidden, so no playback controls show over
        // the stream.
        mediaController.setVisibility(View.GONE);
        mVideoView.setMediaController(mediaController);
        // Applied through the same setter the presenter uses, so a later setVideoAlignment call
        // replaces this initial value.
        setVideoAlignment(4);
        mVideoView.setSoundEffectsEnabled(false);
        // Reaching the end of a stream is reported as no stream being available, not as a normal
        // finish.
        mVideoView.setOnCompletionListener(mp -> listener.onNoStreamAvailable());
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            listener.onVideoErrorListener(what, extra);
            // Returning true marks the error as handled, so the player does not go on to call the
            // completion listener as well.
            return true;
        });
        mVideoView.setOnInfoListener((mp, what, extra) -> {
            listener.onVideoInfoListener(what, extra);
            // Every info event is forwarded, but only the rendering-start event is reported back
            // as handled.
            return what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
        });
        mVideoView.setOnPreparedListener(mp -> {
            // Preparation ends the loading phase begun in reloadVideoWithUrl, so progress is
            // hidden and the listener is told the video is shown.
            listener.onProgressVisible(false);
            listener.onVideoShown();
            try {
                if(mp.isPlaying()) {
                    mp.stop();
                    mp.release();
                    mp = new MediaPlayer();
                }
                mp.setLooping(false);
                mp.start();
            } catch ( Exception e ) {
                e.printStackTrace();
                listener.onVideoErrorListener(e.getMessage());
            }
            // Reached whether or not starting succeeded above, handing the player instance back to
            // the view in both cases.
            mVideoView.onPrepared(mp);
        });
    }

    @Override
    public void updateSize(int width, int height) {
        super.updateSize(width, height);
        if (mVideoView != null) {
            mVideoView.getLayoutParams().width = width;
            mVideoView.getLayoutParams().height = height;
            mVideoView.requestLayout();
            // After the layout size changes, the surface is told to take its size from the layout
            // rather than keep a fixed buffer size.
            mVideoView.getHolder().setSizeFromLayout();
        }
    }

    public void stopVideoPlayback() {
        if ( mVideoView != null ) {
            mVideoView.stopPlayback();
            // GONE rather than INVISIBLE, so the player takes no space until a new URL makes it
            // visible again.
            mVideoView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadVideoWithUrl(final String url, final boolean forceReload) {
        // A null or empty URL means no stream: playback stops and the remembered URI is cleared,
        // so the next non-empty URL always reloads.
        if (Strings.isNullOrEmpty(url)) {
            stopVideoPlayback();
            mCurrentPlayingURI = null;
        } else {
            try {
                final Uri videoUri = Uri.parse(url);
                // Reloads only when forced or when the URI differs; a repeated call with the same
                // URL and forceReload false does nothing.
                if (forceReload || !videoUri.equals(mCurrentPlayingURI)) {
                    mCurrentPlayingURI = videoUri;
                    listener.onProgressVisible(true);
                    // Any earlier stream is stopped before the new URI is set, and the player is
                    // made visible again because stopVideoPlayback may have hidden it.
                    mVideoView.stopPlayback();
                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setVideoURI(videoUri);
                    mVideoView.start();
                }
            } catch (Exception e) {
                // Any exception while parsing or starting is reported as a technical error instead
                // of being thrown to the presenter.
                listener.onVideoErrorListener(EventWidgetsPresenter.VideoErrorType.TECHNICAL_ERROR);
            }
        }
    }

    @Override
    public void setVideoAlignment(int alignment) {
        mVideoView.setAlignment(alignment);
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        if (enabled) {
            mVideoView.unMute();
        } else {
            mVideoView.mute();
        }
    }

    @Override
    public boolean isVideoPlaying() {
        // Returns false rather than failing when no player was found.
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    public int getVideoHeight() {
        // Both size getters report 0 when there is no player.
        return mVideoView != null ? mVideoView.getVideoHeight() : 0;
    }

    @Override
    public int getVideoWidth() {
        return mVideoView != null ? mVideoView.getVideoWidth() : 0;
    }

    @Override
    public void updateVisibility(boolean visible) {
        super.updateVisibility(visible);
        // Hiding the widget also stops playback.
        if (!visible) {
            stopVideoPlayback();
        }
    }

    /**
     * Receives callbacks from the player and from reloadVideoWithUrl; the three
     * onVideoErrorListener overloads carry a message, the player's what/extra codes, or a
     * presenter error type.
     */
    public interface Listener {
        void onProgressVisible(boolean visible);
        void onVideoInfoListener(int what, int extra);
        void onVideoShown();
        void onVideoErrorListener(String message);
        void onVideoErrorListener(int what, int extra);
        void onVideoErrorListener(EventWidgetsPresenter.VideoErrorType errorType);
        void onNoStreamAvailable();
    }
}
