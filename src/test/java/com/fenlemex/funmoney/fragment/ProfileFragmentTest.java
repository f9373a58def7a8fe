/*
 * Robolectric tests open MainActivity on page 3 through the Tabs helper and drive
 * ProfileFragment's view, first logged out and then logged in. Logged out, three account rows each
 * raise a login prompt whose positive button starts no activity. Logged in, the tab shows account
 * fields served by the stub server, and its share, FAQ and about rows start their screens, with
 * AboutUsActivity finishing from its return button.
 */
package com.fenlemex.funmoney.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.activity.AboutUsActivity;
import com.fenlemex.funmoney.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Profile tab: the logged-out and logged-in states and the rows anyone may open. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void loggedOutRowsNeedingAnAccountPromptToLogIn() {
        // Page 3 of the main pager is the Profile tab; Tabs.tab returns that fragment's view.
        MainActivity main = Tabs.main(3);
        View tab = Tabs.tab(main, ProfileFragment.class);
        assertTrue(tab.findViewById(R.id.include_profile_nologin).isShown());
        for (int row : new int[]{R.id.rl_profile_2, R.id.rl_profile_3, R.id.rl_profile_4}) {
            tab.findViewById(row).performClick();
            // Each row raises its own prompt, so the latest alert is always the one the click just
            // opened.
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(prompt.isShowing());
            assertEquals("請先登錄才可以了解此功能", shadowOf(prompt).getMessage().toString());
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Confirming the prompt starts no activity from the main screen.
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void loggedInShowsTheAccountAndOpensShareFaqAndAboutUs() {
        TestSupport.login();
        MainActivity main = Tabs.main(3);
        View tab = Tabs.tab(main, ProfileFragment.class);
        // Account data arrives asynchronously, so the uic "FM1001" is awaited first and the email
        // and two numbers are checked after it.
        TestSupport.waitFor(() -> Tabs.texts(tab).contains("FM1001"));
        assertTrue(Tabs.texts(tab).containsAll(java.util.Arrays.asList("demo@example.com", "600", "1250")));

        tab.findViewById(R.id.iv_profile_share).performClick();
        // Sharing starts a chooser; the share intent itself is wrapped in its EXTRA_INTENT and
        // carries the text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("一起來做任務賺積分吧！"));
        tab.findViewById(R.id.rl_profile_5).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("FAQ_android.html"));
        tab.findViewById(R.id.rl_profile_1).performClick();
        AboutUsActivity about = TestSupport.next(AboutUsActivity.class);
        about.findViewById(R.id.iv_aboutus_return).performClick();
        // The about screen's return button finishes it.
        assertTrue(about.isFinishing());
    }
}
