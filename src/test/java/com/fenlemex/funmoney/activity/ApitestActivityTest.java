/*
 * Robolectric tests that tap buttons on ApitestActivity and read the results back. User info and
 * sign-up report through toasts. Effect types, income and mission detail log lines under the
 * FUNMONEY tag. The mission list request shows under the Logger's funmoney tag. Each test starts
 * from TestSupport.reset, so the stub server and singletons are fresh.
 */
package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ApiUrls;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The developers' API test screen (nothing starts it; started directly) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ApitestActivityTest {

    private ApitestActivity screen;

    @Before
    public void setUp() {
        TestSupport.reset();
        screen = Robolectric.buildActivity(ApitestActivity.class).setup().get();
    }

    private String toastAfter(int button) {
        // Clearing the recorded toasts first makes the wait below end on this tap's toast, not on
        // an earlier one.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void userInfoAndSignUpButtonsShowTheirResults() {
        // With no one logged in yet, the user info button's toast must be its fixed message.
        assertEquals("用户未登录", toastAfter(R.id.btnGetUserInfo));

        // The sign-up toast is the new user's id, which must match the User singleton; logging out
        // and back in must return that same id.
        String userId = toastAfter(R.id.btnEmailRegiste);
        assertEquals(User.getInstance(MyApplication.getAppContext()).getUser_id(), userId);
        ApiService api = ApiService.getInstance(MyApplication.getAppContext());
        api.logout();
        assertEquals(userId, ((User) TestSupport.call(cb -> api.login("newuser@mail.example", "YOUR_PASSWORD", cb))[0]).getUser_id());
    }

    @Test
    public void effectTypeAndIncomeButtonsLogTheirLists() {
        screen.findViewById(R.id.btnGetEffectType).performClick();
        // The effect-type list logs one line per type, and the count of nine is what ends the
        // wait, since the lines arrive asynchronously.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("FUNMONEY").size() == 9);
        assertEquals("全部", ShadowLog.getLogsForTag("FUNMONEY").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("FUNMONEY").stream().anyMatch(item -> item.msg.equals("打卡")));

        TestSupport.login();
        screen.findViewById(R.id.btnGetUserInCome).performClick();
        // Income adds three lines after the nine effect-type lines, so index 9 is its first.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("FUNMONEY").size() == 12);
        assertEquals("Invite reward: friend@example.com", ShadowLog.getLogsForTag("FUNMONEY").get(9).msg);
    }

    @Test
    public void missionsAndMissionDetailButtonsAskForThem() {
        screen.findViewById(R.id.btnGetMissions).performClick();
        // The list is only checked for having gone out: the wait ends on a Logger line that starts
        // with the wall list URL followed by an arrow.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("funmoney").stream().anyMatch(item -> item.msg.startsWith(ApiUrls.wallListUrl + " -> ")));
        screen.findViewById(R.id.btnGetMissionsDetail).performClick();
        // Detail is the only FUNMONEY line in this test, because the list request logs under the
        // lowercase tag.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("FUNMONEY").size() == 1);
        assertEquals("Shop at Demo Mall", ShadowLog.getLogsForTag("FUNMONEY").get(0).msg);
    }
}
