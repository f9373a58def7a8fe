/*
 * Opens the step screens of missions 104, 106 and 115 through StepTestBase.open, then drives the
 * activities and results each step starts: the video player intents, the share button and package
 * check, and the photo picker with its upload preview. Most tests end with assertFinished, which
 * reads the response_msg extra of the started MissionFinishActivity. The photo tests go through
 * the shadow MediaStore and the stub server's upload records, and the last two check that a screen
 * stays or that nothing is started.
 */
package com.fenlemex.funmoney.activity;

import static com.fenlemex.funmoney.TestSupport.confirmMessage;
import static com.fenlemex.funmoney.TestSupport.messageText;
import static com.fenlemex.funmoney.TestSupport.next;
import static com.fenlemex.funmoney.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import stubserver.StubApiServer;

/** Video (YouTube, then a file video), share (Facebook, then WeChat through Umeng) and photo upload steps. */
@RunWith(RobolectricTestRunner.class)
public class MediaStepsTest extends StepTestBase {

    @Test
    public void youTubeThenFileVideoWatchedToTheEnd() {
        // The base class's setUp has already reset state and logged in, so open lands on mission
        // 104's first step.
        open(104);
        view(R.id.fl_video).performClick();
        // started returns the intent the step started for the YouTube screen; its "video" extra
        // carries the clip id.
        Intent youTube = started(YouTuBeVideoActivity.class);
        assertEquals("stubclip001", youTube.getStringExtra("video"));
        // The player activity is run from that same intent, and three seconds of main looper time
        // let its queued work run, after which the step header reads 2/2.
        Robolectric.buildActivity(YouTuBeVideoActivity.class, youTube).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertStep("2/2");

        view(R.id.fl_video).performClick();
        Activity player = next(PlayerActivity.class);
        // The player's VideoView is found as the first child of the content frame.
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(step.missionEffectsDetail.getVideo_path(), shadowOf(video).getVideoURIString());
        // Calling the completion listener by hand stands for playback reaching its end; no
        // MediaPlayer is needed, so null is passed.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFinished();
    }

    @Test
    public void facebookThenWeChatShare() {
        open(106);
        view(R.id.btn_share).performClick();
        assertStep("2/2");

        view(R.id.btn_share).performClick();
        // Without the package installed, the second share tap shows this prompt instead of
        // sharing, and the step stays.
        assertEquals("閣下需安裝或更新微信應用,才能繼續任務", messageText());
        confirmMessage();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a PackageInfo with only the package name through the shadow package manager
        // is enough for the check to find it, so the bottom button then completes the step.
        shadowOf(MyApplication.getAppContext().getPackageManager()).installPackage(weChat);
        step.bottomButton.performClick();
        assertFinished();
    }

    @Test
    public void pickedPhotoUploadedFinishesTheStepAfterAFailedUpload() throws Exception {
        open(115);
        assertEquals("上傳", step.bottomButton.getText().toString());
        step.bottomButton.performClick();
        // The button starts the picker for a result; the intent is kept so the result can be sent
        // back to it.
        Intent pick = shadowOf(step).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "poster.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver media = MyApplication.getAppContext().getContentResolver();
        // A row in the shadow MediaStore lets the picked Uri resolve to a file path through the
        // DATA column.
        Uri picked = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        File photo;
        try (Cursor c = media.query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            photo = new File(c.getString(0));
        }
        photo.getParentFile().mkdirs();
        // An empty file at that path makes the first upload fail.
        Files.write(photo.toPath(), new byte[0]);
        // An OK result with the Uri as data opens the preview screen.
        shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Activity preview = next(ShowUploadImageActivity.class);
        preview.findViewById(R.id.tv_upload).performClick();
        assertTrue(messageText().startsWith("Error:"));
        // After the error message, the preview stays open so the user can try again.
        assertFalse(preview.isFinishing());

        // Rewriting the same path with 2048 bytes makes the second tap on the same preview
        // succeed.
        Files.write(photo.toPath(), new byte[2048]);
        preview.findViewById(R.id.tv_upload).performClick();
        assertFinished();
        // The first upload record the stub server kept reports the file size as the string "2048".
        assertEquals("2048", StubApiServer.records("upload").get(0).getAsJsonObject().get("file.size").getAsString());
    }

    @Test
    public void photoWithAnUpperCaseExtensionUploads() throws Exception {
        open(115);
        // createTempFile keeps the suffix as given, so the photo's extension is upper case.
        File photo = File.createTempFile("camera", ".JPG");
        Files.write(photo.toPath(), new byte[2048]);
        // The preview is started by hand with these extras, under the keys as written, so the
        // picker is skipped.
        Intent upload = new Intent(MyApplication.getAppContext(), ShowUploadImageActivity.class).putExtra("imaePath", photo.getPath())
                .putExtra("effect_id", "" + step.missionEffectsDetail.getEffect_id()).putExtra("effect_module_code", "1014")
                .putExtra("program_id", "" + step.missionDetail.getProgram_id());
        Robolectric.buildActivity(ShowUploadImageActivity.class, upload).setup().get().findViewById(R.id.tv_upload).performClick();
        assertFinished();
    }

    @Test
    public void backBeforeTheYouTubePlayerIsReadyAsksBeforeLeaving() {
        // Not yet made visible, so the main looper has not delivered the player.
        Activity video = Robolectric.buildActivity(YouTuBeVideoActivity.class, new Intent(MyApplication.getAppContext(),
                YouTuBeVideoActivity.class).putExtra("video", "stubclip001")).create().start().resume().get();
        // The back key is sent straight to onKeyDown; the latest dialog is the question it shows,
        // and after its positive button the screen is still not finishing.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(video.isFinishing());
    }

    @Test
    public void pickedPhotoThatIsGoneOpensNoUpload() {
        open(115);
        step.bottomButton.performClick();
        Intent pick = shadowOf(step).getNextStartedActivityForResult().intent;
        // Taking the picker intent from the plain started list as well leaves that list empty, so
        // the null check at the end sees only activities started after the result.
        assertEquals(pick, shadowOf(step).getNextStartedActivity());
        // No row with id 999 was inserted, so this Uri resolves to no file.
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999);
        shadowOf(step).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(gone));
        // With no file behind the Uri, no preview screen is started.
        assertNull(shadowOf(step).getNextStartedActivity());
    }
}
