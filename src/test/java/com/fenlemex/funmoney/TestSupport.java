package com.fenlemex.funmoney;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fenlemex.funmoney.api.ApiClient;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.EffectTypesManager;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.fragment.HomeFragment;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.SharedPrefs;
import com.fenlemex.funmoney.util.SystemUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import okhttp3.Dispatcher;
import stubserver.StubApiServer;

/**
 * Shared test helpers: the stub API server in-process (one per JVM) with its state reseeded, the app's
 * process-wide singletons dropped (Robolectric makes a new Application per test while statics keep the
 * old context), device ids set, and waiting for HTTP round trips under the paused main looper.
 */
public final class TestSupport {

    /** Static fields (class, name) that hold process-wide objects tied to an earlier test's Application. */
    private static final Object[][] SINGLETONS = {
            {ApiService.class, "instance"}, {ApiClient.class, "instance"}, {User.class, "instance"},
            {EffectTypesManager.class, "instance"}, {SystemUtils.class, "deviceIdCache"},
            {OkHttpUtils.class, "mainHandler"},
            {DialogManager.class, "dialog"}, {DialogUtil.class, "dialog"},
    };

    private TestSupport() {
    }

    /** Call first in each test (@Before): server up with fresh state, fresh singletons, device ids set. */
    public static void reset() {
        Context context = MyApplication.getAppContext();
        try {
            StubApiServer.start(context.getString(R.string.api_base_url));
            StubApiServer.reseed();
            // Replies to an earlier test's requests must not reach this test's screens: let those
            // requests finish, then drop what they posted to the main looper.
            Dispatcher dispatcher = OkHttpUtils.getOkHttpClient().dispatcher();
            for (int i = 0; i < 250 && dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() > 0; i++) {
                Thread.sleep(20);
            }
            Field mainHandler = OkHttpUtils.class.getDeclaredField("mainHandler");
            mainHandler.setAccessible(true);
            if (mainHandler.get(null) != null) {
                ((Handler) mainHandler.get(null)).removeCallbacksAndMessages(null);
            }
            for (Object[] singleton : SINGLETONS) {
                Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "stubdevice01");
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "stubdevice01");
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setNetworkOperatorName("Stub Mobile");
        // An installed app always has a signing certificate; Robolectric's package has none.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
    }

    /**
     * Waits for Home's opening pop-up, which the main tabs show on arrival: a tab switch or another
     * screen before its reply arrives would stop Home under it.
     */
    public static <T extends FragmentActivity> T homeShown(T main) {
        waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HomeFragment) {
                    return fragment.getChildFragmentManager().findFragmentByTag("NewDialogFragment") != null;
                }
            }
            // No Home page: the pager was not laid out (a dialog opened over the tabs at once).
            return true;
        });
        return main;
    }

    /** Idles the main looper in a short bounded loop (about 5 s) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Logs in the seed user, demo@example.com. */
    public static void login() {
        login("demo@example.com", "demo123");
    }

    /** Logs in through ApiService; the first-login policy dialog is marked as seen. */
    public static void login(String email, String password) {
        call(cb -> ApiService.getInstance(MyApplication.getAppContext()).login(email, password, cb));
        SharedPrefs.putBoolean(MyApplication.getAppContext(), email, true);
    }

    /** The message dialog showing now (DialogManager/DialogUtil view_message), once one shows. */
    public static Dialog messageDialog() {
        Dialog[] found = new Dialog[1];
        waitFor(() -> (found[0] = ShadowDialog.getLatestDialog()) != null && found[0].isShowing()
                && found[0].findViewById(R.id.tv_messsage_content) != null);
        return found[0];
    }

    public static String messageText() {
        return ((TextView) messageDialog().findViewById(R.id.tv_messsage_content)).getText().toString();
    }

    /** Taps the showing message dialog's button. */
    public static void confirmMessage() {
        messageDialog().findViewById(R.id.tv_messsage_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent started(Class<?> screen) {
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** The first activity start matching, waiting for it; earlier starts are passed over. */
    public static Intent started(Predicate<Intent> wanted) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf((Application) MyApplication.getAppContext()).getNextStartedActivity()) != null; ) {
                found[0] = wanted.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next start of the screen, created and shown as Android would. */
    public static <T extends Activity> T next(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Makes one ApiService call and waits for its callback: [0] what onSuccess got, [1] what onError got. */
    public static Object[] call(Consumer<ResultCallback> request) {
        final Object[] result = new Object[2];
        request.accept(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                result[0] = object;
            }

            @Override
            public void onError(Object object) {
                result[1] = object == null ? "null" : object;
            }
        });
        waitFor(() -> result[0] != null || result[1] != null);
        return result;
    }
}
