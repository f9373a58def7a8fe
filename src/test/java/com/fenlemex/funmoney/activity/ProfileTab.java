package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: the seed user logged in, Profile rows' screens started as the rows start them, dialogs. */
final class ProfileTab {

    private ProfileTab() {
    }

    static void login() {
        TestSupport.call(cb -> ApiService.getInstance(MyApplication.getAppContext()).login("demo@example.com", "demo123", cb));
    }

    /** Starts the screen with the intent a Profile row builds (no extras). */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(MyApplication.getAppContext(), screen)).setup().get();
    }

    /** The text of the showing DialogManager message dialog, or null when none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.tv_messsage_content);
        return text == null ? null : text.getText().toString();
    }

    static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_messsage_confirm).performClick();
    }
}
