package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;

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

import java.util.List;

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
        TestSupport.login();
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
        controller = Robolectric.buildActivity(MissionDetailActivity.class, TestSupport.started(MissionDetailActivity.class)).setup();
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

    /** Waits for the step header to read "current/steps". */
    protected void assertStep(String header) {
        TestSupport.waitFor(() -> header.equals(((TextView) step.findViewById(R.id.tv_title_step)).getText().toString()));
    }

    protected void assertFinished() {
        assertEquals("mission_finished", TestSupport.started(MissionFinishActivity.class).getStringExtra("response_msg"));
    }
}
