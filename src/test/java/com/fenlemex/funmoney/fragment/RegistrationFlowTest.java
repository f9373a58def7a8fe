/*
 * Robolectric tests drive the launch screen, RegistrationActivity's guide and its login, sign-up
 * and forgotten-password forms, and Facebook login from the guide, against StubApiServer. The
 * public static helpers launch, type, click and text work on any Activity; click and newUser idle
 * the main looper after each tap so posted work runs before the next check. Tests reach private
 * fields by reflection, the guide's autoScrollTimer and the server's running object, and the
 * Facebook test captures System.out to read the avatar URL the Profile tab prints.
 */
package com.fenlemex.funmoney.fragment;

import static com.fenlemex.funmoney.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.activity.MainActivityTest;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.base.RegistrationActivity;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.util.CaptchaManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import stubserver.StubApiServer;

/** Start, the registration guide, email sign-up and login, forgotten password and Facebook login from the guide. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest {

    /**
     * The ApiService singleton, used to check and clear the login and to call signUp directly.
     */
    private ApiService api;

    @Before
    public void setUp() {
        TestSupport.reset();
        api = ApiService.getInstance(MyApplication.getAppContext());
    }

    /** Launches the app as from the launcher and returns the screen it routes to. */
    public static <T extends Activity> T launch(Class<T> expected) {
        // The launch screen finishes after 110 ms of main-looper time and starts the screen it
        // routes to, which next then returns.
        Activity launcher = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(110));
        assertTrue(launcher.isFinishing());
        return next(expected);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as a dialog showing or the form switching,
        // before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the guide's "new user" dialog. */
    private static void newUser(RegistrationActivity guide, int button) {
        // The new-user dialog's negative button leads to the sign-up form and its positive button
        // to Facebook login, as the tests below use.
        click(guide, R.id.ll_new);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submit(Activity form, String email, String password, String again) {
        type(form, R.id.et_login_email, email);
        type(form, R.id.et_login_password, password);
        // The confirmation field is filled even in login mode, where it is hidden; login callers
        // pass "".
        type(form, R.id.et_login_password_again, again);
        click(form, R.id.btn_login);
    }

    private static String string(int id) {
        return MyApplication.getAppContext().getString(id);
    }

    private static int selectedDot(ViewGroup dots) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            // The selected dot is the one whose background was created from guide_point_selected;
            // -1 means no dot is selected.
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.guide_point_selected) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void startReportsTheDeviceAndRoutesByLogin() {
        // Built here rather than through launch so the routed screen's "activity" extra, naming
        // the launcher, can be read.
        Robolectric.buildActivity(BaseFragmentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(110));
        assertEquals("BaseFragmentActivity", next(RegistrationActivity.class).getIntent().getStringExtra("activity"));
        // The device report and the OPEN event reach the server asynchronously, so both are polled
        // before the package name is read.
        TestSupport.waitFor(() -> StubApiServer.records("device").size() > 0
                && StubApiServer.records("event").toString().contains("\"Type\":\"OPEN\""));
        assertEquals("com.fenlemex.funmoney", StubApiServer.records("device").get(0).getAsJsonObject().get("package_name").getAsString());

        TestSupport.login();
        // Once logged in, the launcher routes to MainActivity, with no "ishow" extra.
        assertFalse(launch(MainActivity.class).getIntent().hasExtra("ishow"));
    }

    @Test
    public void closedRegistrationScreenIsNotKeptInTheStaticHandle() {
        // The full lifecycle through destroy must leave the static instance null.
        Robolectric.buildActivity(RegistrationActivity.class).setup().pause().stop().destroy();
        assertNull(RegistrationActivity.instance);
    }

    @Test
    public void guidePagesSkipsAndOpensTheForms() {
        RegistrationActivity guide = launch(RegistrationActivity.class);
        ViewGroup dots = guide.findViewById(R.id.ll_point_container);
        assertEquals(3, dots.getChildCount());
        assertEquals(0, selectedDot(dots));
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // Jumping two pages without animation moves the selected dot to 2, showing the dots follow
        // the pager.
        pager.setCurrentItem(pager.getCurrentItem() + 2, false);
        assertEquals(2, selectedDot(dots));

        click(guide, R.id.ll_login);
        // The login form shows the login title and hides the confirmation field; the sign-up form
        // below shows the register title and the field.
        assertEquals(string(R.string.immediately_login2), text(guide, R.id.tv_login_title));
        assertEquals(View.GONE, guide.findViewById(R.id.et_login_password_again).getVisibility());
        click(guide, R.id.iv_login_return);
        newUser(guide, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(string(R.string.immediately_register), text(guide, R.id.tv_login_title));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.et_login_password_again).getVisibility());
        click(guide, R.id.iv_login_return);

        // Skipping opens MainActivity without "ishow", finishes the guide and leaves the user
        // logged out.
        click(guide, R.id.tv_registration_jump);
        assertFalse(next(MainActivity.class).getIntent().hasExtra("ishow"));
        assertTrue(guide.isFinishing());
        assertFalse(api.isLoggedIn());
    }

    @Test
    public void guideTimerStopsWhenTheGuideGoesAndStartsAgainOnReturn() throws Exception {
        RegistrationActivity guide = launch(RegistrationActivity.class);
        Field pageTimer = RegistrationFragment.class.getDeclaredField("autoScrollTimer");
        pageTimer.setAccessible(true);
        // The guide's RegistrationFragment is found by its "registrationFragment" tag and its
        // Timer read before the guide is left.
        Timer timer = (Timer) pageTimer.get(guide.getSupportFragmentManager().findFragmentByTag("registrationFragment"));
        click(guide, R.id.ll_login);
        // Timer.schedule throws IllegalStateException on a cancelled timer, so opening the login
        // form must have cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 1));
        click(guide, R.id.iv_login_return);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        // After the return a running timer must advance the pager one page from where it was.
        int page = pager.getCurrentItem();
        TestSupport.waitFor(() -> pager.getCurrentItem() == page + 1);
    }

    @Test
    public void loginFormKeepsItsModeAndFinishesAcrossARecreate() throws Exception {
        // The "activity" and "type" extras open the login form directly, and it must still show
        // the login title after a recreate.
        ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class,
                new Intent(MyApplication.getAppContext(), RegistrationActivity.class)
                        .putExtra("activity", "ProfileFragment").putExtra("type", "login")).setup();
        screen.recreate();
        assertEquals(string(R.string.immediately_login2), text(screen.get(), R.id.tv_login_title));

        // The device turns while the login request is out: the reply reaches the form left behind.
        Field server = StubApiServer.class.getDeclaredField("running");
        server.setAccessible(true);
        // The submit and the recreate both happen while this lock is held, and the wait then needs
        // the recreated screen to finish.
        synchronized (server.get(null)) {
            submit(screen.get(), "demo@example.com", "demo123", "");
            screen.recreate();
        }
        TestSupport.waitFor(screen.get()::isFinishing);
        assertEquals(8, shadowOf(screen.get()).getResultCode());
    }

    @Test
    public void signUpChecksTheFormThenLogsInWithThePolicyDialog() {
        RegistrationActivity form = launch(RegistrationActivity.class);
        newUser(form, DialogInterface.BUTTON_NEGATIVE);
        // Each row holds email, password, confirmation and the expected toast: an empty email, an
        // address without a domain, a five-character password and a mismatched confirmation are
        // each refused.
        String[][] cases = {
                {"", "secret1", "secret1", string(R.string.info_not_finish)},
                {"new@", "secret1", "secret1", string(R.string.not_email)},
                {"new@example.com", "abc12", "abc12", "密碼必須是6-20位 由數字及字母組成的組合"},
                {"new@example.com", "secret1", "secret2", "確認密碼必須和登入密碼一樣"},
        };
        for (String[] c : cases) {
            submit(form, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        submit(form, "new@example.com", "secret1", "secret1");
        TestSupport.waitFor(form::isFinishing);
        // The sign-up logs the new account in, and MainActivity then shows the policy dialog with
        // R.id.ll hidden.
        assertEquals("new@example.com", User.getInstance(form).getAccount());
        MainActivity main = next(MainActivity.class);
        assertTrue(MainActivityTest.policyDialog().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.ll).getVisibility());

        // The referral code given to ApiService.signUp reaches the server.
        api.logout();
        // Logged out first so signUp starts fresh; the referee uic on the returned User must equal
        // the code passed in.
        User invited = (User) TestSupport.call(cb -> api.signUp("invited@example.com", "secret1", "FM1001", cb))[0];
        assertEquals("FM1001", invited.getReferee_uic());
    }

    @Test
    public void loginRefusesAWrongPasswordAndShowsThePolicyOnlyOnTheFirstLogin() {
        RegistrationActivity form = launch(RegistrationActivity.class);
        click(form, R.id.ll_login);
        submit(form, "demo@example.com", "", "");
        // An empty password is reported inline in tv_login_msg rather than as a toast.
        assertEquals(string(R.string.info_not_finish), text(form, R.id.tv_login_msg));
        submit(form, "demo@example.com", "wrong1", "");
        TestSupport.waitFor(() -> "登入失败".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password leaves the form open and the user logged out.
        assertFalse(form.isFinishing());
        assertFalse(api.isLoggedIn());

        submit(form, "demo@example.com", "demo123", "");
        TestSupport.waitFor(form::isFinishing);
        // The first login passes "ishow" true, while a second login of the same account after
        // logout passes no "ishow", so the policy shows only once.
        assertTrue(next(MainActivity.class).getIntent().getBooleanExtra("ishow", false));

        api.logout();
        form = launch(RegistrationActivity.class);
        click(form, R.id.ll_login);
        submit(form, "demo@example.com", "demo123", "");
        TestSupport.waitFor(form::isFinishing);
        assertFalse(next(MainActivity.class).getIntent().hasExtra("ishow"));
    }

    @Test
    public void forgotPasswordChecksTheCaptchaAndTheAddress() {
        RegistrationActivity form = launch(RegistrationActivity.class);
        click(form, R.id.ll_login);
        click(form, R.id.tv_login_forget);
        // The expected code comes from CaptchaManager; appending "x" makes the entry wrong.
        String code = CaptchaManager.getInstance().getCode();
        type(form, R.id.et_forget_email, "demo@example.com");
        type(form, R.id.et_forget_code, code + "x");
        click(form, R.id.btn_forget_confirm);
        assertEquals(string(R.string.forget_code_error), ShadowToast.getTextOfLatestToast());

        // An upper-cased copy of the code passes the check, and the unknown address then fails on
        // the server with its toast.
        type(form, R.id.et_forget_code, CaptchaManager.getInstance().getCode().toUpperCase());
        type(form, R.id.et_forget_email, "nobody@example.com");
        click(form, R.id.btn_forget_confirm);
        TestSupport.waitFor(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        type(form, R.id.et_forget_email, "demo@example.com");
        click(form, R.id.btn_forget_confirm);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("A password reset email has been sent"));
        // A sent reset returns the form to login mode, and the server records exactly one reset
        // request.
        assertEquals(string(R.string.immediately_login2), text(form, R.id.tv_login_title));
        assertEquals(1, StubApiServer.records("reset").size());
    }

    @Test
    public void facebookLoginFromTheGuideLogsInTheStandInsIdentity() {
        RegistrationActivity guide = launch(RegistrationActivity.class);
        // The positive button logs in through Facebook, so the account becomes the Facebook id
        // "100000000000001".
        newUser(guide, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(guide::isFinishing);
        assertEquals("100000000000001", User.getInstance(guide).getAccount());
        MainActivity main = TestSupport.homeShown(next(MainActivity.class));
        assertTrue(main.getIntent().getBooleanExtra("ishow", false));
        MainActivityTest.policyDialog().findViewById(R.id.tv3).performClick();
        click(main, R.id.iv);

        // The Profile tab: the stand-in's name, the avatar from the Facebook id, no second policy dialog.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            main.viewPager.setCurrentItem(3);
            shadowOf(Looper.getMainLooper()).idle();
            TestSupport.waitFor(() -> "Facebook User".equals(text(main, R.id.tv_profile_username)));
        } finally {
            System.setOut(out);
        }
        // The avatar URL, built from the Facebook id, is checked in what the tab printed.
        assertTrue(printed.toString().contains("====http://graph.facebook.com/100000000000001/picture?type=large"));
        // Opening the Profile tab raises no second policy dialog, and the pager stays on page 3.
        assertNull(MainActivityTest.policyDialog());
        assertEquals(3, main.viewPager.getCurrentItem());
    }
}
