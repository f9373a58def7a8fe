/*
 * Logs in, waits for the Profile tab to show the user's data, and taps the photo to reach the edit
 * screen, which must show the server's user values. It then tries a malformed email, saves name,
 * email and address through the keyboard's send action, and reads the user back through ApiService
 * to prove the server kept them. Last, it taps the Facebook button and checks that the link area
 * hides and that the preference flag becomes false.
 */
package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.fragment.ProfileFragment;
import com.fenlemex.funmoney.fragment.Tabs;
import com.fenlemex.funmoney.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Edit profile from the Profile tab's photo: recipient details saved to the server; Facebook link state. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a cleared server and session.
        TestSupport.reset();
    }

    @Test
    public void detailsSaveOnSendAndFacebookLinkHidesTheButton() {
        TestSupport.login();
        MainActivity main = Tabs.main(3);
        View tab = Tabs.tab(main, ProfileFragment.class);
        // Waiting for the user code FM1001 makes sure the profile data has loaded before the photo
        // is tapped.
        TestSupport.waitFor(() -> Tabs.texts(tab).contains("FM1001"));
        tab.findViewById(R.id.iv_profile_photo).performClick();
        EditProfileActivity screen = TestSupport.next(EditProfileActivity.class);
        EditText name = (EditText) screen.findViewById(R.id.ed_profile_name);
        EditText email = (EditText) screen.findViewById(R.id.ed_profile_email);
        assertEquals("Demo User", name.getText().toString());
        // Besides the name field, the screen shows the email and two numeric values taken from the
        // logged-in user.
        assertTrue(Tabs.texts(screen.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("demo@example.com", "600", "1250")));

        email.setText("ann.example.com");
        // An email without "@" stops the save with the format toast.
        email.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("電郵格式不正確", ShadowToast.getTextOfLatestToast());
        name.setText("Ann Lee");
        email.setText("ann@example.com");
        ((EditText) screen.findViewById(R.id.ed_profile_address)).setText("2 New Street");
        // The send action is fired from the name field, yet the edited email and address are saved
        // too.
        name.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The user is fetched again from the server instead of read locally, so the assertion
        // proves the save reached it.
        User saved = (User) TestSupport.call(cb -> ApiService.getInstance(MyApplication.getAppContext()).fetchUserInfo(cb))[0];
        assertEquals("Ann Lee|ann@example.com|2 New Street", saved.getRecipient() + "|" + saved.getEmail() + "|" + saved.getAddr());

        View link = screen.findViewById(R.id.fl_facebook_login);
        // The link area must be visible before the tap, so the later GONE check shows a change.
        assertTrue(link.isShown());
        screen.findViewById(R.id.b_profile_nologin_facebook).performClick();
        TestSupport.waitFor(() -> link.getVisibility() == View.GONE);
        // The flag is read with a default of true, so false means the screen actually wrote it.
        assertFalse(SharedPrefs.getBooleanOrDefault(MyApplication.getAppContext(), "facebook_loginbtn_show", true));
    }
}
