/*
 * Exercises MainActivity: its four tabs, the welcome and policy dialog shown when started with
 * ishow true, the back-key exit, and logins and logout that pass through the Profile tab. Logins
 * and logout come back to MainActivity as activity results. The tests take the started-for-result
 * request and hand the result code back themselves with receiveResult: 8 after email login and 9
 * after logout. Small helpers build the activity, select the Profile tab and read a tab's icon
 * resource.
 */
package com.fenlemex.funmoney.activity;

import static com.fenlemex.funmoney.fragment.RegistrationFlowTest.click;
import static com.fenlemex.funmoney.TestSupport.next;
import static com.fenlemex.funmoney.fragment.RegistrationFlowTest.text;
import static com.fenlemex.funmoney.fragment.RegistrationFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.base.RegistrationActivity;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubApiServer;

/** The main tabs, the policy dialog, and logging in and out from the Profile tab. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The ApiService singleton, used to check login state and to log out.
     */
    private ApiService api;

    @Before
    public void setUp() {
        TestSupport.reset();
        api = ApiService.getInstance(MyApplication.getAppContext());
    }

    /** The welcome and policy dialog on screen, or null. */
    public static Dialog policyDialog() {
        // The dialog is picked out as the one showing that contains a tv1 view; that view marks
        // the policy dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tv1) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The ishow extra decides whether the policy dialog appears when the activity starts.
     */
    private static MainActivity main(boolean ishow) {
        return TestSupport.homeShown(Robolectric.buildActivity(MainActivity.class,
                new Intent(MyApplication.getAppContext(), MainActivity.class).putExtra("ishow", ishow)).setup().get());
    }

    private static TabLayout.Tab tab(MainActivity main, int i) {
        return ((TabLayout) main.findViewById(R.id.tablelayout)).getTabAt(i);
    }

    private static int icon(MainActivity main, int i) {
        ImageView icon = tab(main, i).getCustomView().findViewById(R.id.imageview);
        // getCreatedFromResId gives the resource a drawable came from, so icons can be compared
        // with mipmap ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static MainActivity profileTab(MainActivity main) {
        tab(main, 3).select();
        // Idling after selecting tab 3 lets the Profile fragment's view settle before lookups.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static boolean loggedInShown(MainActivity main) {
        // Logged in means the login block is visible and the username text is not empty.
        return main.findViewById(R.id.include_profile_login).getVisibility() == View.VISIBLE
                && text(main, R.id.tv_profile_username).length() > 0;
    }

    @Test
    public void fourTabsSwitchPagesAndIcons() {
        MainActivity main = main(false);
        String[] titles = {"首頁", "紀錄", "兌換", "帳戶"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) tab(main, i).getCustomView().findViewById(R.id.textview)).getText());
        }
        assertEquals(R.mipmap.main_tab_select_icon1, icon(main, 0));
        // Selecting tab 2 moves the pager to page 2. Tab 2 then gets its selected icon and tab 0
        // goes back to its plain one.
        tab(main, 2).select();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        assertEquals(R.mipmap.main_tab_select_icon3, icon(main, 2));
        assertEquals(R.mipmap.main_tab_icon1, icon(main, 0));
    }

    @Test
    public void returningFlagsTheTabsToReload() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = TestSupport.homeShown(controller.get());
        tab(main, 1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_record_data).getVisibility());

        // Logged in elsewhere, then back to the tabs: the Record tab reloads on the next switch.
        TestSupport.login();
        // The activity goes back through restart after the login. The Record tab is left as it was
        // until another tab is selected.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_record_data).getVisibility());
        tab(main, 0).select();
        assertEquals(View.GONE, main.findViewById(R.id.ll_record_data).getVisibility());
    }

    @Test
    public void closedTabsAreNotKeptInTheStaticHandle() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.homeShown(controller.get());
        controller.pause().stop().destroy();
        // Destroying the activity must clear the static instance so it is not kept alive.
        assertNull(MainActivity.instance);
    }

    @Test
    public void backTwiceClosesTheApp() {
        MainActivity main = main(false);
        // The first back press only shows the press-again toast. The second opens a dialog and
        // sends a CLOSE event.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程式", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The exit itself (finish and System.exit 2 s later) is not run: it would end the test JVM.
        TestSupport.waitFor(() -> StubApiServer.records("event").toString().contains("\"CLOSE\""));
    }

    @Test
    public void policyDialogOpensPrivacyAndTermsAndCloses() {
        TestSupport.login();
        MainActivity main = main(true);
        Dialog dialog = policyDialog();
        String[] urls = {"http://app.example/privacypolicy.html", "http://app.example/TermsandConditions.html"};
        int[] links = {R.id.tv1, R.id.tv2};
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(links[i]).performClick();
            // The WebViewActivity is started on the application context, so the intent is read
            // from the application's shadow.
            Intent web = shadowOf((Application) MyApplication.getAppContext()).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra("url"));
        }
        // tv3 closes the dialog without starting anything.
        dialog.findViewById(R.id.tv3).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emailLoginFromTheProfileTabReturnsThereLoggedIn() {
        MainActivity main = profileTab(main(false));
        click(main, R.id.ll_profile_nologin_login);
        // The for-result request is taken before the form finishes so its result can be handed
        // back.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        RegistrationActivity form = next(RegistrationActivity.class);
        type(form, R.id.et_login_email, "demo@example.com");
        type(form, R.id.et_login_password, "demo123");
        click(form, R.id.btn_login);
        TestSupport.waitFor(form::isFinishing);
        // A successful email login finishes the form with result code 8.
        assertEquals(8, shadowOf(form).getResultCode());

        // The result is handed to MainActivity, which then shows the logged-in profile with the
        // email as the username.
        shadowOf(main).receiveResult(request.intent, 8, new Intent());
        TestSupport.waitFor(() -> loggedInShown(main));
        assertEquals("demo@example.com", text(main, R.id.tv_profile_username));
    }

    @Test
    public void facebookLoginFromTheProfileTabLogsInTheStandInsIdentity() {
        MainActivity main = profileTab(main(false));
        click(main, R.id.b_profile_nologin_facebook);
        TestSupport.waitFor(() -> loggedInShown(main));
        // The user id is kept for comparison after logging in again.
        String userId = User.getInstance(main).getUser_id();

        // The stand-in's identity (100000000000001) reached the server: logging in with it again is the same account.
        api.logout();
        Object[] again = TestSupport.call(cb -> api.loginWithFacebook("100000000000001", "Facebook User", "", cb));
        assertEquals(userId, ((User) again[0]).getUser_id());
    }

    @Test
    public void logoutFromEditProfileBlanksTheLoginAndOpensTheGuide() {
        TestSupport.login();
        MainActivity main = profileTab(main(false));
        TestSupport.waitFor(() -> loggedInShown(main));
        click(main, R.id.iv_profile_photo);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        EditProfileActivity edit = next(EditProfileActivity.class);
        click(edit, R.id.tv_profile_logout);
        // Logout finishes the edit screen at once, with result code 9.
        assertTrue(edit.isFinishing());
        assertEquals(9, shadowOf(edit).getResultCode());

        // The result for code 9 is delivered with null data. It logs out, blanks LOGININFO, opens
        // RegistrationActivity tagged with the caller name and finishes MainActivity.
        shadowOf(main).receiveResult(request.intent, 9, null);
        assertFalse(api.isLoggedIn());
        assertEquals("", SharedPrefs.getString(main, "LOGININFO"));
        assertEquals("BaseFragmentActivity", next(RegistrationActivity.class).getIntent().getStringExtra("activity"));
        assertTrue(main.isFinishing());
    }
}
