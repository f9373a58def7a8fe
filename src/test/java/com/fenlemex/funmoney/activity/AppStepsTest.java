/*
 * Robolectric tests on StepTestBase's step screen, opened with ids 111 and 109: a download step,
 * and a sign-up step that sends the user first to a partner app and then to a web page. An install
 * is faked by waiting for the apk view intent and adding the package to the shadow package
 * manager. Failure cases stop the stub server around one tap, then restart it. comeBack,
 * assertStep and assertFinished come from the base class.
 */
package com.fenlemex.funmoney.activity;

import static com.fenlemex.funmoney.TestSupport.confirmMessage;
import static com.fenlemex.funmoney.TestSupport.messageText;
import static com.fenlemex.funmoney.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.fragment.Mission_DownloadFragment;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubApiServer;

/** Steps that send the user to an app or a site: download, and sign-up with an app or a web target. */
@RunWith(RobolectricTestRunner.class)
public class AppStepsTest extends StepTestBase {

    /** Waits for the install screen for the downloaded apk, then installs the package. */
    private static void install(String packageName) {
        // Any started intent with the apk MIME type counts, and earlier starts are passed over;
        // the file it points at must be non-empty, so the download wrote something.
        Intent install = started(i -> "application/vnd.android.package-archive".equals(i.getType()));
        assertTrue(new File(install.getData().getPath()).length() > 0);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Adding the package to the shadow package manager makes a later lookup of it succeed when
        // the step resumes.
        shadowOf(MyApplication.getAppContext().getPackageManager()).installPackage(info);
    }

    @Test
    public void downloadedAppInstalledFinishesTheStep() {
        open(111);
        view(R.id.btn_download).performClick();
        install("com.example.demogame");
        comeBack();
        // A second return must not open another dialog: the latest dialog must still be the one
        // shown on the first return.
        Dialog sending = ShadowDialog.getLatestDialog();
        comeBack();
        assertSame(sending, ShadowDialog.getLatestDialog());
        assertFinished();
    }

    @Test
    public void failedDownloadSaysSoAndATapTriesAgain() throws Exception {
        open(111);
        // The first tap fails while the server is down; the next tap, after the restart, must
        // still reach the install screen.
        failWhileTheServerIsDown(R.id.btn_download);
        view(R.id.btn_download).performClick();
        install("com.example.demogame");
    }

    @Test
    public void downloadLinkThatIsNoPackageSaysSo() {
        open(111);
        // A detail whose app_url is a web page rather than an apk is bound in, so the next tap
        // must show the no-apk message.
        MissionEffectsDetail page = new Gson().fromJson("{\"app_url\": \"https://www.example.com/game\"}", MissionEffectsDetail.class);
        ((Mission_DownloadFragment) step.getSupportFragmentManager().findFragmentByTag("downloadFragment")).bindDetail(page, null);
        view(R.id.btn_download).performClick();
        assertEquals(step.getString(R.string.no_apk), messageText());
    }

    @Test
    public void appDownloadTappedTwiceFetchesOnceAndAFailureSaysSo() throws Exception {
        open(109);
        failWhileTheServerIsDown(R.id.btn_sign);
        // Two taps in a row must start only one fetch, which leads to a single install screen.
        view(R.id.btn_sign).performClick();
        view(R.id.btn_sign).performClick();
        install("com.example.partner");
        // Waiting for all HTTP calls to end and then idling lets any second fetch run through to
        // its start before the check below.
        TestSupport.waitFor(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf((Application) MyApplication.getAppContext()).getNextStartedActivity());
    }

    @Test
    public void signUpInTheAppThenOnTheSite() {
        open(109);
        view(R.id.btn_sign).performClick();
        install("com.example.partner");
        comeBack();
        view(R.id.btn_sign).performClick();
        comeBack();
        // With the app half done, the step must show the second of its two parts.
        assertStep("2/2");

        view(R.id.btn_sign).performClick();
        // The site half goes to WebViewActivity, and its intent must carry the step's effect
        // module code.
        Intent page = started(WebViewActivity.class);
        assertEquals("1009", page.getStringExtra("effect_module_code"));
        Activity site = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView web = (WebView) ((android.view.ViewGroup) site.findViewById(R.id.webview)).getChildAt(0);
        assertEquals(page.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand.
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getStringExtra("url"));
        site.findViewById(R.id.iv_text_return).performClick();
        // Robolectric does not hand a finished activity's result back, so the site's result code
        // and intent are delivered to the step explicitly.
        shadowOf(step).receiveResult(page, shadowOf(site).getResultCode(), shadowOf(site).getResultIntent());
        assertFinished();
    }

    /** Taps the button while the stub server is down, checks the error shown, then brings the server back. */
    private void failWhileTheServerIsDown(int button) throws Exception {
        // While the server is stopped, the tap's request fails and shows an error message. The
        // message is confirmed, then the server restarts at the same base URL so later taps work.
        StubApiServer.stop();
        view(button).performClick();
        assertTrue(messageText().startsWith("Error:"));
        confirmMessage();
        StubApiServer.start(step.getString(R.string.api_base_url));
    }
}
