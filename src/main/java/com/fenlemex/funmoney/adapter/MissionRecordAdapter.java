/*
 * Binds Missions items to task record rows. It maps the integer task status to a label and a
 * background, shows the title, the start time and the integral, loads the logo with Glide and
 * center-crops it, and for CPS tasks replaces the integral with a currency rate line. The status
 * mapping uses the same strings and drawables as MissionEffectsAdapter.
 */
package com.fenlemex.funmoney.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.util.StringUtils;

import java.util.List;

/**
 * 任务记录Adapter
 */

public class MissionRecordAdapter extends BaseQuickAdapter<Missions> {
    public MissionRecordAdapter(int layoutResId, List<Missions> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Missions item) {
        String strStatus;
        // Codes 1 to 6 set both the label and the background. Any other code gets an empty label.
        switch (item.getTask_status()) {
            case 1:
                strStatus = StringUtils.getResString(R.string.not_finish);
                //更改status的背景
                helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_not_finish);
                break;
            case 2:
                strStatus = StringUtils.getResString(R.string.through);
                helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_through);
                break;
            case 3:
                strStatus = StringUtils.getResString(R.string.auditing);
                helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_auditing);
                break;
            case 4:
                strStatus = StringUtils.getResString(R.string.not_through);
                helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_not_through);
                break;
            case 5:
                strStatus = StringUtils.getResString(R.string.lose_efficacy);
                helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_lose_efficacy);
                break;
            case 6:
                strStatus = StringUtils.getResString(R.string.not_appropriate);
                helper.setBackgroundRes(R.id.tv_record_item_status, R.drawable.round_not_appropriate);
                break;
            default:
                strStatus = "";
                break;
        }

        // The fun text is set to the integral here and set again below, where CPS tasks replace
        // it.
        helper.setText(R.id.tv_record_item_bigtext, item.getTask_title())
                .setText(R.id.tv_record_item_smalltext, item.getStartTime())
                .setText(R.id.tv_record_item_status, strStatus)
                .setText(R.id.tv_record_item_fun, item.getTask_integral());

        // The bundled mission image is shown while the logo loads and if the load fails.
        // centerCrop is applied by Glide itself.
        Glide.with(MyApplication.getAppContext())
                .load(item.getTask_logo())
                .placeholder(R.mipmap.home_mission1)
                .centerCrop()
                .error(R.mipmap.home_mission1)
                .into((ImageView) helper.getView(R.id.iv_record_item_img));

        // Both branches set the fun text and the icon visibility, because a recycled row may have
        // shown the other kind of task. For example, a currency of "HK$", a toFloat result of 2.5
        // and a unit of "pts" give "1HK$=2.5pts".
        if (item.is_cps()) {
            helper.getView(R.id.iv_record_item_funicon).setVisibility(View.GONE);
            helper.setText(R.id.tv_record_item_fun, "1" + item.getCurrency() + "=" +
                    StringUtils.toFloat(item.getReward_description()) + item.getTask_unit());
        } else {
            helper.setText(R.id.tv_record_item_fun, item.getTask_integral());
            helper.getView(R.id.iv_record_item_funicon).setVisibility(View.VISIBLE);
        }
    }
}
