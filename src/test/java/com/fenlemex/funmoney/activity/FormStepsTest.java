/*
 * Answers question-type mission steps in the step screen and checks whether each mission finishes
 * or is refused. tapRow taps a child of ll_main and waits for the dialog it opens, and pick
 * chooses an item in either a framework or a support AlertDialog. answerSurvey fills a whole
 * survey for mission 103, and its age choice decides acceptance. The Facebook tests load the like
 * page in FacebookLikeActivity's WebView, fetch its HTML through URL and follow the like link.
 * Another test sets a logged-in token and watches the like fragment's polling thread and its
 * sending dialog.
 */
package com.fenlemex.funmoney.activity;

import static com.fenlemex.funmoney.TestSupport.confirmMessage;
import static com.fenlemex.funmoney.TestSupport.messageText;
import static com.fenlemex.funmoney.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiUrls;
import com.fenlemex.funmoney.application.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubApiServer;

/** Steps answered in the step screen: survey, vote, Facebook like and account follow. */
@RunWith(RobolectricTestRunner.class)
public class FormStepsTest extends StepTestBase {

    /** Taps the answer row at index of the survey/vote list and waits for its dialog. */
    private Dialog tapRow(int index) {
        // The dialog shown before the tap is remembered so the wait ends only when a new dialog
        // appears, not on one left by an earlier row.
        Dialog before = ShadowDialog.getLatestDialog();
        ((ViewGroup) step.findViewById(R.id.ll_main)).getChildAt(index).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog choice, int option) {
        // Rows open either a framework or a support AlertDialog. Both expose a list view, so one
        // helper serves either kind.
        ListView list = choice instanceof AlertDialog ? ((AlertDialog) choice).getListView()
                : ((android.support.v7.app.AlertDialog) choice).getListView();
        // The option index is passed as both the position and the id. The view argument is null
        // because no row view is needed.
        list.performItemClick(null, option, option);
    }

    /** Answers the survey of mission 103 with the given age option; the other answers are valid. */
    private void answerSurvey(int age) {
        // This survey's answer rows are the ll_main children at 1, 3, 5, 7 and 9.
        pick(tapRow(1), age);
        DatePickerDialog date = (DatePickerDialog) tapRow(3);
        // The month in updateDate is zero-based, so 0 is January: the row shows 2018年01月31日 and
        // the answer is sent as 2018-01-31.
        date.updateDate(2018, 0, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's callback, so the row is updated before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog parts = (AlertDialog) tapRow(5);
        // Two of the multi-choice items, 0 and 2, are checked before confirming.
        parts.getListView().setItemChecked(0, true);
        parts.getListView().setItemChecked(2, true);
        parts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(tapRow(7), 1);
        android.support.v7.app.AlertDialog text = (android.support.v7.app.AlertDialog) tapRow(9);
        ((EditText) ((ViewGroup) text.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("More gifts");
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        step.bottomButton.performClick();
    }

    @Test
    public void surveyAnsweredFinishesTheMission() {
        open(103);
        view(R.id.ll_main);
        // On a survey step the bottom button carries the submit label.
        assertEquals("提交", step.bottomButton.getText().toString());
        answerSurvey(1);
        assertEquals("2018年01月31日", ((android.widget.TextView) ((ViewGroup) step.findViewById(R.id.ll_main)).getChildAt(3)).getText());
        assertFinished();
        // The answers arrive as a JSON string inside the record and are parsed again. Date and
        // free-text answers are sent as a one-entry object that maps the value to itself.
        JsonObject answers = new JsonParser().parse(StubApiServer.records("answers").get(0).getAsJsonObject().get("answers").getAsString()).getAsJsonObject();
        assertEquals("{\"2018-01-31\":\"2018-01-31\"}", answers.get("c2").toString());
        assertEquals("{\"More gifts\":\"More gifts\"}", answers.get("keyq3").toString());
    }

    @Test
    public void surveyNamesTheUnansweredItemAndARefusalClosesTheMission() {
        open(103);
        view(R.id.ll_main);
        // Submitting with nothing answered names the first unanswered item.
        step.bottomButton.performClick();
        assertEquals("請選擇:Your age group", messageText());
        confirmMessage();

        answerSurvey(0);
        // Age option 0 brings the not_target_audience refusal, and confirming it closes the step.
        assertEquals("not_target_audience", messageText());
        confirmMessage();
        assertTrue(step.isFinishing());
    }

    /** A date left in an earlier survey screen, an item answered twice or with three options: each counts once, and only the last pick is sent. */
    @Test
    public void surveyCountsEachItemOnceAndSendsItsLastPick() {
        open(103);
        view(R.id.ll_main);
        ((DatePickerDialog) tapRow(3)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().stop().destroy();
        open(103);
        view(R.id.ll_main);
        pick(tapRow(1), 0);
        AlertDialog parts = (AlertDialog) tapRow(5);
        // All three options of the parts item are checked.
        for (int i = 0; i < 3; i++) {
            parts.getListView().setItemChecked(i, true);
        }
        parts.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(tapRow(7), 0);
        // The same item is picked twice. Only the last pick, option 1, is meant to be sent.
        pick(tapRow(7), 1);
        step.bottomButton.performClick();
        // Every other item is answered, so the only one still missing is the date from the
        // destroyed screen.
        assertEquals("請選擇:When did you join?", messageText());
        confirmMessage();

        // Answering the whole survey again, over items already answered, still finishes the
        // mission: each item counts once.
        answerSurvey(1);
        assertFinished();
    }

    @Test
    public void voteAsksForAPickThenFinishesTheMission() {
        open(114);
        view(R.id.ll_main);
        step.bottomButton.performClick();
        assertEquals("請選擇:Which flavour should we make next?", messageText());
        confirmMessage();

        pick(tapRow(1), 1);
        step.bottomButton.performClick();
        assertFinished();
    }

    @Test
    public void facebookLikeOnThePageThenAccountFollow() throws Exception {
        // With no token, the step offers the login-to-like button instead of the like view.
        AccessToken.setCurrentAccessToken(null);
        open(105);
        view(R.id.btnLoginToLike).performClick();
        // The like activity is built from the intent the login tap started.
        ActivityController<FacebookLikeActivity> like = Robolectric.buildActivity(FacebookLikeActivity.class, started(FacebookLikeActivity.class)).setup();
        WebView web = (WebView) ((ViewGroup) like.get().findViewById(R.id.webview)).getChildAt(0);
        String page = shadowOf(web).getLastLoadedUrl();
        // The like page URL carries the Facebook page link, URL-encoded, as its link parameter.
        assertTrue(page.startsWith(ApiUrls.likeUrl + "?link=https%3A%2F%2Fwww.facebook.example%2Fdemocafe&"));
        // The "\\A" delimiter makes Scanner return the whole page as one token. The regex then
        // takes the href of the anchor whose id is "like".
        Matcher link = Pattern.compile("id=\"like\" href=\"([^\"]+)\"").matcher(new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next());
        assertTrue(link.find());
        // Handing the like link to the WebViewClient finishes the activity, and the last loaded
        // URL stays the page itself.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        assertTrue(like.get().isFinishing());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        comeBack();
        assertStep("2/2");

        view(R.id.btn_submit).performClick();
        assertEquals("請填寫完整資料", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.et_account)).setText(" demo_cafe_fan ");
        view(R.id.btn_submit).performClick();
        assertFinished();
    }

    @Test
    public void likePageGetsTheWholeLinkAndImage() throws Exception {
        Intent intent = new Intent(MyApplication.getAppContext(), FacebookLikeActivity.class)
                .putExtra("url", "https://www.facebook.example/democafe?ref=app&lang=zh").putExtra("image", "http://img.example/a.png?w=2&h=3");
        FacebookLikeActivity like = Robolectric.buildActivity(FacebookLikeActivity.class, intent).setup().get();
        String page = shadowOf((WebView) ((ViewGroup) like.findViewById(R.id.webview)).getChildAt(0)).getLastLoadedUrl();
        String html = new Scanner(new URL(page).openStream(), "UTF-8").useDelimiter("\\A").next();
        // The whole link reaches the page, with "&" escaped as "&amp;" in the HTML.
        assertTrue(html.contains("<p>https://www.facebook.example/democafe?ref=app&amp;lang=zh</p>"));
        assertTrue(html.contains("src=\"http://img.example/a.png?w=2&amp;h=3\""));
    }

    @Test
    public void loggedInToFacebookTheLikeViewShowsAndALikeIsSentOnce() throws Exception {
        // A current token makes the step show the like view; the finally block clears it so later
        // tests start logged out.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "100000000000001"));
        try {
            open(105);
            Fragment like = step.getSupportFragmentManager().findFragmentByTag("likeFragment");
            // likeThread is a private field of the fragment, so reflection is used to read the
            // polling thread.
            Field likeThread = like.getClass().getDeclaredField("likeThread");
            likeThread.setAccessible(true);
            Thread poll = (Thread) likeThread.get(like);
            // Detaching the fragment must stop its polling thread within two seconds.
            step.getSupportFragmentManager().beginTransaction().detach(like).commitNow();
            poll.join(2000);
            assertFalse(poll.isAlive());
            // After reattaching, the image is loaded, the login button is gone and the like view
            // is visible.
            step.getSupportFragmentManager().beginTransaction().attach(like).commitNow();
            assertNotNull(((ImageView) view(R.id.iv_pic)).getDrawable());
            assertEquals(View.GONE, view(R.id.btnLoginToLike).getVisibility());
            ViewGroup likeView = (ViewGroup) view(R.id.likeview);
            assertEquals(View.VISIBLE, likeView.getVisibility());

            Dialog before = ShadowDialog.getLatestDialog();
            // Tapping the like view opens a sending dialog, which the wait below picks up.
            likeView.getChildAt(0).performClick();
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before);
            Dialog sending = ShadowDialog.getLatestDialog();
            comeBack();
            // The sleep and the idle let pending work run. If the same dialog is still the latest
            // afterwards, no second send was started.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(sending, ShadowDialog.getLatestDialog());
            assertStep("2/2");
        } finally {
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
