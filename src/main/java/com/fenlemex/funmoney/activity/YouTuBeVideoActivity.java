/*
 * Plays one video full screen in a chromeless player. The activity registers itself as the init,
 * state and playback listener. onCreate starts initialization; success cues the video, and
 * onLoaded starts it. A user-recoverable init failure shows a dialog tied to recoveryRequestCode,
 * and any activity result carrying that code retries initialization. Pressing back pauses playback
 * and asks whether to leave. Most playback callbacks only write a log line.
 */
package com.fenlemex.funmoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.MissionEffectHandler;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.Logger;

/**
 * Plays the video given by the "video" extra full screen. The effect is submitted only from onVideoEnded().
 * Leaving through an error or the back dialog submits nothing.
 */
public class YouTuBeVideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener,
        YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {
    private ProgressBar progressBar;

    /**
     * Null until initialization succeeds, which is why onKeyDown checks it before pausing or
     * resuming.
     */
    private YouTubePlayer player;
    private AlertDialog exitDialog;

    /**
     * Ties the recovery dialog to onActivityResult, which retries only for this code.
     */
    private int recoveryRequestCode = 1;
    private String videoId;
    private YouTubePlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_youtube);

        progressBar = (ProgressBar) findViewById(R.id.pb);
        videoId = getIntent().getStringExtra("video");
        playerView = (YouTubePlayerView) findViewById(R.id.youtube);
        // Initialization finishes later, through onInitializationSuccess or
        // onInitializationFailure on this activity.
        playerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer,
            boolean wasRestored) {
        // CHROMELESS hides the player controls, so the video cannot be seeked or skipped from the
        // player UI.
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        player = youTubePlayer;
        youTubePlayer.setPlayerStateChangeListener(this);
        youTubePlayer.setPlaybackEventListener(this);
        // A restored player keeps its earlier video, so cueing again would restart it. cueVideo
        // loads without playing; playback starts in onLoaded.
        if (!wasRestored) {
            youTubePlayer.cueVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(this, recoveryRequestCode).show();
        } else {
            // No separator is added between the prefix and the result text. The activity stays
            // open with no player.
            String errorMessage = "Error initializing YouTube player"
                    + result.toString();
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Initialization is retried for any result code returned by the recovery dialog, including
        // a cancel.
        if (requestCode == recoveryRequestCode) {
            // Retry initialization
            getPlayerView().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    /**
     * Gives the player view as a Provider, so onActivityResult can initialize it again.
     */
    protected YouTubePlayer.Provider getPlayerView() {
        return playerView;
    }

    @Override
    public void onLoading() {
        Logger.printLine("===onLoading");
    }

    @Override
    public void onLoaded(String loadedVideoId) {
        Logger.printLine("===onLoaded:  " + loadedVideoId);
        // Playback starts only when a video id was actually loaded.
        if (loadedVideoId != null) {
            player.play();
        }
    }

    @Override
    public void onAdStarted() {
        Logger.printLine("===onAdStarted");
    }

    @Override
    public void onVideoStarted() {
        Logger.printLine("===onVideoStarted");
    }

    @Override
    public void onVideoEnded() {
        Logger.printLine("===onVideoEnded");
        MissionEffectHandler.getInstance().submitEffect();
        this.finish();
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason reason) {
        Logger.printLine("===onError");
        DialogManager.showMessageDialog(this, "未知錯誤", "已瞭解", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissDialog();
                finish();
            }
        });
    }

    @Override
    public void onPlaying() {
        Logger.printLine("===onPlaying");
    }

    @Override
    public void onPaused() {
        Logger.printLine("===onPaused");
    }

    @Override
    public void onStopped() {
        Logger.printLine("===onStopped");
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        Logger.printLine("===onBuffering:  " + isBuffering);
    }

    @Override
    public void onSeekTo(int i) {
        Logger.printLine("===onSeekTo");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the back key's down event is taken over; every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (player != null) {
                player.pause();
            }

            // Kept in a field so both button listeners can dismiss it; each back press builds a
            // new one. The negative button leaves the player, and the positive one resumes
            // playback.
            exitDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("退出播放將無法繼續進行任務，你確定要退出嗎？")
                    .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitDialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            exitDialog.dismiss();
                            if (player != null) {
                                player.play();
                            }
                        }
                    }).show();
            // Consuming the key stops the default back action, so the activity closes only through
            // the dialog.
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
