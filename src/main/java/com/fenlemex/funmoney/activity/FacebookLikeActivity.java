/*
 * Shows a web page, in the WebView classes imported from com.tencent.smtt, built from the link and
 * image passed in the starting intent, and closes itself when the page navigates to one of two
 * custom-scheme addresses. onCreate binds the views, builds the request URL once and configures
 * the WebView. onStart then loads that URL, so the page reloads each time the activity comes back
 * to the foreground. MyWebViewClient watches each navigation and either finishes the activity or
 * loads the address in the same view. ProgressChromeClient drives the progress bar and copies
 * non-blank page titles into the header.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiUrls;
import com.fenlemex.funmoney.fragment.Mission_LikeFragment;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Facebook點讚頁面
 *
 */
public class FacebookLikeActivity extends Activity
{
	private WebView webView;
	private ProgressBar progressBar;
	private TextView titleView;
	private ImageView returnButton;

	private String url;
	private boolean liked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		bindViews();
		setupWebView();
		setupListeners();
	}

	/**
	 * 綁定Views
	 */
	private void bindViews()
	{
		returnButton = (ImageView)findViewById(R.id.iv_text_return);
		titleView = (TextView)findViewById(R.id.tv_text_title);
		webView = (WebView)findViewById(R.id.webview);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
	}

	/**
	 * 設置WebView
	 */
	private void setupWebView()
	{
		titleView.setText("點讚");
		// getStringExtra returns null when the caller did not put these extras.
		String link = getIntent().getStringExtra("url");
		String image = getIntent().getStringExtra("image");
		// Built once here and loaded by onStart. The link and image extras go in, encoded, as the
		// link and p query parameters.
		url = ApiUrls.likeUrl + "?link=" + Uri.encode(link) + "&p=" + Uri.encode(image) + "&urlscheme=funmoney";
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setPluginState(WebSettings.PluginState.ON); //使用網頁視訊

		//設置是否出現縮放工具
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		//設置是否允許存取檔案
		webSettings.setAllowFileAccess(true);

		//縮放至屏幕大小
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDisplayZoomControls(false);

		//用於調整html自適應螢幕大小
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		int screenDensity = getResources().getDisplayMetrics().densityDpi;

		// densityDpi is matched against exact constants only. For example, 240 dpi matches
		// DENSITY_HIGH and gives FAR, while any other value, such as 320, matches no case and
		// keeps MEDIUM.
		switch (screenDensity)
		{
			case DisplayMetrics.DENSITY_LOW :
				zoomDensity = WebSettings.ZoomDensity.CLOSE;
				break;
			case DisplayMetrics.DENSITY_MEDIUM :
				zoomDensity = WebSettings.ZoomDensity.MEDIUM;
				break;
			case DisplayMetrics.DENSITY_HIGH :
				zoomDensity = WebSettings.ZoomDensity.FAR;
				break;
		}
		// Replaces the FAR default set earlier in this method, so the density switch decides the
		// final default zoom.
		webSettings.setDefaultZoom(zoomDensity);

		//清除快取
		webView.clearCache(false);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
	}

	/**
	 * 設置Listeners
	 */
	private void setupListeners()
	{
		returnButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		//加載URL
		webView.loadUrl(url);
	}

	class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			//頁面跳轉時執行
			Log.e("Funmoney", url);

	        System.out.println(url);
	        // The bare scheme with nothing after it closes the page without setting any refresh
	        // flag.
	        if (url.equals("funmoney://"))
	        {
	            finish();
	            return true;
	        }
	        // This is the only path that sets Mission_LikeFragment.need_refresh, and it does so
	        // before closing. The match is exact, so any other spelling is not treated as success.
	        if (url.equals("funmoney://like_succes"))//點讚成功后
	        {
	        	Mission_LikeFragment.need_refresh = true;
	            finish();
	            return true;
	        }
	        
			// Every other address is loaded in this same view, and returning true stops the
			// default handling from loading it a second time.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{ 
			super.onPageFinished(view, url);
		}
	}

	class ProgressChromeClient extends WebChromeClient
	{
		/**
		 * Passed as the extra int argument when a custom view is shown.
		 */
		private int customViewFlag = 0;

		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback)
		{
			super.onShowCustomView(view, callback);
			// After the default handling, this also calls the overload that takes an extra int,
			// passing customViewFlag (0).
			onShowCustomView(view, customViewFlag, callback);
		}

		//進度發生變化
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			// The bar is made visible on every update and hidden only when progress reaches
			// exactly 100, so a load that stops earlier leaves it on screen.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);
			if (newProgress == 100)
			{
				progressBar.setVisibility(View.GONE);
			}
		}

		//收到標題
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			// Null, empty or whitespace-only titles are ignored, so the header keeps "點讚" or the
			// last real title.
			if (title != null && !title.trim().equals(""))
			{
				titleView.setText(title);
			}
		}
	}
}
