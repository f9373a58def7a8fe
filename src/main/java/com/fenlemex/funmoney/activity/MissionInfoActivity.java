/*
 * Shows an advertiser's picture and description taken from the launching intent. It posts a browse
 * event and a screen tracking call when created, and closes when the return icon is tapped.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.dorvono.Loyalty.LoyaltyReporter;

public class MissionInfoActivity extends Activity
{

    private ImageView returnButton;

    private ImageView infoImage;

    private TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missioninfo);
        findViews();
        loadContent();
        setListeners();
        LoyaltyReporter.getInstance().postBrowse("Customer", "客户资讯", "");
        AnalyticsTracker.trackScreen("客戶資訊");
    }

    private void findViews() {
        returnButton = (ImageView) findViewById(R.id.iv_task_return);
        infoImage = (ImageView) findViewById(R.id.iv_mission_info);
        infoText = (TextView) findViewById(R.id.tv_mission_info);
    }

    private void loadContent() {
        Intent intent = getIntent();
        String advertiser_description = intent.getStringExtra("advertiser_description");
        String picUrl = intent.getStringExtra("picUrl");
        // Glide shows home_mission1 while loading and again if picUrl is null or fails. It is
        // given the application context, so the request follows the application's lifecycle and
        // not this activity's.
        Glide.with(MyApplication.getAppContext()).load(picUrl).placeholder(R.mipmap.home_mission1).error(R.mipmap.home_mission1).into(infoImage);
        infoText.setText(advertiser_description);
    }

    private void setListeners() {
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
