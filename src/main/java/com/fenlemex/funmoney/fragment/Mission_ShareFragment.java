/*
 * Shows one share-mission screen and runs the share through the service chosen by shareType. The
 * host calls setDetail first to store the texts, image URL and type. onStart then loads the
 * preview image and labels both this button and the host activity's bottom button, and the button
 * runs share(). Codes 1001, 1002, 1003 and 1005 go through the Umeng ShareAction with
 * shareListener, while 1004 goes through the Facebook ShareDialog, whose result comes back through
 * onActivityResult and callbackManager. A successful share on either path calls
 * MissionEffectHandler.submitEffect(); cancel and error only show a toast.
 */
package com.fenlemex.funmoney.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.api.MissionEffectHandler;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.StringUtils;
import com.fenlemex.funmoney.util.SystemUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享任务页
 * 
 */
public class Mission_ShareFragment extends Fragment {

	private View rootView;

	private ImageView shareImage;
	private Button shareButton;

	private String imageUrl;

	private String shareType;
	private String shareImageUrl;
	private String shareContent;
	private String shareUrl;
	private String shareTitle;
	private String linkDesc;

	/**
	 * Created anew by each shareToFacebook call; onActivityResult forwards results to it so the
	 * dialog's outcome reaches the registered callback.
	 */
	private CallbackManager callbackManager;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_share, null);
		bindViews();
		setListeners();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not just the first, so the image and both button labels follow the
		// latest setDetail values; MissionDetailActivity.instance must already be set for the
		// label update.
		loadImage();
		updateShareButtonText();
	}

	/**
	 * 关联UI组件
	 */
	private void bindViews() {
		shareImage = (ImageView) rootView.findViewById(R.id.iv_share);
		shareButton = (Button) rootView.findViewById(R.id.btn_share);
	}

	/**
	 * 为UI组件设置事件响应
	 */
	private void setListeners() {
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				share();
			}
		});
	}

	/**
	 * Copies the share fields from the detail and fills the empty ones. It must be called before
	 * onStart, since the labels, the image and share() all read these fields.
	 */
	public void setDetail(MissionEffectsDetail detail, String imageUrl) {
		this.imageUrl = imageUrl;
		this.shareType = detail.getShare_type();
		this.shareImageUrl = detail.getShare_img();
		this.shareContent = detail.getShare_content();
		this.shareUrl = detail.getShare_url();
		this.shareTitle = detail.getShare_title();
		this.linkDesc = detail.getLink_desc();

		// An empty URL gets a fixed default link. The fallbacks run in this order so each can
		// reuse the one resolved before it: with title "Tips" and empty content and link
		// description, content becomes "Tips" and then the link description becomes "Tips" too;
		// with an empty title as well, both end up as "分享".
		shareUrl = StringUtils.isEmpty(shareUrl)?"http://www.share-default.example":shareUrl;
		shareTitle = StringUtils.isEmpty(shareTitle)?"分享":shareTitle;
		shareContent = StringUtils.isEmpty(shareContent)?shareTitle:shareContent;
		linkDesc = StringUtils.isEmpty(linkDesc)?shareContent:linkDesc;
	}

	/**
	 * 加载图片
	 */
	private void loadImage() {

		Glide.with(MyApplication.getAppContext()).load(imageUrl).error(R.mipmap.home_mission1).into(shareImage);
	}

	/**
	 * Maps the same codes as share() to a label string and sets it on this button and on the
	 * host's bottom button; any other code leaves both labels unchanged.
	 */
	private void updateShareButtonText(){

		if("1001".equals(shareType)){
			shareButton.setText(StringUtils.getResString(R.string.share_weibo));
			MissionDetailActivity.instance.bottomButton.setText(StringUtils.getResString(R.string.share_weibo));
		}else if("1002".equals(shareType)){
			shareButton.setText(StringUtils.getResString(R.string.share_weixin_friend));
			MissionDetailActivity.instance.bottomButton.setText(StringUtils.getResString(R.string.share_weixin_friend));
		}else if("1003".equals(shareType)){
			shareButton.setText(StringUtils.getResString(R.string.share_weixin_circle));
			MissionDetailActivity.instance.bottomButton.setText(StringUtils.getResString(R.string.share_weixin_circle));
		}else if("1004".equals(shareType)){
			shareButton.setText(StringUtils.getResString(R.string.share_facebook));
			MissionDetailActivity.instance.bottomButton.setText(StringUtils.getResString(R.string.share_facebook));
		}else if("1005".equals(shareType)){
			shareButton.setText(StringUtils.getResString(R.string.share_twitter));
			MissionDetailActivity.instance.bottomButton.setText(StringUtils.getResString(R.string.share_twitter));
		}
	}

	private void shareToFacebook(){
		// Only the link in shareUrl is put into the Facebook content; title, text and image are
		// not set.
		callbackManager = CallbackManager.Factory.create();
		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(shareUrl))
				.build();
		ShareDialog shareDialog = new ShareDialog(Mission_ShareFragment.this);
		// Success submits the mission effect, the same as the Umeng path's onResult; cancel and
		// error only show a toast and submit nothing.
		shareDialog.registerCallback(callbackManager, new FacebookCallback() {
			@Override
			public void onSuccess(Object result) {
				handleResult((Sharer.Result) result);
			}

			public void handleResult(Sharer.Result result){
				MissionEffectHandler.getInstance().submitEffect();
			}

			@Override
			public void onCancel() {
				Toast.makeText(getContext(), "Cancel", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(FacebookException error) {
				error.printStackTrace();
				Toast.makeText(getContext(), "Error:" + error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
			}
		});

		// FEED mode is requested explicitly rather than letting the dialog pick a mode.
		shareDialog.show(content, ShareDialog.Mode.FEED);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes each activity result on to the Facebook callbackManager so the ShareDialog
		// callback registered in shareToFacebook fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared by all Umeng share calls. onStart shows a wait dialog and each outcome dismisses it,
	 * but only onResult submits the mission effect.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			DialogManager.showWaitDialog(Mission_ShareFragment.this.getActivity());
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			DialogManager.dismissDialog();
			Toast.makeText(MyApplication.getAppContext(), "share success", Toast.LENGTH_SHORT).show();
			MissionEffectHandler.getInstance().submitEffect();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			DialogManager.dismissDialog();
			// The throwable may be null, so the message falls back to a plain "share error".
			if (t != null) {
				Toast.makeText(MyApplication.getAppContext(), "share error: " + t.getMessage(), Toast.LENGTH_SHORT)
						.show();
				System.out.println("share error: " + t.getMessage());
			} else {
				Toast.makeText(MyApplication.getAppContext(), "share error", Toast.LENGTH_SHORT).show();
				System.out.println("share error");
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			DialogManager.dismissDialog();
			Toast.makeText(MyApplication.getAppContext(), " share cancel", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Builds and launches the share for the stored shareType; an unknown code does nothing. Umeng
	 * actions are bound to MissionDetailActivity.instance rather than this fragment, so that
	 * activity must be alive.
	 */
	public void share() {
		if ("1001".equals(shareType)) {
			UMImage image = new UMImage(MissionDetailActivity.instance, shareImageUrl);
			// SINA gets the image from shareImageUrl and shareContent plus a trailing space as
			// text; shareUrl is not added on this path.
			new ShareAction(MissionDetailActivity.instance).setPlatform(SHARE_MEDIA.SINA).withMedia(image)
					.withText(shareContent+" ").setCallback(shareListener)
					.share();
		} else if ("1002".equals(shareType)) {
			// Both WEIXIN targets first check that the app package is installed. If it is not,
			// they show a dialog instead of sharing, so no listener callback runs.
			if (!SystemUtils.isPackageInstalled("com.tencent.mm")) {
				DialogManager.showMessageDialog(MissionDetailActivity.instance, "閣下需安裝或更新微信應用,才能繼續任務", StringUtils.getResString(R.string.known), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DialogManager.dismissDialog();
					}
				});
			} else {
				// Shared as a web card, with shareUrl as the target and shareTitle and linkDesc as
				// its texts.
				UMWeb web = new UMWeb(shareUrl);
				web.setTitle(shareTitle);
				web.setDescription("" + linkDesc);
				new ShareAction(MissionDetailActivity.instance).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener)
						.withMedia(web).share();
			}
		} else if ("1003".equals(shareType)) {
			if (!SystemUtils.isPackageInstalled("com.tencent.mm")) {
				DialogManager.showMessageDialog(MissionDetailActivity.instance, "閣下需安裝或更新微信應用,才能繼續任務", StringUtils.getResString(R.string.known), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						DialogManager.dismissDialog();
					}
				});
			} else {
				UMWeb web = new UMWeb(shareUrl);
				web.setTitle(shareTitle);
				web.setDescription("" + linkDesc);
				// Same as 1002 but sent to WEIXIN_CIRCLE.
				new ShareAction(MissionDetailActivity.instance).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener)
						.withMedia(web).share();
			}
		} else if ("1004".equals(shareType)) {
			shareToFacebook();
		} else if ("1005".equals(shareType)) {
			UMImage image = new UMImage(MissionDetailActivity.instance, shareImageUrl);
			// TWITTER gets the image plus the text and link joined by two spaces; for example,
			// content "Join" and url "u" give "Join  u".
			new ShareAction(MissionDetailActivity.instance).setPlatform(SHARE_MEDIA.TWITTER).withMedia(image)
					.withText(shareContent + "  " +shareUrl).setCallback(shareListener)
					.share();
		}
	}
}
