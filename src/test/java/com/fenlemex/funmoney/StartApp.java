/*
 * Runs the app's start under Robolectric and prints what the user would see, asserting nothing
 * about it. It idles the main looper so the launcher can start its next screen, then builds that
 * screen from the captured intent. Finally it prints each visible non-empty text view,
 * depth-first.
 */
package com.fenlemex.funmoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.fragment.BaseFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start (not a test; run with -Dtest=StartApp): the stub API server, then the launcher
 * BaseFragmentActivity under Robolectric, followed to the screen it opens, which is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestSupport.reset();
        Activity launcher = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        // Idling 200 ms of main-looper time runs whatever the launcher posted within that span; a
        // start scheduled later is not seen, and the run prints nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Robolectric records activity starts instead of performing them, so the next screen is
        // built by hand from this intent.
        Intent next = shadowOf((android.app.Application) MyApplication.getAppContext()).getNextStartedActivity();
        System.out.println("Launcher " + launcher.getClass().getSimpleName() + " opened:");
        if (next == null) {
            System.out.println("  nothing");
            return;
        }
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        // Twenty 100 ms idles give the screen 2 s of looper time, so work it posts, such as
        // handling server replies, runs before printing.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("Screen " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            // The next start must name its component, as an explicit intent does.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat list in layout order.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
