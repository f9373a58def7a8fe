/*
 * Shows a shopping mission: a preview image, one row per rebate entry with the mall name and its
 * conversion rate, and a button that submits the mission effect straight away. setDetail must run
 * before the first onStart, which builds the image and rows once under the firstStart guard.
 */
package com.fenlemex.funmoney.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.MissionEffectHandler;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.bean.MissionEffectsDetail.EList;
import com.fenlemex.funmoney.util.DisplayUtil;

import java.util.List;

/**
 * 购物任务页
 * 
 */
public class Mission_ShoppingFragment extends Fragment {

	private View rootView;
	private ImageView shoppingImage;
	private LinearLayout rebateListLayout;
	private Button shoppingButton;

	private String imageUrl;
	private List<EList> rebateList;
	private MissionEffectsDetail effectsDetail;
	/**
	 * Keeps onStart from loading the image and appending the rebate rows again each time the
	 * fragment restarts, which would duplicate the rows.
	 */
	private boolean firstStart = true;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_shopping, null);
		bindViews();
		setListeners();
		return rootView;
	}

	/**
	 * 关联UI组件
	 */
	private void bindViews() {
		shoppingImage = (ImageView) rootView.findViewById(R.id.iv_shopping);
		rebateListLayout = (LinearLayout) rootView.findViewById(R.id.ll_shopping_list);
		shoppingButton = (Button) rootView.findViewById(R.id.btn_shopping);
	}

	/**
	 * 为UI组件设置事件响应
	 */
	private void setListeners() {
		shoppingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Submits on click with no further check in this fragment.
				MissionEffectHandler.getInstance().submitEffect();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		if(firstStart) {
			loadImage();
			addRebateRows();
			firstStart = false;
		}
	}

	/**
	 * Keeps the whole detail as well as its list, since each row also needs the detail's currency
	 * and task unit.
	 */
	public void setDetail(MissionEffectsDetail effectsDetail, String imageUrl) {
		this.effectsDetail = effectsDetail;
		this.rebateList = effectsDetail.getList();
		this.imageUrl = imageUrl;
	}

	/**
	 * 加载图片
	 */
	private void loadImage() {
		Glide.with(MyApplication.getAppContext()).load(imageUrl).placeholder(R.mipmap.home_mission1).
				error(R.mipmap.home_mission1).into(shoppingImage);
	}

	/**
	 * 添加平台返利列表
	 */
	private void addRebateRows() {
		// A null or empty list adds no rows and leaves the layout as inflated.
		if (rebateList != null && !rebateList.isEmpty()) {
			for (EList eList : rebateList) {
				String mall = eList.getRebate_des();
				// Built as "1" + currency + "=" + reward + unit, so currency "HKD", reward "8" and
				// unit "pts" give "1HKD=8pts".
				String rate = "1" + effectsDetail.getCurrency() + "=" + eList.getReward_description() + effectsDetail.getTask_unit();

				LinearLayout rebateRow = new LinearLayout(MyApplication.getAppContext());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// These margins are raw pixel values, unlike the column widths below, which are
				// converted from dp.
				layoutParams.bottomMargin = 10;
				layoutParams.leftMargin = 5;
				layoutParams.rightMargin = 5;
				rebateRow.setLayoutParams(layoutParams);
				rebateRow.setOrientation(LinearLayout.HORIZONTAL);
				rebateRow.setBackgroundResource(R.drawable.round_shopping_normal_bg);

				TextView mallText = new TextView(MyApplication.getAppContext());
				mallText.setText(mall);
				mallText.setGravity(Gravity.CENTER);
				mallText.setTextColor(Color.BLACK);
				// Both columns start at 200dp, and the row's extra or missing width is shared 2:1
				// by weight, so the mall name column gets twice the rate column's share.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(MyApplication.getAppContext(), 200),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 2;
				mallText.setLayoutParams(params);
				TextView rateText = new TextView(MyApplication.getAppContext());
				rateText.setText(rate);
				rateText.setGravity(Gravity.CENTER);
				rateText.setTextColor(Color.BLACK);
				params = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(MyApplication.getAppContext(), 200),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				rateText.setLayoutParams(params);
				rebateRow.addView(mallText);
				rebateRow.addView(rateText);
				rebateListLayout.addView(rebateRow);
			}
		}
	}
}
