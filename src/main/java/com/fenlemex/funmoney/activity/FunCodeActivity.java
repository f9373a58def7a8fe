/*
 * Shows the user's own invite code and how many people they have invited, lets them enter the code
 * of the person who invited them, and shares their code. onCreate binds the views, starts
 * fetchUserInfo behind a wait dialog and registers the listeners. The fetched User is kept in user
 * and is read later by the share handler and by submitInviteCode, so both depend on that fetch
 * having succeeded first. A code is submitted from the keyboard's send action. The input field is
 * locked once a referee code exists or a redemption succeeds.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.SuccessMessage;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

/**
 * 邀請碼頁面
 *
 */
public class FunCodeActivity extends Activity implements TextView.OnEditorActionListener
{
	private ImageView returnButton;
	private EditText inviteCodeInput;
	private TextView shareCountView;
	private TextView uicView;
	private LinearLayout copyLayout;
	/**
	 * Null until fetchUserInfo succeeds; it is set only in that onSuccess callback.
	 */
	private User user;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_funcode);
		// 初始化View
		bindViews();
		// 獲取個人資料
		loadUser();
		// 設置Listeners
		setupListeners();
	}

	// 初始化View
	private void bindViews()
	{
		returnButton = (ImageView) findViewById(R.id.iv_funcode_return);
		inviteCodeInput = (EditText) findViewById(R.id.ed_funcode);
		shareCountView = (TextView) findViewById(R.id.tv_funcode_share_number);
		uicView = (TextView) findViewById(R.id.tv_funcode_number);
		copyLayout = (LinearLayout) findViewById(R.id.ll_funcode);
	}

	// 获取个人资料
	private void loadUser()
	{
		// The wait dialog is dismissed in both the success and the error callback.
		DialogManager.showAnimationWaitDialog(this);
		ApiService.getInstance(MyApplication.getAppContext()).fetchUserInfo(new ResultCallback()
		{
			@Override
			public void onSuccess(Object object)
			{
				DialogManager.dismissDialog();
				user = (User) object;
				shareCountView.setText("我已成功邀請了  " + user.getRewardNumber() + "  人");
				uicView.setText(user.getUic());
				// 是否已被邀请过
				if (user.getReferee_uic().equals(""))
				{
					inviteCodeInput.setEnabled(true);
				}
				else
				{
					// An existing referee code is shown read-only so it cannot be entered again.
					inviteCodeInput.setText(user.getReferee_uic());
					inviteCodeInput.setEnabled(false);
				}
			}

			@Override
			public void onError(Object object)
			{
				DialogManager.dismissDialog();
				final ErrorMessage errorMessage = (ErrorMessage) object;
				// Appending "" makes a null message display as the text "null" rather than being
				// passed as null.
				DialogManager.showMessageDialog(FunCodeActivity.this, errorMessage.getMessage() + "", StringUtils.getResString(R.string.confirm), new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						DialogManager.dismissDialog();
						// A failed load closes the page after the user confirms, so the other
						// handlers never run with user still null.
						finish();
					}
				});
			}
		});
	}

	// 设置Listeners
	private void setupListeners()
	{
		inviteCodeInput.setOnEditorActionListener(this);
		// 返回按钮
		returnButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// 分享按钮
		copyLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DialogUtil.showMessageDialog(FunCodeActivity.this, StringUtils.getResString(R.string.funcode_copy), StringUtils.getResString(R.string.confirm), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The share text is the first resource string, the user's own code, the
						// second resource string and the download link, joined by single spaces.
						String content = StringUtils.getResString(R.string.profile_sharecontent1) + " " + user.getUic() + " " + StringUtils.getResString(R.string.profile_sharecontent2) + " http://www.app.example/download/";

						// The share event is posted before the chooser opens, so it is counted
						// even if the user cancels the chooser.
						LoyaltyReporter.getInstance().postEvent("SHARE", "分享APP", content);

						// 進入原生分享
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_TEXT, content);
						intent.setType("text/plain");
						// 设置分享列表的标题，并且每次都显示分享列表
						startActivity(Intent.createChooser(intent, "" + StringUtils.getResString(R.string.profile_sharetitle)));
						DialogUtil.dismissDialog();
						// 复制分享内容到剪贴簿
						ClipboardManager clipboardManager = (ClipboardManager) FunCodeActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
						// The same text is also put on the clipboard after the chooser is
						// launched, whatever the user picks there.
						clipboardManager.setText(content);
					}
				});
				// Tracked when copyLayout is tapped, before the dialog is confirmed, so it counts
				// taps rather than completed shares.
				AnalyticsTracker.trackShareFunCode();
			}
		});
	}

	// 虛擬鍵盤發送按鈕攔截監聽
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Only the send action is consumed. Returning false for other actions lets the default
		// editor handling run.
		if (actionId == EditorInfo.IME_ACTION_SEND)
		{
			// 提交資料
			submitInviteCode();
			return true;
		}
		return false;
	}

	// 提交回邀請碼
	private void submitInviteCode()
	{
		// 是否已被邀请过
		if (user.getReferee_uic().equals(""))
		{
			// When a referee code already exists, the outer check fails and the send action does
			// nothing, with no message.
			if (StringUtils.isEmpty(inviteCodeInput.getText().toString()))
			{
				Toast.makeText(FunCodeActivity.this, "" + StringUtils.getResString(R.string.entry_invite_code), Toast.LENGTH_SHORT).show();
			}
			else
			{
				DialogManager.showAnimationWaitDialog(this);
				// The text is sent as typed, without trimming.
				ApiService.getInstance(FunCodeActivity.this).redeemInviteCode(inviteCodeInput.getText().toString(), new ResultCallback()
				{
					@Override
					public void onSuccess(Object object)
					{
						DialogManager.dismissDialog();
						SuccessMessage successMessage = (SuccessMessage) object;
						Toast.makeText(FunCodeActivity.this, "" + successMessage.getMessage(), Toast.LENGTH_SHORT).show();
						// Only the field is locked here. user is not fetched again, so its referee
						// code stays empty until the page is reopened.
						inviteCodeInput.setEnabled(false);
					}

					@Override
					public void onError(Object object)
					{
						DialogManager.dismissDialog();
						ErrorMessage errorMessage = (ErrorMessage) object;
						// On error the field stays enabled, so the user can correct the code and
						// send again.
						Toast.makeText(FunCodeActivity.this, "" + errorMessage.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
