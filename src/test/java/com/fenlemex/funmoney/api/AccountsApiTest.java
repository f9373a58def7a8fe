package com.fenlemex.funmoney.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.SuccessMessage;
import com.fenlemex.funmoney.bean.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs through ApiService against the stub API server (seed user demo@example.com / demo123). */
@RunWith(RobolectricTestRunner.class)
public class AccountsApiTest {

    private ApiService api;

    @Before
    public void setUp() {
        TestSupport.reset();
        api = ApiService.getInstance(MyApplication.getAppContext());
    }

    private User login(String email, String password) {
        Object[] result = TestSupport.call(cb -> api.login(email, password, cb));
        return (User) result[0];
    }

    @Test
    public void signUpLogsInAndTheNewAccountLogsInAgain() {
        User user = (User) TestSupport.call(cb -> api.signUp("new@example.com", "secret1", "", cb))[0];
        assertEquals("new@example.com", user.getAccount());
        assertTrue(api.isLoggedIn());

        api.logout();
        assertEquals(user.getUser_id(), login("new@example.com", "secret1").getUser_id());
    }

    @Test
    public void wrongPasswordMessageReachesOnError() {
        Object[] result = TestSupport.call(cb -> api.login("demo@example.com", "wrong1", cb));
        assertEquals("Wrong password", ((ErrorMessage) result[1]).getMessage());
        assertFalse(api.isLoggedIn());
    }

    @Test
    public void forgotPasswordForUnknownAddressFails() {
        Object[] result = TestSupport.call(cb -> api.sendResetEmail("nobody@example.com", cb));
        assertEquals("No account uses this email", ((ErrorMessage) result[1]).getMessage());
        assertTrue(TestSupport.call(cb -> api.sendResetEmail("demo@example.com", cb))[0] instanceof SuccessMessage);
    }

    @Test
    public void userInfoAfterLogin() {
        login("demo@example.com", "demo123");
        User info = (User) TestSupport.call(cb -> api.fetchUserInfo(cb))[0];
        assertEquals("600", info.getWow_count());
        assertEquals("FM1001", info.getUic());
        assertEquals(1, info.getRewardNumber());
    }

    @Test
    public void logoutBlanksTheLogin() {
        login("demo@example.com", "demo123");
        assertTrue(api.isLoggedIn());

        api.logout();
        assertFalse(api.isLoggedIn());
        assertNull(User.getInstance(MyApplication.getAppContext()));
        assertEquals("用户未登录", ((ErrorMessage) TestSupport.call(cb -> api.fetchUserInfo(cb))[1]).getMessage());
    }
}
