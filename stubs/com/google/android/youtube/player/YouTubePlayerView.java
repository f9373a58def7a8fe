/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView (a video renderer, not served):
 * initialize() succeeds on the main looper with a player that shows nothing. Cueing loads the video,
 * play and pause drive the listeners, and a played video ends after VIDEO_LENGTH_MS of playing.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    static final long VIDEO_LENGTH_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Any developer key succeeds, with no check of the YouTube service; the real view can call
        // onInitializationFailure instead.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener stateListener;
        private PlaybackEventListener playbackListener;
        private String videoId;
        private boolean playing;
        private boolean started;
        private long remaining;
        private long playStart;

        private final Runnable end = new Runnable() {
            @Override
            public void run() {
                playing = false;
                playbackListener.onStopped();
                stateListener.onVideoEnded();
            }
        };

        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void cueVideo(final String id) {
            handler.removeCallbacks(end);
            videoId = id;
            playing = false;
            started = false;
            // Each video, whatever its id, lasts VIDEO_LENGTH_MS; onAdStarted and onError are
            // never called here.
            remaining = VIDEO_LENGTH_MS;
            stateListener.onLoading();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stateListener.onLoaded(id);
                }
            });
        }

        @Override
        public void play() {
            if (videoId == null || playing) {
                return;
            }
            playing = true;
            playStart = SystemClock.uptimeMillis();
            playbackListener.onPlaying();
            if (!started) {
                started = true;
                stateListener.onVideoStarted();
            }
            handler.postDelayed(end, remaining);
        }

        @Override
        public void pause() {
            if (!playing) {
                return;
            }
            playing = false;
            handler.removeCallbacks(end);
            remaining -= SystemClock.uptimeMillis() - playStart;
            playbackListener.onPaused();
        }
    }
}
