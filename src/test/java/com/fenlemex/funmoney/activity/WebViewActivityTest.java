/*
 * Builds WebViewActivity with the FAQ address in its "url" extra and keeps the WebView's shadow,
 * so tests can call the page's chrome and view clients by hand. pageAsksForFile plays the page's
 * file input: its callback records what the activity answers in chosen and answered. Each picker
 * test then taps a row of the ImagePicker dialog and sends a result back to the screen. The last
 * test checks which asset page HtmlActivity loads for a plain name, a name reaching outside the
 * assets, and no extra.
 */
package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.util.ImagePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** WebViewActivity (page from the "url" extra) and HtmlActivity (asset page named by its "http" extra). */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String FAQ = "http://app.app-vendor.example/FAQ_android.html";

    private ActivityController<WebViewActivity> controller;
    private WebViewActivity screen;
    private WebView web;
    private ShadowWebView page;
    /**
     * What the activity handed to the page's file callback; null when it answered with nothing.
     */
    private Uri[] chosen;
    /**
     * Tells an answer of null apart from no answer at all.
     */
    private boolean answered;

    @Before
    public void setUp() {
        TestSupport.reset();
        Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class).putExtra("url", FAQ);
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        screen = controller.get();
        // The WebView is the first child of the webview container.
        web = (WebView) ((ViewGroup) screen.findViewById(R.id.webview)).getChildAt(0);
        page = shadowOf(web);
    }

    /** The page's file input asks for a file; the ImagePicker dialog opens. */
    private void pageAsksForFile() {
        // No FileChooserParams are passed; the dialog opens from the call alone.
        page.getWebChromeClient().onShowFileChooser(web, value -> {
            chosen = value;
            answered = true;
        }, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pageLoadsLinksStayInsideAndThePickedImageGoesToThePage() {
        assertEquals(FAQ, page.getLastLoadedUrl());
        page.getWebChromeClient().onReceivedTitle(web, "FAQ");
        assertEquals("FAQ", ((TextView) screen.findViewById(R.id.tv_text_title)).getText().toString());
        // The client returns true and loads the link in the same WebView, so the page stays in the
        // app.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://app.example/terms.html"));
        assertEquals("http://app.example/terms.html", page.getLastLoadedUrl());

        pageAsksForFile();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_album_photo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The screen goes through a full lifecycle cycle between starting the picker and getting
        // its result, and still hands the image to the page.
        controller.pause().stop().restart().start().resume();
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked Uri reaches the page callback as the only element of the array, and the page
        // address is unchanged.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image, chosen[0]);
        assertEquals("http://app.example/terms.html", page.getLastLoadedUrl());
    }

    @Test
    public void cancellingThePickerAnswersThePageWithNothing() {
        pageAsksForFile();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(answered);
        // Cancelling the dialog still answers the page, with null.
        assertNull(chosen);
    }

    @Test
    public void aPhotoThatTheCameraDidNotWriteIsNotTheEarlierOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File earlier = new File(ImagePicker.tempImagePath);
        earlier.getParentFile().mkdirs();
        // A file already at the camera's temp path, with storage mounted, stands for a photo left
        // from before.
        earlier.createNewFile();
        pageAsksForFile();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_take_photo).performClick();
        // The camera returns OK with no data and the file untouched, and the page gets null rather
        // than the old file.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertNull(chosen);
    }

    @Test
    public void htmlActivityShowsTheAssetPageNamedByItsExtra() {
        HtmlActivity html = Robolectric.buildActivity(HtmlActivity.class,
                new Intent(MyApplication.getAppContext(), HtmlActivity.class).putExtra("http", "terms.html")).setup().get();
        // A plain name is loaded from the app's assets.
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) html.findViewById(R.id.webView1)).getLastLoadedUrl());

        html = Robolectric.buildActivity(HtmlActivity.class,
                new Intent(MyApplication.getAppContext(), HtmlActivity.class).putExtra("http", "../databases/funmoney-db")).setup().get();
        // A name that climbs out of the assets folder loads a blank page instead.
        assertEquals("about:blank", shadowOf((WebView) html.findViewById(R.id.webView1)).getLastLoadedUrl());

        html = Robolectric.buildActivity(HtmlActivity.class).setup().get();
        // With no "http" extra at all, the page is blank as well.
        assertEquals("about:blank", shadowOf((WebView) html.findViewById(R.id.webView1)).getLastLoadedUrl());
    }
}
