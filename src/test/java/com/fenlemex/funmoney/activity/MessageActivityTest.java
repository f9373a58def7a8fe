/*
 * Runs MessageActivity as the seed user against the stub server, which serves the messages, and
 * checks the rows, the detail screen and the read marks. openList builds the screen, waits until
 * its adapter is set and lays the list out, because an unattached RecyclerView has no child rows
 * until it is measured and laid out. After a lifecycle cycle the list is laid out again so the
 * rows show the read state.
 */
package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The message centre: messages fetched from the stub server, kept with greenDAO, listed, opened, marked read. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @Before
    public void setUp() {
        // Reset comes first, so the login is not cleared by it.
        TestSupport.reset();
        TestSupport.login();
    }

    /** Opens the message centre, waits for its fetch and lays the list out. */
    private static RecyclerView openList(ActivityController<MessageActivity> controller) {
        MessageActivity messages = controller.setup().get();
        RecyclerView list = messages.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        relayout(list);
        return list;
    }

    private static void relayout(RecyclerView list) {
        // Exact 480 by 2000 specs give the list room for every row these tests read, so getChildAt
        // finds each one.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private static ActivityController<MessageActivity> controller() {
        return Robolectric.buildActivity(MessageActivity.class, new Intent(MyApplication.getAppContext(), MessageActivity.class));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesAreListedOpenedAndMarkedRead() {
        ActivityController<MessageActivity> controller = controller();
        RecyclerView list = openList(controller);
        // The seed user has two messages, the newest first, and the visible icon marks it unread.
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        assertEquals("Invite reward", text(newest, R.id.tv_title));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_icon).getVisibility());

        // The tap goes to the row's rl view, which opens MessageDetailActivity with the message.
        newest.findViewById(R.id.rl).performClick();
        MessageDetailActivity screen = TestSupport.next(MessageDetailActivity.class);
        assertEquals("Invite reward", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("friend@example.com used your invite code: 50 points added.",
                ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("2018-03-01 12:00", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());

        // Coming back from the detail screen makes the list show the opened message as read, while
        // the second row keeps its unread icon.
        controller.pause().stop().restart().start().resume();
        // Rows are rebound only on a new layout, so the list is laid out again before it is read.
        relayout(list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_icon).getVisibility());
    }

    @Test
    public void laterVisitsFetchOnlyNewerMessagesOfTheLoggedInUser() {
        openList(controller());
        ApiService api = ApiService.getInstance(MyApplication.getAppContext());
        // The redemption makes the stub server add a message for the user, which the next visit
        // fetches.
        TestSupport.call(cb -> api.redeemGift("3", "300", "Demo User", "demo@example.com", "1 Demo Road", cb));

        RecyclerView list = openList(controller());
        // Three rows: the two already kept plus the newer one, which is listed first.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Redemption received", text(list.getChildAt(0), R.id.tv_title));

        api.logout();
        TestSupport.call(cb -> api.login("friend@example.com", "friend123", cb));
        // After logging in as the other account, the list holds only that account's one message.
        assertEquals(1, openList(controller()).getAdapter().getItemCount());
    }
}
