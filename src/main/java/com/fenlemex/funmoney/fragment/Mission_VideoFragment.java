/*
 * Shows a video mission's prompt and opens a player activity when the video area is tapped.
 * setDetail must run before onCreateView, where the prompt is shown; videoSource then picks the
 * player at click time.
 */
package com.fenlemex.funmoney.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.activity.PlayerActivity;
import com.fenlemex.funmoney.activity.YouTuBeVideoActivity;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;

/**
 * 视频任务页
 * 
 */
public class Mission_VideoFragment extends Fragment {

	private View rootView;

	private FrameLayout videoContainer;
	private TextView promptText;

	private int videoSource;
	private String videoPath;
	private String prompt;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_video, null);
		bindViews();
		showPrompt();
		setListeners();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 关联UI组件
	 */
	private void bindViews() {

		videoContainer = (FrameLayout) rootView.findViewById(R.id.fl_video);
		promptText = (TextView) rootView.findViewById(R.id.tv_prompt);
	}

	/**
	 * 显示提示文本
	 */
	private void showPrompt() {
		promptText.setText(prompt);
	}

	/**
	 * 为UI组件设置事件响应
	 */
	private void setListeners() {
		videoContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A source of 0 opens YouTuBeVideoActivity with the path under "video"; any other
				// value opens PlayerActivity with it under "videoUrl".
				if (videoSource == 0) {
					Intent intent = new Intent(MyApplication.getAppContext(), YouTuBeVideoActivity.class);
					intent.putExtra("video", videoPath);
					getActivity().startActivity(intent);
				} else // 播放视频
				{
					Intent i = new Intent();
					i.setClass(MissionDetailActivity.instance, PlayerActivity.class);
					i.putExtra("videoUrl", videoPath);
					getActivity().startActivity(i);
				}
			}
		});
	}

	/**
	 * Only copies the values and does not touch the views, so calling it after onCreateView leaves
	 * the shown prompt unchanged.
	 */
	public void setDetail(MissionEffectsDetail detail) {
		detail.getVideoSource();
		this.videoSource = detail.getVideoSource();
		this.videoPath = detail.getVideo_path();
		this.prompt = detail.getPrompt();
	}
}
