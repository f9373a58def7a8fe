/*
 * Opens the invite code screen from the Profile tab as the logged-in demo user and checks what it
 * shows and sends. The open helper waits until the user's own code FM1001 appears, so each test
 * starts once the screen's data has loaded. The second test calls open again to check that the
 * redeemed code is kept on reopening. Sharing is checked through the chooser intent's text, the
 * clipboard and the last event record on StubApiServer. Redeeming is checked through toasts, the
 * field's enabled state and the user fetched again from the server.
 */
package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.fragment.ProfileFragment;
import com.fenlemex.funmoney.fragment.Tabs;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubApiServer;

/** Invite code screen: own code and invite count, sharing it, entering a friend's code once. */
@RunWith(RobolectricTestRunner.class)
public class FunCodeActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.login();
    }

    private static FunCodeActivity open() {
        MainActivity main = Tabs.main(3);
        Tabs.tab(main, ProfileFragment.class).findViewById(R.id.rl_profile_code).performClick();
        FunCodeActivity screen = TestSupport.next(FunCodeActivity.class);
        // The code is filled in only after a server reply, so the helper waits for it before
        // returning.
        TestSupport.waitFor(() -> "FM1001".equals(((TextView) screen.findViewById(R.id.tv_funcode_number)).getText().toString()));
        return screen;
    }

    @Test
    public void shareSendsTheCodeTextToTheChooserTheReportAndTheClipboard() {
        FunCodeActivity screen = open();
        // This user has one invite, and the count is shown with two spaces on each side.
        assertEquals("我已成功邀請了  1  人", ((TextView) screen.findViewById(R.id.tv_funcode_share_number)).getText().toString());
        screen.findViewById(R.id.ll_funcode).performClick();
        // Tapping share shows the copy notice, which is confirmed before the chooser intent is
        // read.
        assertEquals(screen.getString(R.string.funcode_copy), TestSupport.messageText());
        TestSupport.confirmMessage();
        // The chooser intent wraps the send intent in EXTRA_INTENT, and the share text sits in
        // that inner intent's EXTRA_TEXT.
        String text = ((Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        // The text holds the code with a space on each side.
        assertTrue(text.contains(" FM1001 "));
        assertEquals(text, ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // The event is sent in the background, so the test waits for it and compares the last
        // record, since earlier events may exist.
        TestSupport.waitFor(() -> StubApiServer.records("event").size() > 0);
        JsonArray events = StubApiServer.records("event");
        assertEquals(text, events.get(events.size() - 1).getAsJsonObject().get("Description").getAsString());
    }

    @Test
    public void refereeCodeIsRedeemedOnceThenShowsLocked() {
        FunCodeActivity screen = open();
        EditText code = (EditText) screen.findViewById(R.id.ed_funcode);
        code.setText("FM9999");
        // An unknown code is refused with the invalid-code toast, and the field stays enabled for
        // another try.
        code.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.waitFor(() -> "邀請碼無效".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(code.isEnabled());
        code.setText("FM1002");
        code.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // A valid code locks the field.
        assertFalse(code.isEnabled());
        // Reading the user back shows the referee saved on the server, with the recipient name
        // unchanged.
        User me = (User) TestSupport.call(cb -> ApiService.getInstance(MyApplication.getAppContext()).fetchUserInfo(cb))[0];
        assertEquals("FM1002 Demo User", me.getReferee_uic() + " " + me.getRecipient());

        // Reopening the screen shows the redeemed code, still locked.
        EditText again = (EditText) open().findViewById(R.id.ed_funcode);
        assertEquals("FM1002", again.getText().toString());
        assertFalse(again.isEnabled());
    }
}
