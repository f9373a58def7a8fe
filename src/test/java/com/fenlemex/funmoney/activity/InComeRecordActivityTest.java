/*
 * Checks the income record list opened from the Profile tab. The first test builds records by
 * posting submit and next requests for ten missions, then checks paging from ten rows to thirteen
 * and filtering by type. The second logs in as an account with no records and expects the empty
 * message. The third swaps StubApiServer for a server that sends empty replies and checks that the
 * resulting message dialog belongs to this screen.
 */
package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiUrls;
import com.fenlemex.funmoney.fragment.ProfileFragment;
import com.fenlemex.funmoney.fragment.Tabs;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URI;

import stubserver.StubApiServer;

/** Income records from the Profile tab: all, income or expense, page by page; the empty state. */
@RunWith(RobolectricTestRunner.class)
public class InComeRecordActivityTest {

    @Before
    public void setUp() {
        // Login is left to each test because they use different accounts.
        TestSupport.reset();
    }

    private static InComeRecordActivity open() {
        MainActivity main = Tabs.main(3);
        Tabs.tab(main, ProfileFragment.class).findViewById(R.id.rl_profile_4).performClick();
        return TestSupport.next(InComeRecordActivity.class);
    }

    @Test
    public void recordsLoadMoreAndFilterByType() {
        TestSupport.login();
        // Each program gets two submits, with effect ids made by appending "1" and "2" to its id,
        // and then a next call. The checks below rely only on the resulting 13 records.
        for (String id : new String[]{"101", "102", "106", "107", "108", "109", "110", "111", "117", "104"}) {
            Tabs.post(ApiUrls.submitUrl, "program_id", id, "effect_id", id + "1");
            Tabs.post(ApiUrls.submitUrl, "program_id", id, "effect_id", id + "2");
            Tabs.post(ApiUrls.nextUrl, "program_id", id);
        }
        InComeRecordActivity screen = open();
        RecyclerView list = Tabs.rows(screen.getWindow().getDecorView());
        // The first page holds ten rows.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue(Tabs.texts(list.getChildAt(0)).contains("獲得積分"));
        // Scrolling to the last row of the first page loads the next page, bringing the total to
        // 13.
        list.scrollToPosition(9);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 13);

        screen.findViewById(R.id.rl_income_record_typelist).performClick();
        ViewGroup types = (ViewGroup) screen.findViewById(R.id.ll_income_record_typelist);
        assertEquals("[全部記錄, 收入, 支出]", Tabs.texts(types).toString());
        // Child 3 of the type list picks the expense filter, which leaves one redemption record.
        types.getChildAt(3).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(Tabs.texts(list).containsAll(java.util.Arrays.asList("Travel umbrella", "日期：2018-02-10", "支出", "兌換積分")));
    }

    @Test
    public void noRecordsShowTheEmptyState() {
        // This account has no records, so the list shows the empty message.
        TestSupport.login("friend@example.com", "friend123");
        InComeRecordActivity screen = open();
        TestSupport.waitFor(() -> Tabs.texts(screen.findViewById(R.id.recyclerview)).contains("暫時沒有收支記錄"));
    }

    @Test
    public void unreadableReplyShowsItsMessageOverThisScreen() throws Exception {
        TestSupport.login();
        InComeRecordActivity screen = open();
        Tabs.rows(screen.getWindow().getDecorView());
        // The stub's base URL is read from the app's resources, so the replacement server can take
        // the same port.
        String base = screen.getString(R.string.api_base_url);
        // The stub is stopped to free that port.
        StubApiServer.stop();
        HttpServer unreadable = HttpServer.create(new InetSocketAddress("localhost", URI.create(base).getPort()), 0);
        unreadable.createContext("/", exchange -> {
            // Status 200 with length -1 sends no body, so the reply cannot be parsed.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        unreadable.start();
        try {
            screen.findViewById(R.id.rl_income_record_typelist).performClick();
            ((ViewGroup) screen.findViewById(R.id.ll_income_record_typelist)).getChildAt(2).performClick();
            Context owner = TestSupport.messageDialog().getContext();
            // The dialog's context may be wrapped, so the ContextWrapper chain is unwrapped down
            // to the owning Activity.
            while (!(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            assertSame(screen, owner);
        } finally {
            // The stub is restarted on the same base URL so that later tests reach it again.
            unreadable.stop(0);
            StubApiServer.start(base);
        }
    }
}
