/*
 * Robolectric tests of the reward tab (main screen tab 2) and the GiftActivity redemption form,
 * run against the stub API server. In the main test a logged-in user holding 600 points is refused
 * the 1000-point gift, passes the form's checks one at a time to redeem the 500-point gift, and is
 * left with 100 points and a matching expense record. The other tests cover a gift tap after the
 * user load failed, a logged-out gift tap, and a form opened without the user's details. setUp
 * runs TestSupport.reset() before each test.
 */
package com.fenlemex.funmoney.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.activity.GiftActivity;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.Gitfs;
import com.fenlemex.funmoney.bean.InCome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubApiServer;

/** Reward tab: cash and prize gifts with the user's points; redeeming one through GiftActivity. */
@RunWith(RobolectricTestRunner.class)
public class RewardFragmentTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void affordableGiftRedeemsAfterTheFormChecksAndLowersThePoints() {
        TestSupport.login();
        MainActivity main = Tabs.main(2);
        View tab = Tabs.tab(main, RewardFragment.class);
        TextView points = (TextView) tab.findViewById(R.id.tv_reward_fun);
        // Points arrive asynchronously, so the test waits until the text reads 600 before it uses
        // the list.
        TestSupport.waitFor(() -> "600".equals(points.getText().toString()));
        RecyclerView gifts = Tabs.rows(tab);
        // Row texts flatten to title, then cost. 500 fits within 600 and 1000 does not, and the
        // two taps below depend on that.
        assertEquals("[HK$50 cash coupon, 500, HK$100 cash coupon, 1000]", Tabs.texts(gifts).toString());

        // Position 1 costs 1000, more than the 600 held, so the tap gives a message instead of
        // opening the form.
        gifts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_profile_item).performClick();
        assertEquals("你沒有足夠的積分兌換此獎勵", TestSupport.messageText());
        gifts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_profile_item).performClick();
        GiftActivity form = TestSupport.next(GiftActivity.class);
        EditText name = (EditText) form.findViewById(R.id.ed_name);
        EditText email = (EditText) form.findViewById(R.id.ed_email);
        // The form opens with the logged-in user's name already filled in.
        assertEquals("Demo User", name.getText().toString());
        View send = form.findViewById(R.id.btn);
        // A name of only a space counts as missing. The checks come in order: complete details,
        // then e-mail format, then the terms box, and each step fixes one field to reach the next
        // message.
        name.setText(" ");
        send.performClick();
        assertEquals("請填寫完整資料", ShadowToast.getTextOfLatestToast());
        name.setText("Ann Lee");
        email.setText("ann.example.com");
        send.performClick();
        assertEquals("電郵格式不正確", ShadowToast.getTextOfLatestToast());
        email.setText("ann@example.com");
        send.performClick();
        assertEquals("請先同意條款及細則", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        send.performClick();
        // Only once all three checks pass does the redemption succeed.
        assertTrue(TestSupport.messageText().startsWith("禮品換領申請成功"));
        TestSupport.confirmMessage();
        // Confirming the success message closes the form.
        assertTrue(form.isFinishing());

        // Robolectric does not hand results back on its own, so the result of the activity that
        // main started for a result is delivered by hand with code 16 and no data. The wait below
        // shows this makes the tab reload the points.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 16, null);
        // 600 points minus the 500-point gift leaves 100.
        TestSupport.waitFor(() -> "100".equals(points.getText().toString()));
        // The redemption also appears as the first entry of the income records, under the gift's
        // title.
        List<InCome> expenses = (List<InCome>) TestSupport.call(cb ->
                ApiService.getInstance(MyApplication.getAppContext()).loadIncomeRecords(1, 2, cb))[0];
        assertEquals("HK$50 cash coupon", expenses.get(0).getTask_title());

        // Tapping prizes swaps the list to the prize gifts, and waiting for a prize title confirms
        // the swap.
        tab.findViewById(R.id.tv_reward_prize).performClick();
        TestSupport.waitFor(() -> Tabs.texts(gifts).contains("Travel umbrella"));
    }

    @Test
    public void giftTapAfterAFailedUserLoadLoadsThePoints() throws Exception {
        TestSupport.login();
        // With the server stopped, the tab's user load fails and the network error view shows.
        StubApiServer.stop();
        MainActivity main = Tabs.main(2);
        View tab = Tabs.tab(main, RewardFragment.class);
        TestSupport.waitFor(() -> tab.findViewById(R.id.tv_reward_neterror).isShown());
        StubApiServer.start(main.getString(R.string.api_base_url));
        // Points are still unknown after the failed load, and the wait below checks that a gift
        // tap loads them.
        tab.findViewById(R.id.tv_reward_prize).performClick();
        Tabs.rows(tab).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_profile_item).performClick();
        TextView points = (TextView) tab.findViewById(R.id.tv_reward_fun);
        TestSupport.waitFor(() -> "600".equals(points.getText().toString()));
    }

    @Test
    public void loggedOutGiftTapAsksForLogin() {
        MainActivity main = Tabs.main(2);
        View tab = Tabs.tab(main, RewardFragment.class);
        // While logged out, the points text is hidden.
        assertTrue(tab.findViewById(R.id.tv_reward_fun).getVisibility() == View.GONE);
        Tabs.rows(tab).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_profile_item).performClick();
        assertEquals("請先登錄才可以了解此功能", TestSupport.messageText());
    }

    @Test
    public void giftFormWithoutTheUsersDetailsAsksForThem() {
        // The form starts with an empty Gitfs and nobody logged in, so sending at once gives the
        // missing-details message.
        GiftActivity form = Robolectric.buildActivity(GiftActivity.class,
                new Intent(MyApplication.getAppContext(), GiftActivity.class).putExtra("gitfs", new Gitfs())).setup().get();
        form.findViewById(R.id.btn).performClick();
        assertEquals("請填寫完整資料", ShadowToast.getTextOfLatestToast());
    }
}
