package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlemex.funmoney.R;

/**
 * 文字檔展示頁面
 *
 */
public class HtmlActivity extends Activity
{
	RelativeLayout mainLayout;
	ImageView returnButton;
	LinearLayout textLayout;
	TextView titleView;
	String url;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html);

		String assetName = getIntent().getStringExtra("http");
		url = isInsideAssets(assetName) ? "file:///android_asset/" + assetName : "about:blank";

		// 整個主layout設置
		textLayout = (LinearLayout) findViewById(R.id.ll_text_main);
		mainLayout = (RelativeLayout) findViewById(R.id.rl_text_main);

		// 標題文字
		titleView = (TextView) findViewById(R.id.tv_text_title);
		// 返回鍵設置
		returnButton = (ImageView) findViewById(R.id.iv_text_return);
		returnButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webView1);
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

		//用於調整html自適應螢幕大小
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		int screenDensity = getResources().getDisplayMetrics().densityDpi;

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
		// As in the switch, only the exact low, medium and high densities change the zoom. Any
		// other density keeps MEDIUM, which replaces the FAR set earlier.
		webSettings.setDefaultZoom(zoomDensity);

		//清除快取
		webView.clearCache(false);
		webView.setWebChromeClient(new TitleChromeClient());
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				//頁面跳轉時執行
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
			}
		});

	}

	@Override
	public void onStart()
	{
		super.onStart();
		webView.loadUrl(url);
	}

	/**
	 * Parses the candidate asset URL and rejects the name if any decoded path segment, split on
	 * backslashes and trimmed, is "..". Because getPathSegments decodes, "%2e%2e" is caught too.
	 * For example, "a\..\b.html" splits into "a", ".." and "b.html" and returns false, while
	 * "docs/help.html" returns true.
	 */
	private static boolean isInsideAssets(String name)
	{
		if (name == null)
		{
			return false;
		}
		for (String segment : Uri.parse("file:///android_asset/" + name).getPathSegments())
		{
			for (String part : segment.split("\\\\"))
			{
				if (part.trim().equals(".."))
				{
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The WebView is released when the activity is destroyed, after the superclass call.
		webView.destroy();
	}

	//改變換title時視窗標題會跟著改變.
	class TitleChromeClient extends WebChromeClient
	{
		/**
		 * Passed as the extra int argument when a custom view is shown.
		 */
		private int defaultFlags = 0;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			super.onShowCustomView(view, callback);
			// After the default handling, this also calls the overload that takes an extra int,
			// passing defaultFlags (0).
			onShowCustomView(view, defaultFlags, callback);
		}

		//進度發生變化
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);

		}

		//收到標題
		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			if (title != null && !title.trim().equals(""))
			{
				titleView.setText(title);
			}
			else
			{
				// Unlike a non-blank title, a null or blank title clears the header instead of
				// keeping the previous text.
				titleView.setText("");
			}
		}
	}
}
