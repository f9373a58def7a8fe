package com.fenlemex.funmoney.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.api.ApiClient;
import com.fenlemex.funmoney.application.MyApplication;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers for the record, reward and profile tests: the main tabs, their rows, posts as the logged-in user. */
public final class Tabs {

    private Tabs() {
    }

    /** Posts one form to the stub server as the logged-in user (pairs of name, value); the reply text. */
    public static Object post(String url, String... pairs) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        return TestSupport.call(cb -> ApiClient.getInstance(MyApplication.getAppContext()).request(url, p, cb))[0];
    }

    /** The main screen showing the given tab, its requests answered. */
    public static MainActivity main(int tab) {
        MainActivity main = TestSupport.homeShown(Robolectric.buildActivity(MainActivity.class).setup().get());
        main.viewPager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The view of the main screen's tab fragment of the given class. */
    public static View tab(MainActivity main, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The list once it holds rows (not its empty view). */
    public static RecyclerView rows(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getChildCount() > 0 && list.getAdapter().getItemViewType(0) == 0);
        return list;
    }

    /** Taps a shown row of a list the way a finger does. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
