package com.fenlemex.funmoney.activity;

import static com.fenlemex.funmoney.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Steps that send the user to an app or a site: download, and sign-up with an app or a web target. */
@RunWith(RobolectricTestRunner.class)
public class AppStepsTest extends StepTestBase {

    /** Waits for the install screen for the downloaded apk, then installs the package. */
    private static void install(String packageName) {
        Intent install = started(i -> "application/vnd.android.package-archive".equals(i.getType()));
        assertTrue(new File(install.getData().getPath()).length() > 0);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(MyApplication.getAppContext().getPackageManager()).installPackage(info);
    }

    @Test
    public void downloadedAppInstalledFinishesTheStep() {
        open(111);
        view(R.id.btn_download).performClick();
        install("com.example.demogame");
        comeBack();
        assertFinished();
    }

    @Test
    public void signUpInTheAppThenOnTheSite() {
        open(109);
        view(R.id.btn_sign).performClick();
        install("com.example.partner");
        comeBack();
        view(R.id.btn_sign).performClick();
        comeBack();
        assertStep("2/2");

        view(R.id.btn_sign).performClick();
        Intent page = started(WebViewActivity.class);
        assertEquals("1009", page.getStringExtra("effect_module_code"));
        Activity site = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) site.findViewById(R.id.webview)).getChildAt(0);
        assertEquals(page.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getStringExtra("url"));
        site.findViewById(R.id.iv_text_return).performClick();
        shadowOf(step).receiveResult(page, shadowOf(site).getResultCode(), shadowOf(site).getResultIntent());
        assertFinished();
    }
}
