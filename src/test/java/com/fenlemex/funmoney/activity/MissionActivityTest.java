/*
 * Opens MissionActivity as a Home row does, with a Missions entry found through
 * ApiService.loadMissions put under HOME_MISSION_KEY, then follows its info row, start bar, member
 * info screen and finish screen. open waits until the join count is filled in or the screen has
 * started another activity, since for some missions a further screen comes first. Several tests
 * check what the app sent through StubApiServer.records, or change server state behind the screen
 * with Tabs.post and then cycle its lifecycle so it loads again.
 */
package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ApiUrls;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.InCome;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.fragment.Tabs;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.StubApiServer;

/** A mission's screens: detail (from a Home row), advertiser info, start, member info, finish. */
@RunWith(RobolectricTestRunner.class)
public class MissionActivityTest {

    private ApiService api;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The ApiService instance is taken after reset, so it belongs to this test's Application.
        api = ApiService.getInstance(MyApplication.getAppContext());
    }

    /** The wall's entry for a mission, as a Home row hands it on (system order, pages 1 and 2). */
    @SuppressWarnings("unchecked")
    private Missions wallEntry(int id) {
        // Only pages 1 and 2 of category "0" are scanned; a mission on neither page throws an
        // AssertionError.
        for (int page = 1; page <= 2; page++) {
            // The lambda needs an effectively final copy of the loop variable.
            final int p = page;
            // call returns the callback's arguments; element 0 is the page's mission list.
            for (Missions m : (List<Missions>) TestSupport.call(cb -> api.loadMissions("0", null, p, cb))[0]) {
                if (m.getTask_id() == id) {
                    return m;
                }
            }
        }
        throw new AssertionError("no mission " + id);
    }

    private ActivityController<MissionActivity> open(int id) {
        Intent intent = new Intent(MyApplication.getAppContext(), MissionActivity.class).putExtra("HOME_MISSION_KEY", wallEntry(id));
        ActivityController<MissionActivity> screen = Robolectric.buildActivity(MissionActivity.class, intent).setup();
        // The join count filling in means the detail loaded; a started activity means the screen
        // went elsewhere first, so open does not wait forever.
        TestSupport.waitFor(() -> text(screen.get(), R.id.tv_mission_joinnumber).length() > 0
                || shadowOf((Application) MyApplication.getAppContext()).peekNextStartedActivity() != null);
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeRowOpensDetailAndInfoAndStartAsksToLogIn() {
        // homeShown hands back the main screen with its Home tab showing.
        MainActivity main = TestSupport.homeShown(Robolectric.buildActivity(MainActivity.class).setup().get());
        RecyclerView list = main.findViewById(R.id.home_recycleview);
        TestSupport.waitFor(() -> list.getLayoutManager().findViewByPosition(1) != null);
        View row = list.getLayoutManager().findViewByPosition(1);
        // The tap is sent as a down and up MotionEvent pair 50 ms apart, at x 10 and 10 px below
        // the row's top, so the list's own touch handling picks the row at position 1.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
        Activity mission = TestSupport.next(MissionActivity.class);
        ImageView logo = mission.findViewById(R.id.iv_program_logo);
        // Glide's placeholder is a plain BitmapDrawable; the arrived logo is not.
        TestSupport.waitFor(() -> logo.getDrawable() != null && !(logo.getDrawable() instanceof BitmapDrawable));
        assertEquals("Shop at Demo Mall", text(mission, R.id.tv_program_name));
        assertEquals("1USD=2.5FUN", text(mission, R.id.tv_task_fun));
        assertEquals("Place an order at Demo Mall", text(mission, R.id.tv_flow));
        // The header reads 1/1 because this mission has one step, and it shows one task picture.
        assertEquals("1/1", text(mission, R.id.tv_num));
        assertEquals(1, ((ViewGroup) mission.findViewById(R.id.ll_mission_task_pic)).getChildCount());

        mission.findViewById(R.id.rl_info).performClick();
        assertEquals("Demo Mall sells electronics and fashion.", text(TestSupport.next(MissionInfoActivity.class), R.id.tv_mission_info));

        // Starting while logged out shows the log-in message; after it is confirmed the mission
        // screen finishes and the main pager is on item 3.
        mission.findViewById(R.id.rl_mission_flow_bg).performClick();
        assertEquals("請先登入才可進行任務", TestSupport.messageText());
        TestSupport.confirmMessage();
        assertTrue(mission.isFinishing());
        assertEquals(3, main.viewPager.getCurrentItem());
    }

    @Test
    public void expiredMissionSaysSo() {
        TestSupport.login();
        MissionActivity mission = open(116).get();
        // Mission 116's start bar still shows, but tapping it gives the expired message instead of
        // a step screen.
        assertEquals(View.VISIBLE, mission.findViewById(R.id.rl_task_bottom).getVisibility());
        mission.findViewById(R.id.rl_task_bottom).performClick();
        assertEquals("對不起,該活動已失效!", TestSupport.messageText());
    }

    @Test
    public void missingMemberInfoIsAskedSavedAndTheMissionShows() {
        TestSupport.login();
        ActivityController<MissionActivity> screen = open(117);
        // The program name stays empty while the member info is missing, because the screen starts
        // OrientationActivity first.
        assertEquals("", text(screen.get(), R.id.tv_program_name));
        screen.pause().stop();
        Activity orientation = TestSupport.next(OrientationActivity.class);
        ((DatePicker) orientation.findViewById(R.id.dp_birthday)).updateDate(1991, 3, 9);
        ((RadioButton) orientation.findViewById(R.id.rb_female)).setChecked(true);
        orientation.findViewById(R.id.btn_orientation_submit).performClick();
        TestSupport.waitFor(orientation::isFinishing);
        // The report reaches the stub server on its own schedule, so the test waits for exactly
        // one record.
        TestSupport.waitFor(() -> StubApiServer.records("age_sex").size() == 1);
        JsonObject report = StubApiServer.records("age_sex").get(0).getAsJsonObject();
        // DatePicker months count from zero, so month index 3 reaches the report as 04, and the
        // female button is sent as Gender "2".
        assertEquals("2 1991-04-09", report.get("Gender").getAsString() + " " + report.get("BornDate").getAsString());

        // Restarting and resuming the mission screen loads it again, and with the member info
        // saved the preview now shows.
        screen.restart().resume();
        TestSupport.waitFor(() -> text(screen.get(), R.id.tv_program_name).equals("Members' preview"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void finishingTheLastStepShowsTheFinishedScreenAndAddsPoints() {
        TestSupport.login();
        MissionActivity mission = open(102).get();
        // Mission 102 has a single step, so submitting it finishes the mission.
        mission.findViewById(R.id.rl_task_bottom).performClick();
        Activity step = TestSupport.next(MissionDetailActivity.class);
        TestSupport.waitFor(() -> text(step, R.id.tv_title_content).equals("Open the sale page"));
        // The step icon shows the step's instructions as a message.
        step.findViewById(R.id.iv_step).performClick();
        assertEquals("1、Open the page and look around", TestSupport.messageText());
        step.findViewById(R.id.btn_mission_bottom).performClick();
        Activity finished = TestSupport.next(MissionFinishActivity.class);
        assertEquals("mission_finished", finished.getIntent().getStringExtra("response_msg"));
        // The finished screen lists each done step, numbered, as a child of ll_effect.
        assertEquals("1. Open the sale page", ((TextView) ((ViewGroup) finished.findViewById(R.id.ll_effect)).getChildAt(0)).getText().toString());
        assertTrue(step.isFinishing());
        finished.findViewById(R.id.iv_finish_return).performClick();
        // Returning from the finished screen closes it and the mission screen together.
        assertTrue(mission.isFinishing() && finished.isFinishing());

        User user = (User) TestSupport.call(cb -> api.fetchUserInfo(cb))[0];
        // The user's counts and first income record, read back from the server, show the mission's
        // points were added.
        assertEquals("610 1260", user.getWow_count() + " " + user.getTotal());
        List<InCome> income = (List<InCome>) TestSupport.call(cb -> api.loadIncomeRecords(1, 0, cb))[0];
        assertEquals("Visit the spring sale 10.0", income.get(0).getTask_title() + " " + income.get(0).getTask_integral());
    }

    @Test
    public void stepsFinishedMeanwhileHideTheStartBarOnReturn() {
        TestSupport.login();
        ActivityController<MissionActivity> screen = open(104);
        View bar = screen.get().findViewById(R.id.rl_task_bottom);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Both of mission 104's steps are submitted straight to the server, behind the screen's
        // back.
        Tabs.post(ApiUrls.submitUrl, "program_id", "104", "effect_id", "1041");
        Tabs.post(ApiUrls.submitUrl, "program_id", "104", "effect_id", "1042");
        // Coming back to the screen makes it load again, and with no step left the start bar
        // hides.
        screen.pause().stop().restart().start().resume();
        TestSupport.waitFor(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void stepFinishedMeanwhileIsSubmittedByTheBottomButtonAfterAFailedConfirm() throws Exception {
        TestSupport.login();
        MissionActivity mission = open(106).get();
        // Step 1061 is submitted behind the screen, so the step screen opens with a message about
        // it.
        Tabs.post(ApiUrls.submitUrl, "program_id", "106", "effect_id", "1061");
        mission.findViewById(R.id.rl_task_bottom).performClick();
        Activity step = TestSupport.next(MissionDetailActivity.class);
        TestSupport.messageDialog();
        StubApiServer.stop();
        // With the server down, confirming that message fails its request, and the failure is a
        // second message to confirm.
        TestSupport.confirmMessage();
        TestSupport.confirmMessage();
        // The server comes back with its seed state, so the step is open again.
        StubApiServer.start(step.getString(R.string.api_base_url));
        // The bottom button submits the step again against the restarted server, and the header
        // moves on to the second step.
        step.findViewById(R.id.btn_mission_bottom).performClick();
        TestSupport.waitFor(() -> text(step, R.id.tv_title_step).equals("2/2"));
    }
}
