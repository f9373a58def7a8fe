/*
 * Lists the recorded effects of one mission, which arrives as a serializable extra. The mission's
 * title goes in the header. initViews must run first, because initData fills the title and
 * attaches the adapter to the RecyclerView. The adapter starts on an empty list. onStart fetches
 * the history from ApiService and swaps in the result, or shows the error and closes the screen.
 * Tapping the bottom bar or any row opens MissionActivity for the same mission and logs an
 * analytics event.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.adapter.MissionEffectsAdapter;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.MissionEffects;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskHistoryItemActivity extends Activity {
    private ImageView returnBtn;
    private TextView titleTV;
    private RecyclerView recyclerView;

    private MissionEffectsAdapter historyAdapter;
    private RelativeLayout bottomLayout;

    private Missions mission;
    /**
     * Starts empty so the adapter has a list before the first load; a successful load replaces
     * this reference.
     */
    private List<MissionEffects> effects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskhistoryitem);

        initViews();
        initData();
        initListeners();

        // Records a screen-view event under this screen's name.
        AnalyticsTracker.trackScreen("記錄詳細");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to this screen, for example coming back from
        // MissionActivity, so the list is fetched again each time.
        DialogManager.showAnimationWaitDialog(this);
        ApiService.getInstance(this).loadMissionEffectHistory(mission, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                DialogManager.dismissDialog();
                // ResultCallback passes Object. The cast checks only that result is a List, so an
                // element of another type would fail later, inside the adapter.
                effects = (List<MissionEffects>) result;
                // setNewData hands the adapter the fetched list and redraws the rows.
                historyAdapter.setNewData(effects);
            }

            @Override
            public void onError(Object error) {
                DialogManager.dismissDialog();
                // The error is cast to ErrorMessage. Its confirm button closes both the dialog and
                // the activity, because there is no list to show.
                ErrorMessage msg = (ErrorMessage) error;
                DialogManager.showMessageDialog(TaskHistoryItemActivity.this, "" + msg.getMessage(),
                        StringUtils.getResString(R.string.confirm),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogManager.dismissDialog();
                                finish();
                            }
                        });
            }
        });
    }

    private void initViews() {
        titleTV = (TextView) findViewById(R.id.tv_record);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);

        returnBtn = (ImageView) findViewById(R.id.iv_record_return);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing extra leaves mission null, and the getTask_title call on the next line then
        // throws.
        mission = (Missions) intent.getSerializableExtra("RECORD_MISSION_KEY");
        titleTV.setText(mission.getTask_title());

        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext()));
        historyAdapter = new MissionEffectsAdapter(R.layout.taskhistoryitem_recycleview_item, effects);
        recyclerView.setAdapter(historyAdapter);
    }

    private void initListeners() {
        // 返回
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击底部区域
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMissionPage();

                // Analytics
                AnalyticsTracker.trackRecordDetail();
            }
        });

        // 点击列表项
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int i) {
                openMissionPage();

                // Analytics
                AnalyticsTracker.trackRecordDetail();
            }
        });
    }

    /**
     * 打开任务页面
     */
    private void openMissionPage() {
        // Passes the mission on under HOME_MISSION_KEY, which is not the key this screen reads it
        // from.
        Intent intent = new Intent(TaskHistoryItemActivity.this, MissionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("HOME_MISSION_KEY", mission);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
