/*
 * A redemption form for one gift. It shows the gift passed in the intent, fills in the name, email
 * and address from intent extras, checks them, and sends a redeemGift request. The Gitfs read in
 * loadGift is kept in gift. It supplies the image, title and points on screen and, later, the id
 * and points for the request, so loadGift must run before any submit. On success the user sees a
 * notice and the activity ends with result code 16. An error with code 3 ends the activity, and
 * any other error leaves the form open.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.Gitfs;
import com.fenlemex.funmoney.bean.SuccessMessage;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

/**
 * 即時兌換頁面
 *
 */
public class GiftActivity extends Activity
{
	private ImageView returnButton;
	private ImageView itemImage;
	private TextView titleView;
	private TextView pointsView;
	private EditText nameInput;
	private EditText emailInput;
	private EditText addressInput;
	private CheckBox agreeCheckBox;
	private Button submitButton;
	private Gitfs gift;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift);
		// Recorded each time onCreate runs, including when the activity is recreated.
		LoyaltyReporter.getInstance().postBrowse("GiftActivity", "兑换礼物", "");
		bindViews();
		loadGift();
		setupListeners();
	}

	/**
	 * 綁定Views
	 */
	private void bindViews()
	{
		returnButton = (ImageView)findViewById(R.id.iv_return);
		itemImage = (ImageView)findViewById(R.id.iv_profile_item);
		titleView = (TextView)findViewById(R.id.tv_profile_item_title);
		pointsView = (TextView)findViewById(R.id.tv_profile_item_fun);
		nameInput = (EditText)findViewById(R.id.ed_name);
		emailInput = (EditText)findViewById(R.id.ed_email);
		addressInput = (EditText)findViewById(R.id.ed_address);
		agreeCheckBox = (CheckBox)findViewById(R.id.checkbox);
		submitButton = (Button)findViewById(R.id.btn);
	}

	/**
	 * 加载Gift
	 */
	private void loadGift()
	{
		Intent in = getIntent();
		String name = in.getStringExtra("name");
		String email = in.getStringExtra("email");
		String address = in.getStringExtra("address");
		// The caller must put a Gitfs under "gitfs", because gift is used right after this line
		// without a null check.
		gift = (Gitfs)in.getSerializableExtra("gitfs");
		// The image is loaded with the application context, so the request is tied to the
		// application, not to this activity. The same drawable is used as the placeholder and as
		// the error image.
		Glide.with(MyApplication.getAppContext())
						.load(gift.getImageName())
						.placeholder(R.mipmap.home_mission1)
						.centerCrop()
						.error(R.mipmap.home_mission1)
						.into(itemImage);
		titleView.setText(gift.getName());
		// Appending "" turns the point value into a String. If an int were passed, setText would
		// treat it as a string resource id.
		pointsView.setText(gift.getPoint() + "");
		nameInput.setText(name);
		emailInput.setText(email);
		addressInput.setText(address);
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

		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitExchange();
			}
		});
	}

	/**
	 * 提交兌換申請
	 */
	private void submitExchange()
	{
		// 取出資料，並去除空格
		String name = nameInput.getText().toString().trim();
		String email = emailInput.getText().toString().trim();
		String address = addressInput.getText().toString().trim();
		// 檢查是否都輸入完畢
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(address))
		{
			Toast.makeText(MyApplication.getAppContext(),
							R.string.info_not_finish,
							Toast.LENGTH_SHORT)
							.show();
		}
		else if (!StringUtils.isEmail(email))
		{
			Toast.makeText(MyApplication.getAppContext(),
							R.string.not_email,
							Toast.LENGTH_SHORT)
							.show();
		}

		else if (!agreeCheckBox.isChecked())
		{
			Toast.makeText(MyApplication.getAppContext(),
							R.string.not_agree,
							Toast.LENGTH_SHORT)
							.show();
		}
		else
		{

			// 打開對話方塊
			DialogManager.showAnimationWaitDialog(this);
			// 提交兌換商品申請
			ApiService.getInstance(MyApplication.getAppContext()).redeemGift(gift.getId() + "",
							gift.getPoint() + "",
							name,
							email,
							address,
							new ResultCallback()
							{
								@Override
								public void onSuccess(Object object)
								{

									// 關閉對話方塊
									DialogManager.dismissDialog();
									// 記錄兌換禮物事件
									LoyaltyReporter.getInstance().postEvent("EXCHANGE",
									"兑换礼物",
									gift.getName());
									final SuccessMessage bean = (SuccessMessage) object;
									DialogManager.showMessageDialog(GiftActivity.this,
													"禮品換領申請成功將獲專函電郵通知領獎事宜；\n參與者必須于收到電郵通知7日內提供換領禮品所需的個人資料（如姓名、地址、電話號碼等），以便核實身份及發放禮品之用，否則將視作放棄領獎。請注意查收電郵，謝謝！\n如有疑問請咨詢客服。",
													StringUtils.getResString(R.string.known),
													new View.OnClickListener()
													{
														public void onClick(View v)
														{
															DialogManager.dismissDialog();
															// Only this success path sets a result. Leaving in
															// any other way finishes without calling setResult,
															// so the caller gets the default result instead of
															// 16.
															setResult(16);
															finish();
														}
													});

								}

								@Override
								public void onError(Object object)
								{
									// 關閉對話方塊
									DialogManager.dismissDialog();
									final ErrorMessage bean = (ErrorMessage) object;
									DialogManager.showMessageDialog(GiftActivity.this,
													bean.getMessage(),
													StringUtils.getResString(R.string.known),
													new View.OnClickListener()
													{

														@Override
														public void onClick(View v)
														{
															DialogManager.dismissDialog();
															// The code is compared as a string, so a numeric 3
															// and the text "3" both match. A null code becomes
															// "null" and keeps the form open.
															if ("3".equals(bean.getCode() + ""))
															{
																finish();
															}
														}
													});
								}
							});
		}
	}
}
