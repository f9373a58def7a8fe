/*
 * Forgot-password screen: the user types an email and the text of a captcha image drawn by the
 * shared CaptchaManager. Submit checks the captcha case-insensitively, then the email format, and
 * only then asks ApiService to send a reset email. A wait dialog covers the request and is
 * dismissed in both callbacks. On success the hosting RegistrationActivity switches back to its
 * login view.
 */
package com.fenlemex.funmoney.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.base.RegistrationActivity;
import com.fenlemex.funmoney.bean.SuccessMessage;
import com.fenlemex.funmoney.util.CaptchaManager;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

/**
 * 忘记密码
 */
public class ForgetFragment extends Fragment {

    private View rootView;
    private ImageView backButton;
    private TextView messageText;
    private EditText emailInput;
    private EditText codeInput;
    private ImageView codeImage;
    private ImageView refreshButton;
    private Button confirmButton;

    /**
     * Obtained in onCreate, which runs before onCreateView, so bindViews can use it to draw the
     * first captcha image.
     */
    private CaptchaManager captchaManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取验证码管理者
        captchaManager = CaptchaManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent; rootView must be set before bindViews looks up its children.
        rootView = View.inflate(getActivity(), R.layout.fragment_forget, null);

        bindViews();

        setListeners();

        LoyaltyReporter.getInstance()
                .postBrowse("ForgetFragment", "找回密码", "");

        return rootView;
    }

    /**
     * 初始化视图
     */
    private void bindViews() {

        backButton = (ImageView) rootView.findViewById(R.id.iv_forget_return);
        messageText = (TextView) rootView.findViewById(R.id.tv_forget_msg);
        emailInput = (EditText) rootView.findViewById(R.id.et_forget_email);
        codeInput = (EditText) rootView.findViewById(R.id.et_forget_code);
        codeImage = (ImageView) rootView.findViewById(R.id.iv_forget_code);
        // A new captcha image is drawn each time this fragment's view is created.
        codeImage.setImageBitmap(captchaManager.createCodeBitmap());
        refreshButton = (ImageView) rootView.findViewById(R.id.iv_forget_reflash);
        confirmButton = (Button) rootView.findViewById(R.id.btn_forget_confirm);
    }

    /**
     * 设置事件监听
     */
    private void setListeners() {
        // 返回按钮点击
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回登录界面
                RegistrationActivity.instance.showLogin(true,false);
            }
        });

        // 刷新按钮
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重新设置显示验证码
                codeImage.setImageBitmap(captchaManager.createCodeBitmap());
            }
        });

        // 确定按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交事件
                submit();
            }
        });
    }

    /***
     * 提交事件
     */
    private void submit() {

        // 验证码判断
        if (!codeInput.getText().toString().toLowerCase()
                .equals(captchaManager.getCode().toLowerCase())) {

            // 请输入正确的验证码
            Toast.makeText(getActivity(), StringUtils.getResString(R.string.forget_code_error), Toast.LENGTH_SHORT).show();

            // 重新设置显示验证码
            codeImage.setImageBitmap(captchaManager.createCodeBitmap());

            return;
        } else {
            // 验证码正确 网络请求
            final String email = emailInput.getText().toString();
            if (!StringUtils.isEmail(email)) {
                // 邮箱格式不对
                Toast.makeText(getActivity(), StringUtils.getResString(R.string.not_email), Toast.LENGTH_SHORT).show();
                return;
            }

            // 显示请求加载框
            DialogManager.showAnimationWaitDialog(getActivity());

            // The callbacks show their toasts with the application context rather than
            // getActivity().
            ApiService.getInstance(MyApplication.getAppContext()).sendResetEmail(email, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // The success result is cast to SuccessMessage, and its message text is what
                    // the user sees.
                    SuccessMessage successMessage = (SuccessMessage) result;

                    // 提交成功
                    Toast.makeText(MyApplication.getAppContext(), "" + successMessage.getMessage(), Toast.LENGTH_SHORT).show();

                    // 取消请求加载框
                    DialogManager.dismissDialog();

                    // 返回登录界面
                    RegistrationActivity.instance.showLogin(true,false);
                }

                @Override
                public void onError(Object result) {

                    // 取消请求加载框
                    DialogManager.dismissDialog();

                    // 提交失败
                    Toast.makeText(MyApplication.getAppContext(), "提交失败，请重试", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }
}
