/*
 * Shows redeemable rewards for a cash or prize tab and lets a logged-in user redeem one when their
 * points cover its cost. onCreateView builds the view once and starts two independent loads
 * through ApiService. loadRewards fills the shared gifts list that RewardAdapter reads, and
 * loadUser stores the user whose point count gates each redemption. Tab clicks and
 * swipe-to-refresh rerun these loads. A successful return from GiftActivity with result code 16
 * reloads the user so the shown points update.
 */
package com.fenlemex.funmoney.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.GiftActivity;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.Gitfs;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.StringUtils;
import com.fenlemex.funmoney.util.SystemUtils;

import java.util.List;

public class RewardFragment extends Fragment {

	private TextView cashText;
	private TextView prizeText;
	private RelativeLayout cashLayout;
	private RelativeLayout prizeLayout;
	private View rootView;
	private FrameLayout stateLayout;
	private TextView noNetText;
	private TextView netErrorText;
	private TextView funView;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout swipeRefresh;
	// 2 = cash tab, 1 = prize tab
	private int rewardType = 2;
	private User user;
	private LinearLayout refreshLayout;

	private List<Gitfs> gifts;
	private RewardAdapter adapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView is kept across view recreation, so inflation, view lookup and the first loads
		// happen only once; initViews must run before setupRecycler and setupListeners, which use
		// the views it finds.
		if (rootView == null) {
			rootView = View.inflate(MainActivity.instance, R.layout.fragment_reward, null);
			initViews();
			setupRecycler();
			setupListeners();
		}
		// Tracked on every view creation, including when the cached rootView is reused.
		AnalyticsTracker.trackScreen("換領");
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// The cached rootView is detached from its old container so onCreateView can return it
		// again, because a view that still has a parent cannot be added to a new one.
		super.onDestroyView();
		((ViewGroup)rootView.getParent()).removeView(rootView);
	}

	private void initViews() {
		cashLayout = (RelativeLayout) rootView.findViewById(R.id.rl_reward_cash);
		cashText = (TextView) rootView.findViewById(R.id.tv_reward_cash);
		prizeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_reward_prize);
		prizeText = (TextView) rootView.findViewById(R.id.tv_reward_prize);
		stateLayout = (FrameLayout) rootView.findViewById(R.id.fl_state);
		noNetText = (TextView) rootView.findViewById(R.id.tv_reward_nonet);
		netErrorText = (TextView) rootView.findViewById(R.id.tv_reward_neterror);
		funView = (TextView) rootView.findViewById(R.id.tv_reward_fun);
		swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
		swipeRefresh.setColorSchemeColors(Color.parseColor("#3FD9E5"));
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		refreshLayout = (LinearLayout) rootView.findViewById(R.id.ll_refresh_reward);
	}

	/**
	 * Shows the offline or list state at once, then starts the reward load for the current tab and
	 * the user load; the list starts empty because gifts stays null until the first success.
	 */
	private void setupRecycler() {
		recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.instance));
		adapter = new RewardAdapter();
		recyclerView.setAdapter(adapter);
		updateViewState();
		loadRewards(rewardType);
		loadUser();
	}

	/**
	 * Each tab click restyles both tabs, stores the new type and reloads; rewardType is set before
	 * loadRewards so later swipe refreshes reuse the chosen tab.
	 */
	private void setupListeners() {
		cashText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cashText.setTextColor(Color.parseColor("#5DD2DB"));
				prizeText.setTextColor(Color.parseColor("#ffffff"));
				prizeLayout.setBackgroundResource(R.drawable.share_reward_layout3);
				cashLayout.setBackgroundResource(R.drawable.share_reward_layout2);
				rewardType = 2;
				loadRewards(rewardType);
			}
		});

		prizeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cashText.setTextColor(Color.parseColor("#ffffff"));
				prizeText.setTextColor(Color.parseColor("#5DD2DB"));
				cashLayout.setBackgroundResource(R.drawable.share_reward_layout3);
				prizeLayout.setBackgroundResource(R.drawable.share_reward_layout2);
				rewardType = 1;
				loadRewards(rewardType);
			}
		});

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When offline no load is started, so the spinner is stopped here because nothing
				// else would stop it.
				if(!SystemUtils.isNetworkAvailable()) {
					Toast.makeText(MyApplication.getAppContext(), "請檢查網絡", Toast.LENGTH_SHORT).show();
					swipeRefresh.setRefreshing(false);
				} else {
					// Only the two loadRewards callbacks stop the spinner; loadUser leaves it
					// alone.
					swipeRefresh.setRefreshing(true);
					loadRewards(rewardType);
					loadUser();
				}
			}
		});
	}

	/**
	 * The parameter shadows the field, so the caller picks which tab to fetch. On success the
	 * result replaces gifts wholesale and every row is redrawn; on failure the network-error panel
	 * replaces the list.
	 */
	public void loadRewards(int rewardType) {
		ApiService.getInstance(MyApplication.getAppContext()).loadGifts(rewardType, new ResultCallback() {
			@Override
			public void onSuccess(Object responseObj) {
				swipeRefresh.setRefreshing(false);
				// Re-evaluated here so that a list hidden by an earlier offline or error state
				// shows again once data arrives.
				updateViewState();
				gifts = (List<Gitfs>) responseObj;
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onError(Object responseObj) {
				swipeRefresh.setRefreshing(false);
				stateLayout.setVisibility(View.VISIBLE);
				noNetText.setVisibility(View.GONE);
				netErrorText.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * When logged out, the points label is hidden and user keeps its old value. When logged in, a
	 * wait dialog covers the screen until the fetched user arrives, and then its point count is
	 * shown.
	 */
	private void loadUser() {
		if(!ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
			funView.setVisibility(View.GONE);
		} else {
			funView.setVisibility(View.VISIBLE);
			DialogManager.showAnimationWaitDialog(MainActivity.instance);
			ApiService.getInstance(MyApplication.getAppContext()).fetchUserInfo(new ResultCallback() {

				@Override
				public void onSuccess(Object responseObj) {
					user = (User) responseObj;
					funView.setText(user.getWow_count());
					DialogManager.dismissDialog();
				}

				@Override
				public void onError(Object responseObj) {
					// The error text is shown in a dialog whose button dismisses it; user keeps
					// its previous value, which stays null if no fetch has succeeded yet.
					ErrorMessage message = (ErrorMessage) responseObj;
					DialogManager.showMessageDialog(MainActivity.instance, "" + message.getMessage(),
							StringUtils.getResString(R.string.confirm),
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									DialogManager.dismissDialog();
								}
							});
				}
			});
		}
	}

	/**
	 * Picks one of two fixed states from current connectivity: offline shows the no-network text
	 * and refresh panel, online shows only the list; the network-error text is hidden in both.
	 */
	private void updateViewState() {
		if (!SystemUtils.isNetworkAvailable()) {
			stateLayout.setVisibility(View.VISIBLE);
			noNetText.setVisibility(View.VISIBLE);
			netErrorText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
		} else {
			stateLayout.setVisibility(View.GONE);
			noNetText.setVisibility(View.GONE);
			netErrorText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Reloads only the user, not the rewards, and does nothing before the view is built, since
	 * loadUser touches views found by initViews.
	 */
	public void refresh() {
		if (rootView != null) {
			loadUser();
		}
	}

	private class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardViewHolder> {

		@Override
		public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = View.inflate(MyApplication.getAppContext(), R.layout.profile_recycler_item, null);
			return new RewardViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RewardViewHolder holder, int position) {
			// gifts is non-null here because getItemCount reports zero while it is null.
			Gitfs gift = gifts.get(position);
			holder.titleText.setText(gift.getName());
			holder.funText.setText("" + gift.getPoint());

			// The same image serves as the placeholder while loading and as the fallback when
			// loading fails.
			Glide.with(MyApplication.getAppContext())
					.load(gift.getImageName())
					.placeholder(R.mipmap.home_mission1)
					.centerCrop()
					.error(R.mipmap.home_mission1)
					.into(holder.imageView);

			// The listener is set again on every bind and captures this row's gift, so a recycled
			// holder acts on the item it currently shows.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
						DialogUtil.showMessageDialog(MainActivity.instance,
								"請先登錄才可以了解此功能",
								StringUtils.getResString(R.string.known),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogUtil.dismissDialog();
									}
								});
					}else if(user == null) {
						// The user's points have not loaded (or failed to): load them again.
						loadUser();
					}else if(StringUtils.toDouble(user.getWow_count()) < StringUtils.toDouble("" + gift.getPoint())) {
						// Both values are parsed as numbers before comparing: e.g. wow_count "120"
						// against a gift costing 150 gives 120 < 150, so this dialog appears;
						// equal values pass to redemption.
						DialogUtil.showMessageDialog(MainActivity.instance,
								"你沒有足夠的積分兌換此獎勵",
								StringUtils.getResString(R.string.known),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogUtil.dismissDialog();
									}
								});
					}else {
						// The gift and the loaded user's recipient details go to GiftActivity, and
						// request code 2 links its result back to onActivityResult.
						Intent intent = new Intent(MyApplication.getAppContext(), GiftActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("gitfs", gift);
						bundle.putString("name", user.getRecipient());
						bundle.putString("email", user.getEmail());
						bundle.putString("address", user.getAddr());
						intent.putExtras(bundle);
						startActivityForResult(intent, 2);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return gifts != null ? gifts.size() : 0;
		}


		public class RewardViewHolder extends RecyclerView.ViewHolder {

			private RelativeLayout layout;
			private ImageView imageView;
			private TextView titleText;
			private TextView funText;

			public RewardViewHolder(View itemView) {
				super(itemView);
				layout = (RelativeLayout) itemView.findViewById(R.id.rl_profile_item);
				imageView = (ImageView) itemView.findViewById(R.id.iv_profile_item);
				titleText = (TextView) itemView.findViewById(R.id.tv_profile_item_title);
				funText = (TextView) itemView.findViewById(R.id.tv_profile_item_fun);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reload the user after returning from GiftActivity
		switch (requestCode) {
			// Only request code 2 with result code 16 is acted on; any other result leaves the
			// shown points as they were.
			case 2:
				switch (resultCode) {
					case 16:
						DialogManager.showAnimationWaitDialog(MainActivity.instance);
						loadUser();
						break;
				}
				break;
		}
	}
}
