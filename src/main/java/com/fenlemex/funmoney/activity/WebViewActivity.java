/*
 * Shows the page named by the "url" extra and mirrors the page's title and load progress into the
 * header views. Link clicks are routed by scheme: http and https load in place, and market links
 * go to the Play Store app or its web address. When the module code is "1009" or "1010", any
 * finished page load sets taskCompleted. The back button then returns RESULT_OK; otherwise it
 * returns no result. When the page asks for a file, ChromeClient stores the WebView's callback in
 * a field and opens ImagePicker. The chosen Uri or null then comes back through deliverResult,
 * from onActivityResult or from the picker's cancel listener.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.util.ImagePicker;
import com.fenlemex.funmoney.util.SystemUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebSettings.ZoomDensity;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebViewActivity extends Activity {
    private ImageView backBtn;
    private TextView titleTv;
    private ProgressBar progressBar;
    private WebView webView;

    private String url;
    private String effectModuleCode;
    /**
     * Set by onPageFinished and never reset, so one finished load is enough for the back button to
     * report success.
     */
    private boolean taskCompleted = false;

    private ImagePicker fileChooser;
    /**
     * Pending callback for the single-Uri chooser entry points; it is answered and cleared by
     * deliverResult.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback for onShowFileChooser, which expects a Uri array; it is answered and
     * cleared by deliverResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initViews();
        initWebSettings();
        initListeners();
    }

    private void initViews() {
        backBtn = (ImageView) findViewById(R.id.iv_text_return);
        titleTv = (TextView) findViewById(R.id.tv_text_title);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    private void initWebSettings() {
        Intent intent = getIntent();
        // May be null, in which case onStart loads nothing.
        url = intent.getStringExtra("url");
        effectModuleCode = intent.getStringExtra("effect_module_code");

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false); // 是否可以通过JS打开 新窗口
        webSettings.setPluginState(WebSettings.PluginState.ON); // 是否使用 Flash 插件
        webSettings.setSupportZoom(true); // 是否支持缩放

        // HTML 排版算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 字体缩放比例
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setAllowFileAccess(false); // 不允许读取本地文件
        webSettings.setUseWideViewPort(true); // 使用宽视角，超出屏幕的进行缩放到 屏幕展示范围
        webSettings.setLoadWithOverviewMode(true); // 全览模式，超出屏幕的进行缩放到 屏幕展示范围
        webSettings.setSavePassword(true); // 是否开启保存密码
        webSettings.setSaveFormData(true); // 是否开启保存表单数据

        // HTML5 特性
        webSettings.setDomStorageEnabled(true); // DOM Storage
        webSettings.setDisplayZoomControls(false); // 是否显示缩放控件

        // 根据像素密度适配字体大小
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            zoomDensity = ZoomDensity.CLOSE;
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            zoomDensity = ZoomDensity.MEDIUM;
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            zoomDensity = ZoomDensity.FAR;
        }
        webSettings.setDefaultZoom(zoomDensity);

        // Passing false clears only the in-memory cache and keeps cached files on disk.
        webView.clearCache(false);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Whitespace is trimmed only for the test; the untrimmed url is what gets loaded.
                if (url.trim().startsWith("https://") || url.trim().startsWith("http://")) {
                    webView.loadUrl(url);
                }

                if (url.trim().startsWith("market://")) {
                    // Checks whether the Play Store app is installed.
                    boolean isInstallPlayStore = SystemUtils.isPackageInstalled("com.android.vending");
                    if (isInstallPlayStore) {
                        openInPlayStore(url);
                    } else {
                        url = url.replace("market://", "http://play.google.com/store/apps/");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        webView.loadUrl(url);
                        finish();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every page that finishes, not only the first one.
                if ("1009".equals(effectModuleCode) || "1010".equals(effectModuleCode)) {
                    taskCompleted = true;
                }
            }
        });
    }

    private void initListeners() {
        // 返回按钮
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectModuleCode != null) {
                    // Only this branch sets RESULT_OK. Otherwise finish leaves the default
                    // canceled result.
                    if (("1009".equals(effectModuleCode) || "1010".equals(effectModuleCode)) && taskCompleted) {
                        setResult(RESULT_OK, new Intent());
                    }
                }
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the first start loads the page, so returning from the file picker or another app
        // keeps it as it was. A null or empty url leaves the view blank.
        if (url != null && !url.equals("") && webView.getUrl() == null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 打开 Google Play
     */
    private void openInPlayStore(String marketUrl) {
        try {
            // Points the intent at the store's URL-handler activity so the market link opens
            // inside the store. If that activity is missing, the exception is swallowed and this
            // screen stays open.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
            ComponentName cn = new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            intent.setComponent(cn);
            intent.setData(Uri.parse(marketUrl));
            startActivity(intent);
            this.finish();
        } catch (ActivityNotFoundException e) {

        }
    }

    class ChromeClient extends WebChromeClient {
        /**
         * Always 0 here; it is passed to the three-argument onShowCustomView overload.
         */
        private int customViewOrientation = 0;

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            super.onShowCustomView(view, customViewCallback);
            // Forwards the custom view, with the fixed orientation value, to the overload that
            // takes one.
            onShowCustomView(view, customViewOrientation, customViewCallback);
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);

            // The bar is made visible on every update and hidden at 100, so each new load shows it
            // again.
            progressBar.setVisibility(View.VISIBLE); // 设置可见
            progressBar.setProgress(progress); // 设置进度值

            if (progress == 100) {
                progressBar.setVisibility(View.GONE); // 进度为100时 进度条消失
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            // A null or blank title keeps the text already in the header.
            if (title != null) {
                if (!title.trim().equals("")) {
                    titleTv.setText(title);
                }
            }
        }

        /**
         * chooseFile is not an override. It routes to the same single-Uri path as openFileChooser.
         */
        public void chooseFile(ValueCallback<Uri> filePathCallback) {
            startFileChooser(filePathCallback);
        }

        /**
         * acceptType is ignored, so the picker is the same whatever the page accepts.
         */
        public void chooseFileWithType(ValueCallback filePathCallback, String acceptType) {
            startFileChooser(filePathCallback);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            startFileChooser(valueCallback);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            // An earlier unanswered request gets null first, so it is closed before the new
            // callback takes its place. Returning true tells the view the callback will be
            // answered.
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
            }
            uploadMessageAboveL = filePathCallback;
            openChooser();
            return true;
        }

        private void startFileChooser(ValueCallback<Uri> filePathCallback) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = filePathCallback;
            openChooser();
        }

        public void openChooser() {
            // The picker is created once and reused; its cancel listener is reset on each open.
            if (fileChooser == null) {
                fileChooser = new ImagePicker(WebViewActivity.this);
            }

            fileChooser.setCancelCallback(new ImagePicker.CancelListener() {
                @Override
                public void onCancel() {
                    deliverResult(null);
                }
            });

            fileChooser.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK is delivered as null, so the page's pending request is still
        // released. On OK, the picker resolves the Uri, which then goes to deliverResult.
        if (resultCode == Activity.RESULT_OK) {
            fileChooser.onActivityResult(requestCode, resultCode, data, new ImagePicker.ResultCallback() {
                @Override
                public void onResult(Uri uri) {
                    deliverResult(uri);
                }
            });
        } else {
            deliverResult(null);
        }
    }

    private void deliverResult(Uri result) {
        // The callback is chosen by SDK level, not by which field is set. On Lollipop and later
        // only uploadMessageAboveL is answered; below it only uploadMessage is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uploadMessageAboveL != null) {
                if (result != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[] { result });
                } else {
                    uploadMessageAboveL.onReceiveValue(null);
                }

                // Clearing the field makes a second delivery for the same request a no-op.
                uploadMessageAboveL = null;
            }
        } else {
            if (uploadMessage != null) {
                if (result != null) {
                    uploadMessage.onReceiveValue(result);
                } else {
                    uploadMessage.onReceiveValue(null);
                }

                uploadMessage = null;
            }
        }
    }
}
