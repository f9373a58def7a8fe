package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.Missions;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Predicate;

/**
 * Opens a mission's step screen as the app does: the mission from the wall, MissionActivity, its start
 * bar, then the MissionDetailActivity it starts (logged in as the seed user).
 */
public abstract class StepTestBase {

    protected ActivityController<MissionDetailActivity> controller;
    protected MissionDetailActivity step;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.call(cb -> api().login("demo@example.com", "demo123", cb));
    }

    /** Leaves no singleton tied to this test's Application for later test classes. */
    @After
    public void tearDown() {
        TestSupport.reset();
    }

    protected static ApiService api() {
        return ApiService.getInstance(MyApplication.getAppContext());
    }

    protected MissionDetailActivity open(int taskId) {
        Missions mission = null;
        for (int page = 1; mission == null; page++) {
            int index = page;
            for (Object m : (List<?>) TestSupport.call(cb -> api().loadMissions("1", null, index, cb))[0]) {
                mission = ((Missions) m).getTask_id() == taskId ? (Missions) m : mission;
            }
        }
        Intent intent = new Intent(MyApplication.getAppContext(), MissionActivity.class).putExtra("HOME_MISSION_KEY", mission);
        MissionActivity detail = Robolectric.buildActivity(MissionActivity.class, intent).setup().get();
        View bar = detail.findViewById(R.id.rl_task_bottom);
        TestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
        bar.performClick();
        controller = Robolectric.buildActivity(MissionDetailActivity.class, started(MissionDetailActivity.class)).setup();
        step = controller.get();
        TestSupport.waitFor(() -> step.missionEffectsDetail != null);
        return step;
    }

    /** The user comes back to the step screen from another screen or app. */
    protected void comeBack() {
        controller.pause().stop().restart().start().resume();
    }

    /** A view of the step screen, once the step's fragment shows it. */
    protected View view(int id) {
        View[] found = new View[1];
        TestSupport.waitFor(() -> (found[0] = step.findViewById(id)) != null);
        return found[0];
    }

    protected static Intent started(Class<?> screen) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** The first activity start matching, waiting for it; earlier starts are passed over. */
    protected static Intent started(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf((Application) MyApplication.getAppContext()).getNextStartedActivity()) != null; ) {
                found[0] = wanted.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the step header to read "current/steps". */
    protected void assertStep(String header) {
        TestSupport.waitFor(() -> header.equals(((TextView) step.findViewById(R.id.tv_title_step)).getText().toString()));
    }

    protected void assertFinished() {
        assertEquals("mission_finished", started(MissionFinishActivity.class).getStringExtra("response_msg"));
    }

    /** The message dialog showing now (DialogManager/DialogUtil view_message), once one shows. */
    protected static Dialog messageDialog() {
        Dialog[] found = new Dialog[1];
        TestSupport.waitFor(() -> (found[0] = ShadowDialog.getLatestDialog()) != null && found[0].isShowing()
                && found[0].findViewById(R.id.tv_messsage_content) != null);
        return found[0];
    }

    protected static String messageText() {
        return ((TextView) messageDialog().findViewById(R.id.tv_messsage_content)).getText().toString();
    }
}
