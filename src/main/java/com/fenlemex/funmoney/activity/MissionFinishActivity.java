/*
 * Shows the finished mission. It lists each effect of the mission detail from the intent as a
 * numbered row built in code, and posts an end-of-task event. On the return icon or the back key
 * it closes itself together with the mission detail and mission screens, through their static
 * instance fields.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.bean.MissionDetail;
import com.fenlemex.funmoney.bean.MissionEffects;
import com.dorvono.Loyalty.LoyaltyReporter;

public class MissionFinishActivity extends Activity
{

    private ImageView returnButton;

    private LinearLayout effectContainer;

    private String responseMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);

        findViews();

        showEffects();

        setListeners();
    }

    private void findViews() {
        returnButton = (ImageView) findViewById(R.id.iv_finish_return);
        effectContainer = (LinearLayout) findViewById(R.id.ll_effect);
    }

    /**
     * Rows are cleared first; the detail extra must be present, since its program name and effects
     * are read without a null check. Each row reads like "1. " followed by the effect description.
     */
    private void showEffects() {
        effectContainer.removeAllViews();
        Intent intent = getIntent();
        responseMessage = intent.getStringExtra("response_msg");

        MissionDetail missionDetail = (MissionDetail) intent
                .getSerializableExtra("MISSION_ACTIVITY_KEY_MISSIONDETAIL");

        LoyaltyReporter.getInstance().postEvent("ENDTASK", "结束任务", missionDetail.getProgram_name());

        for (int i = 0; i < missionDetail.getEffects().size(); i++) {
            MissionEffects effect = missionDetail.getEffects().get(i);
            addEffectView((i + 1) + ". " + effect.getEffect_description());
        }
    }

    public void addEffectView(String info) {

        TextView effectText = new TextView(this);
        effectText.setText(info);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are in pixels, so this 5 does not scale with screen density.
        lp.topMargin = 5;
        effectText.setLayoutParams(lp);
        effectText.setTextColor(Color.BLACK);
        effectText.setBackgroundColor(Color.WHITE);
        effectText.setGravity(Gravity.CENTER_VERTICAL);
        effectText.setTextSize(18);
        effectContainer.addView(effectText);
    }

    private void setListeners() {
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishAll();
            }
        });
    }

    /**
     * Each static instance is checked for null, since that screen may already be gone; closing
     * them all returns the user past the mission screens.
     */
    private void finishAll() {
        if (MissionDetailActivity.instance != null) {
            MissionDetailActivity.instance.finish();
        }
        if (MissionActivity.instance != null) {
            MissionActivity.instance.finish();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reacts only to the key-down event of the back key, so one press calls finishAll once.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishAll();
        }
        return false;
    }

}
