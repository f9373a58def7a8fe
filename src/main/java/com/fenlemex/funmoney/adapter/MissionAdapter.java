/*
 * Binds Missions items to mission card rows through BaseQuickAdapter's convert callback. Each card
 * shows a title, a type, an integral text and a logo loaded with Glide. For CPS tasks a rate line
 * replaces the integral and the coin icon is hidden.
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
 * 任务列表RecycleViewAdapter
 */

public class MissionAdapter extends BaseQuickAdapter<Missions> {

    public MissionAdapter(int layoutResId, List<Missions> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Missions item) {
        ImageView repeatIcon = (ImageView) helper.getView(R.id.iv_repeat);
        // The alpha is reapplied on every bind because the view belongs to a recycled holder.
        repeatIcon.setAlpha(0.8f);
        helper.setText(R.id.iv_task_big_text, item.getTask_title())
                .setText(R.id.tv_task_big_type, item.getType_name())
                .setText(R.id.tv_task_big_fun, item.getTask_integral());
        // A CPS task overwrites the integral text set just above. If the currency is "HK$",
        // toFloat yields 2.5 and the unit is "pts", the text reads "1HK$=2.5pts". The else branch
        // shows the icon again so that a recycled row does not stay hidden.
        if (item.is_cps()) {
            helper.getView(R.id.iv_task_big_funicon).setVisibility(View.GONE);
            helper.setText(R.id.tv_task_big_fun, "1" + item.getCurrency() + "=" +
                    StringUtils.toFloat(item.getReward_description()) + item.getTask_unit());
        } else {
            helper.getView(R.id.iv_task_big_funicon).setVisibility(View.VISIBLE);
        }
        // The bundled mission image appears while the logo loads and stays if the load fails.
        Glide.with(MyApplication.getAppContext())
                .load(item.getTask_logo())
                .placeholder(R.mipmap.home_mission1)
                .error(R.mipmap.home_mission1)
                .into((ImageView) helper.getView(R.id.iv_task_Big));
        // The scale type is set on the same view that Glide targets, after the load has started.
        ImageView logoImage = (ImageView) helper.getView(R.id.iv_task_Big);
        logoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

    }
}
