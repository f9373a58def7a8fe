/*
 * Robolectric tests cover the Record tab, page 1 of the main pager. Logged in, the test builds a
 * history on the stub server by posting effect details for programs 101 to 115 and a submit and
 * next for program 102, then checks paging from 10 to 15 rows, filtering by status down to program
 * 102, that mission's completed steps in TaskHistoryItemActivity, and MissionActivity reopened
 * with mission 102. Logged out, the tab's tip switches the pager to the Profile page.
 */
package com.fenlemex.funmoney.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.activity.MissionActivity;
import com.fenlemex.funmoney.activity.TaskHistoryItemActivity;
import com.fenlemex.funmoney.api.ApiUrls;
import com.fenlemex.funmoney.bean.Missions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Record tab: history by status with load more, a mission's completed steps, the mission reopened. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void historyLoadsMoreFiltersByStatusAndReopensTheMission() {
        TestSupport.login();
        // Fifteen programs, each with an effect id made by appending "1" to its program id, e.g.
        // program 102 gets "1021".
        for (int id = 101; id <= 115; id++) {
            Tabs.post(ApiUrls.effectDetailInternationalizationUrl, "program_id", "" + id, "effect_id", id + "1");
        }
        // Only program 102 is submitted and moved on, so it alone carries the status filtered on
        // below.
        Tabs.post(ApiUrls.submitUrl, "program_id", "102", "effect_id", "1021");
        Tabs.post(ApiUrls.nextUrl, "program_id", "102");
        View tab = Tabs.tab(Tabs.main(1), RecordFragment.class);
        RecyclerView list = Tabs.rows(tab);
        // The first page shows 10 of the 15 records; scrolling to the last row loads the remaining
        // 5.
        assertEquals(10, list.getAdapter().getItemCount());
        list.scrollToPosition(9);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 15);

        tab.findViewById(R.id.rl_record_type).performClick();
        ViewGroup types = (ViewGroup) tab.findViewById(R.id.ll_record_typelist);
        assertEquals("已通過", Tabs.texts(types).get(2));
        types.getChildAt(3).performClick();
        // The filtered reload is asynchronous; a single row of view type 0 means only program
        // 102's record is left.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getAdapter().getItemViewType(0) == 0);
        assertTrue(Tabs.texts(list).containsAll(java.util.Arrays.asList("Visit the spring sale", "已通過")));

        Tabs.tap(list, 0);
        TaskHistoryItemActivity steps = TestSupport.next(TaskHistoryItemActivity.class);
        RecyclerView stepList = Tabs.rows(steps.getWindow().getDecorView());
        // The replaceAll drops ", 20xx-..." timestamps so the check does not depend on when the
        // step was recorded.
        assertEquals("[Open the sale page, 已通過, 10]", Tabs.texts(stepList).toString().replaceAll(", 20\\d\\d-[-\\d :]+", ""));
        Tabs.tap(stepList, 0);
        MissionActivity mission = TestSupport.next(MissionActivity.class);
        // The mission passed to MissionActivity under HOME_MISSION_KEY is program 102 posted
        // above.
        assertEquals(102, ((Missions) mission.getIntent().getSerializableExtra("HOME_MISSION_KEY")).getTask_id());
    }

    @Test
    public void loggedOutTabPointsToTheProfileTab() {
        MainActivity main = Tabs.main(1);
        View tip = Tabs.tab(main, RecordFragment.class).findViewById(R.id.tv_nodata_tologin);
        assertTrue(tip.isShown());
        tip.performClick();
        // The tip moves the main pager to page 3, the Profile tab.
        assertEquals(3, main.viewPager.getCurrentItem());
    }
}
