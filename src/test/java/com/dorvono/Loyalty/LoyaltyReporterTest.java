/*
 * Robolectric test that opens the registration screen in login mode and checks what reaches the
 * stub server. It expects a browse record when the login page appears, then a sign-in event after
 * the form is filled and the button is tapped. Each check reads the newest record of its kind
 * collected by StubApiServer.
 */
package com.dorvono.Loyalty;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.base.RegistrationActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubApiServer;

/** Loyalty reports from the screens reach the stub server's loyalty endpoints. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyReporterTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static JsonObject last(String kind) {
        // Waits until at least one record of the kind exists, then takes the last one, so an
        // earlier record of the same kind is passed over.
        TestSupport.waitFor(() -> StubApiServer.records(kind).size() > 0);
        return StubApiServer.records(kind).get(StubApiServer.records(kind).size() - 1).getAsJsonObject();
    }

    @Test
    public void loginScreenReportsItsBrowseAndSignInEvent() {
        Intent intent = new Intent(MyApplication.getAppContext(), RegistrationActivity.class)
                .putExtra("activity", "ProfileFragment").putExtra("type", "login").putExtra("isLogin", true);
        RegistrationActivity screen = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        // The login button appearing shows that the login page is laid out before its browse
        // record is read.
        TestSupport.waitFor(() -> screen.findViewById(R.id.btn_login) != null);
        JsonObject browse = last("browse");
        assertEquals("LoginFragment", browse.get("Name").getAsString());
        assertEquals("电邮登录", browse.get("Value").getAsString());
        // The expected device id is the telephony id that TestSupport.reset sets, not the Android
        // ID.
        assertEquals("356938035643809", browse.get("DeviceId").getAsString());

        ((TextView) screen.findViewById(R.id.et_login_email)).setText("demo@example.com");
        ((TextView) screen.findViewById(R.id.et_login_password)).setText("demo123");
        screen.findViewById(R.id.btn_login).performClick();
        JsonObject event = last("event");
        assertEquals("SIGNIN", event.get("Type").getAsString());
        assertEquals("demo@example.com", event.get("Description").getAsString());
        // The app key is expected to be the package name.
        assertEquals(MyApplication.getAppContext().getPackageName(), event.get("AppKey").getAsString());
    }
}
