package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.fenlemex.funmoney.api.MissionEffectHandler;

/**
 * Plays the "videoUrl" extra of a video step; once it has played to the end the step is submitted
 * and the screen closes.
 */
public class PlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                MissionEffectHandler.getInstance().submitEffect();
                finish();
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        videoView.start();
    }
}
