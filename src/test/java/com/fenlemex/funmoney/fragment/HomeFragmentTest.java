/*
 * Robolectric tests drive MainActivity's home mission list, filter panel and recommendation pop-up
 * against StubApiServer, each starting after TestSupport.reset(). openHome builds the activity and
 * caches the mission RecyclerView, which titles and rows read through the adapter's data, so
 * openHome must run before those helpers. filter opens the panel, waits for the type choices to
 * bind, taps each label in the type or sort grid and applies it, and the tests then poll titles()
 * for the reloaded result. recommendations and popUp locate the pop-up's dialog and fragment. Two
 * tests reach private listener and timer fields by reflection, and the last calls
 * EffectTypesManager directly.
 */
package com.fenlemex.funmoney.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.activity.WebViewActivity;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.EffectType;
import com.fenlemex.funmoney.bean.EffectTypesManager;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import stubserver.StubApiServer;

/** The Home tab (page 0 of MainActivity): mission list, filter panel and recommendation pop-up. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Both fields are set by openHome and read by titles, rows, choose, filter and popUp, so each
     * test must call openHome before using them.
     */
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private void openHome() {
        // setup() drives create, start, resume and visible, so the tabs are attached and their
        // first loads have started when this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.home_recycleview);
    }

    private String titles() {
        StringBuilder s = new StringBuilder();
        // Reads the adapter's backing data, not the bound child views, so rows that are not laid
        // out still count; each title is followed by '|', e.g. two missions give "A|B|".
        for (Object m : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            s.append(((Missions) m).getTask_title()).append('|');
        }
        return s.toString();
    }

    private int rows() {
        // Used with waitFor to tell when a page has arrived: 10 after page 1, 17 once page 2 is
        // appended.
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    /** Taps the type (recyclerview1) or sort (recyclerview2) choice with this label. */
    private void choose(int grid, String label) {
        // Only laid-out children are searched, so a label scrolled out of view is not found and
        // ends in the AssertionError below.
        RecyclerView choices = main.findViewById(grid);
        for (int i = 0; i < choices.getChildCount(); i++) {
            View row = choices.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv)).getText().toString().equals(label)) {
                // Type rows take the click on their R.id.rl container, while sort rows take it on
                // the tv label itself.
                row.findViewById(grid == R.id.recyclerview1 ? R.id.rl : R.id.tv).performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    private void filter(String... labels) {
        main.findViewById(R.id.iv_home_filter).performClick();
        // The type grid fills asynchronously after the panel opens, so no choice can be tapped
        // until it has children.
        TestSupport.waitFor(() -> ((RecyclerView) main.findViewById(R.id.recyclerview1)).getChildCount() > 0);
        for (String label : labels) {
            // A label starting with "最" is a sort choice in recyclerview2 and any other label is a
            // type in recyclerview1; e.g. "打卡" goes to recyclerview1 and "最多獎勵" to recyclerview2.
            choose(label.startsWith("最") ? R.id.recyclerview2 : R.id.recyclerview1, label);
        }
        // Applying starts the reload; callers wait on titles() for the new result.
        main.findViewById(R.id.btn_home_filter).performClick();
    }

    private static Dialog recommendations() {
        // The newest dialog counts only while it is showing and holds a viewpager, which marks the
        // recommendation pop-up; a closed pop-up or an alert dialog gives null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.viewpager) != null ? d : null;
    }

    @Test
    public void listLoadsMorePagesInOrderAndRefreshes() throws Exception {
        TestSupport.login();
        openHome();
        TestSupport.waitFor(() -> rows() == 10);
        // Position 1 is read through the layout manager, so it must already be bound; it shows a
        // title and a rate string in two text views.
        View cpsRow = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Shop at Demo Mall", ((TextView) cpsRow.findViewById(R.id.iv_task_big_text)).getText().toString());
        assertEquals("1USD=2.5FUN", ((TextView) cpsRow.findViewById(R.id.tv_task_big_fun)).getText().toString());

        // Scrolling to the last row asks for page 2, in the same newest-first order as page 1.
        list.scrollToPosition(9);
        // Page 1's 10 rows plus 7 from page 2 make 17; the title checks show page 2 is appended
        // after page 1, not merged or reordered.
        TestSupport.waitFor(() -> rows() == 17);
        assertTrue(titles(), titles().startsWith("Members' preview|Shop at Demo Mall|"));
        assertTrue(titles(), titles().endsWith("|Winter sale (ended)|"));

        // Pulling down at the top (the refresh layout's callback; its spinner animation does not
        // end under Robolectric) reloads page 1 alone.
        list.scrollToPosition(0);
        TestSupport.waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null);
        // SwipeRefreshLayout keeps its OnRefreshListener in the private mListener field; calling
        // it runs the home's refresh without a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swiperefreshlayout))).onRefresh();
        // Falling from 17 back to 10 shows the refresh replaced the list with page 1 instead of
        // appending to it.
        TestSupport.waitFor(() -> rows() == 10);
    }

    @Test
    public void filterReloadsWithTypesAndSortAndOffersAllWhenEmpty() {
        openHome();
        TestSupport.waitFor(() -> rows() == 10);
        // One type plus one sort; the expected three titles come back in the order that sort
        // gives.
        filter("打卡", "最多獎勵");
        TestSupport.waitFor(() -> titles().equals("Check in at two harbour spots|Photo with our poster|Check in at Demo Plaza|"));
        // Applying the filter also hides the panel.
        assertEquals(View.GONE, main.findViewById(R.id.fl_home_fliter).getVisibility());

        // "全部" drops the earlier types, so a type picked after it is the only one sent. (Results
        // of three rows or more leave the last row unbound, so no load-more overlaps the next step.)
        filter("全部", "影音");
        TestSupport.waitFor(() -> titles().equals("Watch two trailers|Sign up on the Demo Club site|Members' preview|"
                + "Visit the spring sale|Winter sale (ended)|"));

        // No mission has type 抽獎: the empty result offers all missions and clears the ticks.
        filter("影音", "抽獎");
        // The alert is recognised by its title and polled because the filtered reload answers
        // asynchronously.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && "篩選結果沒有任務".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the negative button the list holds unfiltered missions again, opening with the
        // same two titles as page 1 in the first test.
        TestSupport.waitFor(() -> titles().startsWith("Members' preview|Shop at Demo Mall|"));
        // Reopening the panel checks the ticks: each type row's iv is visible exactly when its
        // label is "全部".
        main.findViewById(R.id.iv_home_filter).performClick();
        RecyclerView types = main.findViewById(R.id.recyclerview1);
        for (int i = 0; i < types.getChildCount(); i++) {
            View row = types.getChildAt(i);
            boolean all = ((TextView) row.findViewById(R.id.tv)).getText().toString().equals("全部");
            assertEquals(all, row.findViewById(R.id.iv).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void failedTypeFetchReachesHomeAndCachedTypesNeedNoServer() {
        // The server is stopped before the activity starts, so both the type fetch and the list
        // load fail.
        StubApiServer.stop();
        openHome();
        SwipeRefreshLayout refresh = main.findViewById(R.id.swiperefreshlayout);
        // The spinner stopping marks the end of the failed load, after which the message and the
        // empty list are checked.
        TestSupport.waitFor(() -> !refresh.isRefreshing());
        boolean shown = false;
        // Every shown dialog is scanned rather than only the latest, since the failure text may
        // sit in any of them.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(R.id.tv_messsage_content);
            shown |= text != null && text.getText().toString().contains("Failed to connect");
        }
        assertTrue("failure message shown", shown);
        assertEquals(0, rows());

        // With types cached under "EFFECTTYPE" in prefs, getEffectType answers from that JSON even
        // though the server is still stopped, giving the id "9".
        SharedPrefs.putString(MyApplication.getAppContext(), "EFFECTTYPE", "[{\"task_effect_id\":\"9\",\"task_effect_name_hk\":\"新\"}]");
        Object[] result = TestSupport.call(cb -> EffectTypesManager.getInstance(MyApplication.getAppContext()).getEffectType(cb));
        assertEquals("9", ((List<EffectType>) result[0]).get(0).getTask_effect_id());
    }

    private NewDialogFragment popUp() {
        // The pop-up is a child fragment of HomeFragment tagged "NewDialogFragment", so it is
        // found through HomeFragment's child manager; null comes back when no HomeFragment is
        // attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (NewDialogFragment) fragment.getChildFragmentManager().findFragmentByTag("NewDialogFragment");
            }
        }
        return null;
    }

    @Test
    public void recommendationOpensItsPageAndShowsAgainFromTheNewsIcon() throws Exception {
        openHome();
        TestSupport.waitFor(() -> recommendations() != null);
        Dialog first = recommendations();
        ViewGroup pager = first.findViewById(R.id.viewpager);
        Application app = (Application) MyApplication.getAppContext();
        // Each pager child wraps a page whose second child is its text; only the "Spring sale"
        // page starts WebViewActivity, and tapping any other page starts nothing.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
            String text = ((TextView) page.getChildAt(1)).getText().toString();
            page.performClick();
            // getNextStartedActivity takes the intent off the queue, so each tap is checked on its
            // own and null means the tap started nothing.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (text.startsWith("Spring sale")) {
                assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
                assertTrue(started.getStringExtra("url").endsWith("files/spring-sale.html"));
            } else {
                assertNull(started);
            }
        }
        // The Timer is read before closing so the same object can be tested after the dismissal.
        Field pageTimer = NewDialogFragment.class.getDeclaredField("autoScrollTimer");
        pageTimer.setAccessible(true);
        Timer timer = (Timer) pageTimer.get(popUp());
        first.findViewById(R.id.iv_newdialog_return).performClick();
        TestSupport.waitFor(() -> !first.isShowing());
        // Closing the pop-up cancels its page timer; showing it again starts a new one.
        shadowOf(Looper.getMainLooper()).idle();
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // this proves closing cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 1));
        main.findViewById(R.id.iv_home_news).performClick();
        // A different Dialog instance shows the pop-up was built again rather than the old one
        // reshown.
        TestSupport.waitFor(() -> recommendations() != null && recommendations() != first);
        assertNotNull(pageTimer.get(popUp()));
    }

    @Test
    public void emptyRecommendationListShowsNoData() {
        openHome();
        // Built directly with an empty list rather than from the home's data, so only the no-data
        // layout should show.
        NewDialogFragment dialog = new NewDialogFragment();
        dialog.setData(true, new ArrayList<>());
        dialog.show(main.getSupportFragmentManager(), "empty");
        TestSupport.waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.ll_newdialog_nodatas).getVisibility());
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.ll_newdialog_datas).getVisibility());
    }

    @Test
    public void typesAskedTwiceBeforeTheFirstFetchAnswersComeOnce() {
        EffectTypesManager types = EffectTypesManager.getInstance(MyApplication.getAppContext());
        List<Object> answers = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                answers.add(result);
            }

            @Override
            public void onError(Object error) {
                answers.add(error);
            }
        };
        // Both requests are made before the first fetch answers; the wait needs one answer per
        // call, and the second answer must be the full type list of 9 entries.
        types.getEffectType(callback);
        types.getEffectType(callback);
        TestSupport.waitFor(() -> answers.size() == 2);
        assertEquals(9, ((List<?>) answers.get(1)).size());
    }
}
