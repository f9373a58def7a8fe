package com.fenlemex.funmoney.api;

import android.content.Intent;

import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.activity.WebViewActivity;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;

/**
 * Completes the step shown in MissionDetailActivity for the step fragments and players.
 */
public class MissionEffectHandler {

    private static MissionEffectHandler instance;

    public static synchronized MissionEffectHandler getInstance() {
        if (instance == null) {
            instance = new MissionEffectHandler();
        }
        return instance;
    }

    public void submitEffect() {
        MissionDetailActivity.instance.submitEffect();
    }

    /**
     * True submits at once. False opens the step's target_url in WebViewActivity for a result with
     * the module code as request code; MissionDetailActivity.onActivityResult then completes it.
     */
    public void submitWithOption(boolean submit) {
        if (submit) {
            submitEffect();
            return;
        }
        MissionDetailActivity activity = MissionDetailActivity.instance;
        MissionEffectsDetail detail = activity.missionEffectsDetail;
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", detail.getTarget_url());
        intent.putExtra("effect_module_code", detail.getEffect_module_code() + "");
        activity.startActivityForResult(intent, detail.getEffect_module_code());
    }
}
