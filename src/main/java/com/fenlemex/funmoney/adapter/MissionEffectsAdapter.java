/*
 * Binds MissionEffects items to record rows. It turns the string code finished_status into a
 * localized label and a matching status background, then fills in the description, end time,
 * status and reward text. Each bind sets both the label and the background, so recycled rows never
 * keep a previous item's status look.
 */
package com.fenlemex.funmoney.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.bean.MissionEffects;
import com.fenlemex.funmoney.util.StringUtils;

import java.util.List;

/**
 * 成效
 */

public class MissionEffectsAdapter extends BaseQuickAdapter<MissionEffects> {

    public MissionEffectsAdapter(int layoutResId, List<MissionEffects> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MissionEffects item) {
        String strStatus;
        // equals is called on this value, so the item must carry a non-null status.
        String finished_status = item.getFinished_status();
        // "0" and any unknown code both show R.string.all on the layout's grey background.
        if (finished_status.equals("0")){
            strStatus = StringUtils.getResString(R.string.all);
            helper.setBackgroundRes(R.id.tv_record_item_status, R.color.text_grey);
        }else if (finished_status.equals("1")){
            strStatus = StringUtils.getResString(R.string.not_finish);
            //更改status的背景
            helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_not_finish);
        }else if (finished_status.equals("2")){
            strStatus = StringUtils.getResString(R.string.through);
            helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_through);
        }else if (finished_status.equals("3")){
            strStatus = StringUtils.getResString(R.string.auditing);
            helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_auditing);
        }else if (finished_status.equals("4")){
            strStatus = StringUtils.getResString(R.string.not_through);
            helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_not_through);
        }else if (finished_status.equals("5")){
            strStatus = StringUtils.getResString(R.string.lose_efficacy);
            helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_lose_efficacy);
        }else if (finished_status.equals("6")){
            strStatus = StringUtils.getResString(R.string.not_appropriate);
            helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_not_appropriate);
        }else {
            strStatus = StringUtils.getResString(R.string.all);
            helper.setBackgroundRes(R.id.tv_record_item_status, R.color.text_grey);
        }

        // The texts are bound only after the branch above has chosen strStatus, so the status view
        // gets its background and its label in the same pass.
        helper.setText(R.id.tv_record_item_bigtext, item.getEffect_description())
                .setText(R.id.tv_record_item_smalltext, item.getEndTime())
                .setText(R.id.tv_record_item_status, strStatus)
                .setText(R.id.tv_record_item_fun, item.getEffect_reward());

    }
}
