package com.fenlemex.funmoney.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.util.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Test
    public void loginInfoPrefGivesTheUserAndLogoutBlanksIt() {
        TestSupport.reset();
        SharedPrefs.putString(MyApplication.getAppContext(), "LOGININFO", "{\"user_id\":\"7\",\"account\":\"a@b.com\"}");
        ApiService api = ApiService.getInstance(MyApplication.getAppContext());
        assertEquals("a@b.com", User.getInstance(MyApplication.getAppContext()).getAccount());

        SharedPrefs.putString(MyApplication.getAppContext(), "LOGININFO", "{\"user_id\":\"8\",\"account\":\"c@d.com\"}");
        assertEquals("8", User.getInstance(MyApplication.getAppContext()).getUser_id());

        api.logout();
        assertNull(User.getInstance(MyApplication.getAppContext()));
    }
}
