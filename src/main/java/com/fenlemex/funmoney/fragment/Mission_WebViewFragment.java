/*
 * Shows one image for a mission effect and an enter button. For effect module codes 1002 and 1010
 * the button calls MissionEffectHandler.submitEffect; any other code does nothing on tap. setData
 * must run before onStart, which loads the image with Glide each time the fragment starts, and
 * before the first tap, which reads the stored effect detail.
 */
package com.fenlemex.funmoney.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.MissionEffectHandler;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;

public class Mission_WebViewFragment extends Fragment {

    private View v;

    private String image;
    private MissionEffectsDetail missionEffectsDetail;

    private ImageView iv;
    private Button btn_enter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with the application context and no parent. The button listener is attached
        // only after bindViews has found btn_enter.
        v = View.inflate(MyApplication.getAppContext(), R.layout.fragment_webview, null);
        bindViews();
        setupEnterClick();
        return v;
    }

    /* 启动时加载图片 */
    @Override
    public void onStart() {
        super.onStart();
        loadImage();

    }

    /* 绑定界面元素 */
    private void bindViews() {
        iv = (ImageView) v.findViewById(R.id.iv);
        btn_enter = (Button) v.findViewById(R.id.btn_enter);
    }

    /* 设置图片地址和任务数据 */
    public void setData(String img, MissionEffectsDetail effectsDetail) {
        this.image = img;
        this.missionEffectsDetail = effectsDetail;
    }

    /* 设置进入按钮的点击事件 */
    private void setupEnterClick() {
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefixing "" turns the code into a string whatever its type, so both 1002 and
                // "1002" match. missionEffectsDetail must already be set, or this throws.
                if ("1002".equals("" + missionEffectsDetail.getEffect_module_code())) {
                    MissionEffectHandler.getInstance().submitEffect();
                } else if ("1010".equals("" + missionEffectsDetail.getEffect_module_code())) {
                    MissionEffectHandler.getInstance().submitEffect();
                }
            }
        });
    }

    /* 加载图片 */
    private void loadImage() {
        // Runs on every onStart, so the image is requested again whenever the fragment comes back
        // into view. The same mipmap serves as both placeholder and error image.
        Glide.with(MyApplication.getAppContext())
                .load(image)
                .placeholder(R.mipmap.home_mission1)
                .error(R.mipmap.home_mission1)
                .into(iv);
    }

}
