/*
 * Shows a mission's cover image and one of two ways to complete the mission. A Facebook like is
 * used when both the weixin and sina account strings are empty; otherwise an account panel lets
 * the user type an account name and submit it. setMissionData() must run before onCreateView(),
 * since setupLikeView() reads the stored accounts, attention type and page URL. On the like path,
 * login state decides between a login button, which opens FacebookLikeActivity, and the LikeView;
 * once logged in, onStart() starts a thread that polls the like button and, when it is selected,
 * posts message 1000 so that handler calls MissionEffectHandler.submitEffect(). The static
 * need_refresh flag asks onResume() to submit the effect too.
 */
package com.fenlemex.funmoney.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.internal.LikeButton;
import com.facebook.share.widget.LikeView;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.FacebookLikeActivity;
import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.MissionEffectHandler;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.MissionDetail;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.Logger;
import com.fenlemex.funmoney.util.StringUtils;
import com.fenlemex.funmoney.util.SystemUtils;

import java.lang.reflect.Field;

/**
 * 领取攒钱任务奖励fragment界面
 * <p>
 * A mission fragment containing weixin focus
 */
public class Mission_LikeFragment extends Fragment {

	private View rootView;
	private ImageView coverImage;
	private LinearLayout loginButtonLayout;
	private RelativeLayout facebookLayout;
	private LikeView likeView;
	private LinearLayout focusLayout;
	private TextView accountText;
	private Button openWeixinButton, submitButton;
	private EditText accountInput;
	private MissionDetail missionDetail;
	private MissionEffectsDetail effectsDetail;
	private String imageUrl;
	private String attentionType;
	private String weixinAccount;
	private String sinaAccount;
	private String attentionTypeRaw;
	private String facebookPageUrl;

	/**
	 * Created in setupLikeView() and fed by onActivityResult(), which routes login results to the
	 * callback registered there.
	 */
	private CallbackManager callbackManager;
	/**
	 * The polling thread. While it is non-null, onStart() starts no other; it stays set after the
	 * thread finishes until onDestroyView() clears it, so polling submits the effect at most once
	 * per view.
	 */
	private Thread likeThread;
	private boolean firstStart = true;

	/**
	 * Set only by updateLoginState(); onStart() starts polling only when it is true.
	 */
	private boolean facebookLoggedIn = false;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1000 is the only message code acted on, and startLikePolling() is its one sender.
			if (msg.what == 1000) {
				MissionEffectHandler.getInstance().submitEffect();
			}
		}
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_like, null);

		// refresh flag
		need_refresh = false;
		firstStart = true;

		bindViews();
		setupLikeView();
		setupListeners();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The cover image is loaded on the first start after the view is created.
		if (this.firstStart) {
			loadImage();
			this.firstStart = false;
		}

		Logger.printLine("likeThread" + likeThread + "    isLogin" + facebookLoggedIn);

		// poll the like button state
		if (likeThread == null && facebookLoggedIn == true) {
			startLikePolling();
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Interrupting ends the polling loop at its next check, after at most one 800 ms sleep,
		// and clearing the field lets the next onStart() poll again.
		if (this.likeThread != null) {
			likeThread.interrupt();
			likeThread = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards results so the login callback registered in setupLikeView() receives them.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化各控件；
	 */
	private void bindViews() {
		this.coverImage = (ImageView) rootView.findViewById(R.id.iv_pic);
		facebookLayout = (RelativeLayout) rootView.findViewById(R.id.rl_facebook);
		loginButtonLayout = (LinearLayout) rootView.findViewById(R.id.btnLoginToLike);
		likeView = (LikeView) rootView.findViewById(R.id.likeview);
		focusLayout = (LinearLayout) rootView.findViewById(R.id.ll_focus);
		accountText = (TextView) rootView.findViewById(R.id.tv_account);
		accountInput = (EditText) rootView.findViewById(R.id.et_account);
		openWeixinButton = (Button) rootView.findViewById(R.id.btn_open);
		submitButton = (Button) rootView.findViewById(R.id.btn_submit);
	}

	private void setupLikeView() {
		// Only two empty strings select the like panel; a null account counts as set here and
		// selects the account panel.
		if ("".equals(this.weixinAccount) && "".equals(this.sinaAccount)) {
			facebookLayout.setVisibility(View.VISIBLE);
			likeView.setVisibility(View.VISIBLE);
			focusLayout.setVisibility(View.GONE);

			updateLoginState();
		} else {
			facebookLayout.setVisibility(View.GONE);
			likeView.setVisibility(View.GONE);
			focusLayout.setVisibility(View.VISIBLE);

			// "1002" shows weixinAccount; any other attention type shows sinaAccount.
			if (this.attentionType.equals("1002")) {
				accountText.setText(this.weixinAccount);
			} else {
				accountText.setText(this.sinaAccount);
			}
		}

		// Created and registered on every call, even when the account panel is shown. A successful
		// login stores the token and refreshes the panels through updateLoginState().
		callbackManager = CallbackManager.Factory.create();

		LoginManager loginManager = LoginManager.getInstance();
		loginManager.registerCallback(callbackManager,
			new FacebookCallback() {
				@Override
				public void onSuccess(Object loginResult) {
					// login ok
					handleLoginResult((LoginResult) loginResult);
				}

				public void handleLoginResult(LoginResult loginResult) {
					AccessToken token = loginResult.getAccessToken();
					AccessToken.setCurrentAccessToken(token);
					updateLoginState();
				}

				@Override
				public void onCancel() {
					Toast.makeText(MyApplication.getAppContext(),
						" Cancel", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(FacebookException exception) {
					Toast.makeText(MyApplication.getAppContext()
						, " Error: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
				}

			});

		// make fragment to receive the error message
		likeView.setFragment(this);
		likeView.setEnabled(true);
		likeView.setFocusable(true);

		// config like view
		likeView.setObjectIdAndType(this.facebookPageUrl, LikeView.ObjectType.DEFAULT);
		likeView.setLikeViewStyle(LikeView.Style.STANDARD);
		likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
		likeView.setHorizontalAlignment(LikeView.HorizontalAlignment.LEFT);
	}

	private void setupListeners() {
		loginButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open the Facebook like screen
				Intent intent = new Intent(getActivity(), FacebookLikeActivity.class);
				intent.putExtra("url", facebookPageUrl);
				intent.putExtra("image", imageUrl);
				startActivity(intent);
			}
		});

		openWeixinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launches the package named here when it is installed; otherwise it shows the
				// no_weixin message.
				if (SystemUtils.isPackageInstalled("com.tencent.mm")) {
					SystemUtils.launchApp("com.tencent.mm");
				} else {
					DialogUtil.showMessageDialog(
						MissionDetailActivity.instance,
						StringUtils.getResString(R.string.no_weixin),
						StringUtils.getResString(R.string.known),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								DialogUtil.dismissDialog();
							}
						});
				}
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitAccount();
			}
		});
	}

	public void setMissionData(MissionDetail mDetail,
							   MissionEffectsDetail detail,
							   String imageUrl) {
		this.missionDetail = mDetail;
		this.effectsDetail = detail;
		this.imageUrl = imageUrl;

		this.attentionType = effectsDetail.getAttention_type();
		this.weixinAccount = effectsDetail.getWeixin_account();
		this.sinaAccount = effectsDetail.getSina_account();
		this.attentionTypeRaw = effectsDetail.getAttention_type();

		this.facebookPageUrl = effectsDetail.getFacebook_pages_url();
	}

	private void loadImage() {
		Glide.with(MyApplication.getAppContext())
			.load(imageUrl)
			.placeholder(R.mipmap.home_mission1)
			.error(R.mipmap.home_mission1)
			.into(coverImage);
	}

	private void submitAccount() {
		String inputAccount = accountInput.getText().toString().trim();
		// Whitespace is trimmed first, so a blank entry only shows the info_not_finish toast and
		// sends nothing.
		if (StringUtils.isEmpty(inputAccount)) {
			Toast.makeText(MyApplication.getAppContext(), StringUtils.getResString(R.string.info_not_finish), Toast.LENGTH_LONG).show();
		} else {
			DialogUtil.showWaitDialog(MissionDetailActivity.instance);
			ApiService.getInstance(MyApplication.getAppContext()).submitLikeAccount(missionDetail, effectsDetail,
				inputAccount,
				new ResultCallback() {
					@Override
					public void onSuccess(Object obj) {
						DialogUtil.dismissDialog();
						// Success hands control to the detail activity; an error only shows the
						// mapped message, and the user stays on this screen.
						MissionDetailActivity.instance.onRewardReturned();
					}

					@Override
					public void onError(Object obj) {
						DialogUtil.dismissDialog();
						final ErrorMessage error = (ErrorMessage) obj;
						String msg = StringUtils.getNoticeField(Mission_LikeFragment.this.getActivity(), error.getMessage());
						DialogManager.showMessageDialog(
							MissionDetailActivity.instance,
							msg,
							StringUtils.getResString(R.string.confirm),
							new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									DialogManager.dismissDialog();
								}
							});
					}
				});
		}
	}

	private boolean isFacebookLoggedIn() {
		// Logged in means only that a current access token exists.
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Toggles between the login button and the LikeView and records the result in facebookLoggedIn
	 * for onStart().
	 */
	private void updateLoginState() {
		if (!isFacebookLoggedIn()) {
			loginButtonLayout.setVisibility(View.VISIBLE);
			likeView.setVisibility(View.GONE);
			facebookLoggedIn = false;
		} else {
			loginButtonLayout.setVisibility(View.GONE);
			likeView.setVisibility(View.VISIBLE);
			facebookLoggedIn = true;
		}
	}

	/**
	 * Reads the LikeView's declared field likeButton by reflection, after making it accessible,
	 * then watches that button from a background thread.
	 */
	private void startLikePolling() {

		LikeButton likeButton = null;

		try {
			Class<?> likeViewClass = Class.forName("com.facebook.share.widget.LikeView");
			Field likeButtonField = likeViewClass.getDeclaredField("likeButton");
			likeButtonField.setAccessible(true);
			likeButton = (LikeButton) likeButtonField.get(likeView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		final LikeButton finalButton = likeButton;


		this.likeThread = new Thread() {
			@Override
			public void run() {
				// Checks the button's selected state every 800 ms. SystemClock.sleep does not
				// throw on interrupt, so the interrupt from onDestroyView() is seen by
				// isInterrupted() on the next pass.
				while (!finalButton.isSelected()) {
					if (isInterrupted()) {
						return;
					}
					Logger.printBanner("finalBtn.isSelected()" + finalButton.isSelected());
					SystemClock.sleep(800);
				}

				// Only the message crosses back; submitEffect() runs in handler, not on this
				// thread.
				handler.sendEmptyMessage(1000);

				if (likeThread != null) {
					likeThread.interrupt();
				}
			}
		};
		this.likeThread.start();
	}

	/**
	 * Static, so any code can request a submit on the next onResume(). It stays true until
	 * onCreateView() resets it, so each resume in between submits again.
	 */
	public static boolean need_refresh = false;
	@Override
	public void onResume() {
		super.onResume();

		if (need_refresh) {
			MissionEffectHandler.getInstance().submitEffect();
		}
	}
}
