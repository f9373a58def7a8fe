/*
 * Shows a register or sign-in mission with a prompt, a rule and one button whose action depends on
 * targetType. For targetType 0, the button launches the app when its package is installed and
 * marks pendingInstall, so the next onStart that finds the package submits the effect with option
 * true; otherwise the APK is downloaded with OkHttpUtils into external storage and handed to the
 * installer. For targetType 1, it submits with option false when targetUrl starts with http.
 * setDetail must run before onCreateView because the prompt and rule are shown there.
 */
package com.fenlemex.funmoney.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.api.MissionEffectHandler;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.Logger;
import com.fenlemex.funmoney.util.StringUtils;
import com.fenlemex.funmoney.util.SystemUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;

/**
 * 注册登录任务页
 * 
 */
public class Mission_SignFragment extends Fragment {

	private View rootView;

	private ImageView signImage;
	private TextView promptText, ruleText;
	private Button signButton;

	private String appPackage;
	private String prompt;
	private String rule;
	private String targetUrl;
	private String imageUrl;

	private int effectModuleCode;
	private int targetType; // target_type 0：apk 1：网址
	private boolean firstStart = true;
	/**
	 * Kept so onDestroyView can cancel a download that is still running.
	 */
	private RequestCall downloadCall;
	/**
	 * Set while a download runs, so a second click reopens the progress dialog instead of starting
	 * another request; cleared on completion or error.
	 */
	private boolean downloading = false;
	private boolean pendingInstall = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_sign, null);
		// Reset on every new view so the image is loaded into the freshly inflated ImageView on
		// the next onStart.
		firstStart = true;
		bindViews();
		showTexts();
		setListeners();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		if(firstStart) {
			loadImage();
			firstStart = false;
		}
		// Checked on every start, so returning from the launched app submits the effect once and
		// then clears the flag.
		if(SystemUtils.isPackageInstalled(appPackage) && pendingInstall) {
			MissionEffectHandler.getInstance().submitWithOption(true);
			pendingInstall = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(downloadCall != null){
			downloadCall.cancel();
			downloadCall = null;
		}
	}

	/**
	 * 关联UI组件
	 */
	private void bindViews() {
		signImage = (ImageView) rootView.findViewById(R.id.iv_pic);
		promptText = (TextView) rootView.findViewById(R.id.tv_prompt);
		ruleText = (TextView) rootView.findViewById(R.id.tv_rule);
		signButton = (Button) rootView.findViewById(R.id.btn_sign);
	}

	/**
	 * 显示文本
	 */
	private void showTexts() {
		promptText.setText(prompt);
		ruleText.setText(rule);
	}

	/**
	 * 为UI组件设置事件响应
	 */
	private void setListeners() {
		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSignClick();
			}
		});
	}

	public void setDetail(MissionEffectsDetail detail, String imageUrl) {
		this.imageUrl = imageUrl;
		this.effectModuleCode = detail.getEffect_module_code();
		this.targetType = detail.getTarget_type();
		this.prompt = detail.getPrompt();
		this.rule = detail.getRule();
		this.targetUrl = detail.getTarget_url();
		this.appPackage = detail.getApp_package();
	}

	/**
	 * 加载图片
	 */
	private void loadImage() {
		Glide.with(MyApplication.getAppContext()).load(imageUrl).placeholder(R.mipmap.home_mission1).
				error(R.mipmap.home_mission1).into(signImage);
	}

	/**
	 * 签到/注册 button点击事件
	 */
	private void onSignClick() {
		// targetType is compared as text; any value other than 0 or 1 does nothing.
		if("0".equals(targetType+"")){
			installApk();
		}else if("1".equals(targetType+"")){
			if(targetUrl != null && targetUrl.trim().startsWith("http"))
				MissionEffectHandler.getInstance().submitWithOption(false);
		}
	}

	/**
	 * 安装/打开APP
	 */
	private void installApk(){
		// Only a URL ending in .apk, ignoring surrounding spaces, counts as a download target;
		// anything else shows the no_apk message.
		if(targetUrl != null && targetUrl.trim().endsWith(".apk") ){
			if(SystemUtils.isPackageInstalled(appPackage)){
				SystemUtils.launchApp(appPackage);
				pendingInstall = true;
			}else{
				downloadApk();
			}
		}else{
			DialogUtil.showMessageDialog(MissionDetailActivity.instance, StringUtils.getResString(R.string.no_apk),
					StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
				}
			});
		}
	}

	/**
	 * 下载APK
	 */
	private void downloadApk(){
		if(downloading) {
			DialogUtil.showDownloadDialog(MissionDetailActivity.instance);
		}else if (targetUrl.trim().endsWith("apk")) {
			DialogUtil.showDownloadDialog(MissionDetailActivity.instance);
			downloading = true;
			downloadCall = OkHttpUtils.get().url(targetUrl).build();
			// Saved as appPackage + ".apk" in the root of external storage.
			downloadCall.execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), appPackage + ".apk") {
				@Override
				public void onResponse(File response, int id) {
					onDownloadComplete(response, id);
				}

				@Override
				public void inProgress(float progress, long total, int id) {
					super.inProgress(progress, total, id);
					// progress is a fraction from 0 to 1, scaled to a 0–100 bar; for example,
					// 0.437 becomes 43 after the long cast.
					DialogUtil.updateProgress((long) (progress * 100), 100);
					downloading = true;
				}

				@Override
				public void onError(Call call, Exception e, int id) {
					Logger.printBanner("Error:" + e.getMessage());
					// Clearing the flag lets the next click start a fresh download.
					downloading = false;
					DialogUtil.showMessageDialog(MissionDetailActivity.instance, "Error:" + e.getMessage(),
							StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							DialogUtil.dismissDialog();
						}
					});
				}

				public void onDownloadComplete(File file, int id){
					Logger.printBanner(file.getAbsolutePath());
					// Clears the flag and closes the progress dialog before handing the saved file
					// to the installer; no effect is submitted here.
					downloading = false;
					DialogUtil.dismissDialog();
					SystemUtils.installApk(file.getAbsolutePath());
				}
			});
		}
	}
}
