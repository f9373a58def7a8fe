/*
 * Shows one email form that works as either a sign-in or a sign-up screen, chosen by the arguments
 * passed through setExtras. onCreateView finds the views, reads the mode flags and the "activity"
 * source tag from the arguments, and then attaches the click handlers. The submit handler checks
 * the input, shows a wait dialog and calls ApiService login or signUp. On success it either starts
 * MainActivity or sets a result on RegistrationActivity.instance, finishes that activity, and then
 * saves the token. Every navigation step goes through the static RegistrationActivity.instance, so
 * that activity must be alive while this fragment is shown.
 */
package com.fenlemex.funmoney.fragment;

import android.content.Intent;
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
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.base.RegistrationActivity;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.SharedPrefs;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

/**
 * A simple {@link Fragment} subclass.
 */
public class LoginFragment extends Fragment {

    /**
     * Inflated with no parent and kept so that initViews can look up the child views.
     */
    private View rootView;
    private Bundle extras;
    /**
     * Read from "isLogin". If this and isRegisterMode are both true, login wins because it is
     * checked first in configureMode and submitForm.
     */
    private boolean isLoginMode;
    /**
     * Read from "isRegist". If both flags are false, neither branch runs, so the form keeps its
     * layout defaults and the submit button does nothing.
     */
    private boolean isRegisterMode;
    private ImageView backButton;
    private TextView titleView;
    private TextView messageView;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView forgetPasswordView;
    private Button loginButton;

    /**
     * Decides where the back button and a successful submit lead: "BaseFragmentActivity" or
     * "ProfileFragment". Any other value, null included, skips the navigation, leaving only the
     * toast and the token save.
     */
    private String sourceActivity;

    public LoginFragment() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //ignore inflater
        rootView = View.inflate(getContext(), R.layout.fragment_login, null);

        // Order matters: configureMode writes text and visibility to the views that initViews has
        // just looked up.
        initViews();
        configureMode();
        bindListeners();

        return rootView;
    }

    /**
     * Must be called before the view is created, because configureMode reads these arguments when
     * the view is built.
     */
    public void setExtras(Bundle extras) {
        // Kept as the arguments, which the system hands back to a fragment it recreates.
        setArguments(extras);
    }

    private void initViews() {
        backButton = (ImageView) rootView.findViewById(R.id.iv_login_return);
        titleView = (TextView) rootView.findViewById(R.id.tv_login_title);
        messageView = (TextView) rootView.findViewById(R.id.tv_login_msg);
        emailInput = (EditText) rootView.findViewById(R.id.et_login_email);
        passwordInput = (EditText) rootView.findViewById(R.id.et_login_password);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.et_login_password_again);
        forgetPasswordView = (TextView) rootView.findViewById(R.id.tv_login_forget);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
    }

    private void configureMode() {
        // A missing boolean key reads as false. A missing "activity" key leaves sourceActivity
        // null, which the literal-first equals checks in the listeners handle.
        extras = getArguments();
        isLoginMode = extras.getBoolean("isLogin");
        isRegisterMode = extras.getBoolean("isRegist");
        sourceActivity = extras.getString("activity");

        if (isLoginMode) {
            titleView.setText(StringUtils.getResString(R.string.immediately_login2));
            loginButton.setText(StringUtils.getResString(R.string.immediately_login2));
            forgetPasswordView.setVisibility(View.VISIBLE);
            confirmPasswordInput.setVisibility(View.GONE);
            // Reports a screen view to LoyaltyReporter, tagged with the active mode. The register
            // branch sends its own tag.
            LoyaltyReporter.getInstance().postBrowse("LoginFragment","电邮登录","");
        } else if (isRegisterMode) {
            titleView.setText(StringUtils.getResString(R.string.immediately_register));
            loginButton.setText("註冊帳號");
            forgetPasswordView.setVisibility(View.GONE);
            confirmPasswordInput.setVisibility(View.VISIBLE);
            LoyaltyReporter.getInstance().postBrowse("LoginFragment","电邮注册","");
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The literal comes first, so a null sourceActivity falls through and the click
                // does nothing.
                if("BaseFragmentActivity".equals(sourceActivity)) {
                    // From the entry flow, going back returns to the registration chooser. From
                    // the profile, it closes the whole activity.
                    RegistrationActivity.instance.showRegistration();
                } else if("ProfileFragment".equals(sourceActivity)){
                    RegistrationActivity.instance.finish();
                }

            }
        });

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegistrationActivity.instance.showForgetPassword();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitForm();

            }
        });
    }

    private void submitForm() {
        final String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Login only requires both fields to be non-empty. The email format and password length
        // checks apply only in the sign-up branch.
        if (isLoginMode) {
            //login action
            if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
                // Login shows the error inline through messageView, while the sign-up branch uses
                // toasts.
                showError(StringUtils.getResString(R.string.info_not_finish));
                return;
            }

            // Both callbacks dismiss this dialog.
            DialogManager.showAnimationWaitDialog(getActivity());
            ApiService.getInstance(MyApplication.getAppContext()).login(email, password, new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    DialogManager.dismissDialog();

                    Toast.makeText(MyApplication.getAppContext(),"登入成功，歡迎使用Fun錢",Toast.LENGTH_SHORT).show();
                    if("BaseFragmentActivity".equals(sourceActivity)) {
                        Intent intent = new Intent(RegistrationActivity.instance, MainActivity.class);

                        // A first-login flag is stored under the email string. The first login of
                        // a given email on this device gets "ishow" set to true and stores true. A
                        // later login with the same email sees true and adds no extra.
                        if(!SharedPrefs.getBooleanOrDefault(MyApplication.getAppContext(),""+email,false)) {
                            intent.putExtra("ishow", true);
                            SharedPrefs.putBoolean(MyApplication.getAppContext(),""+email,true);
                        }

                        // The user id is set before postEvent so that the SIGNIN event is sent
                        // after the id.
                        LoyaltyReporter.getInstance().setUserId(User.getInstance(MyApplication.getAppContext()).getUser_id());
                        LoyaltyReporter.getInstance().postEvent("SIGNIN","邮箱登录",email);

                        RegistrationActivity.instance.startActivity(intent);
                        RegistrationActivity.instance.finish();

                    } else if("ProfileFragment".equals(sourceActivity)){
                        LoyaltyReporter.getInstance().postEvent("SIGNIN","邮箱登录",email);
                        Intent intent = new Intent();
                        // The launching screen receives result code 8 with an empty intent, then
                        // this activity closes.
                        RegistrationActivity.instance.setResult(8,intent);
                        RegistrationActivity.instance.finish();
                    }

                    // Runs after the source-specific handling, whatever the source tag is. The
                    // error path never calls it.
                    finishAuth();
                }

                @Override
                public void onError(Object o) {
                    Toast.makeText(MyApplication.getAppContext(),"登入失败",Toast.LENGTH_SHORT).show();

                    DialogManager.dismissDialog();
                }
            });

            // Runs for every login that passes the empty check, without waiting for the callback
            // result.
            AnalyticsTracker.trackRegisterNow();
        } else if (isRegisterMode) {
            //sign up action
            if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password) || StringUtils.isEmpty(confirmPassword)) {
                Toast.makeText(getActivity(), StringUtils.getResString(R.string.info_not_finish),Toast.LENGTH_SHORT).show();
                return;
            }

            // Checks run in this order: all fields filled, email format, password length, then a
            // match. The first failure shows a toast and stops.
            if(!StringUtils.isEmail(email)) {
                Toast.makeText(getActivity(), StringUtils.getResString(R.string.not_email),Toast.LENGTH_SHORT).show();
               return;
            }

            // Only the length is checked, inclusive range 6–20. For example, "abc12" (5
            // characters) is rejected and "abc123" passes.
            if(password.length() < 6 || password.length() > 20) {
                Toast.makeText(getActivity(), "密碼必須是6-20位 由數字及字母組成的組合", Toast.LENGTH_SHORT).show();
                return;
            }

            if(!password.equals(confirmPassword)) {
                Toast.makeText(getActivity(), "確認密碼必須和登入密碼一樣", Toast.LENGTH_SHORT).show();
                return;
            }

            DialogManager.showAnimationWaitDialog(getActivity());
            // The third argument is passed as an empty string.
            ApiService.getInstance(MyApplication.getAppContext()).signUp(email, password, "", new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    DialogManager.dismissDialog();

                    Toast.makeText(MyApplication.getAppContext(),"註冊成功，歡迎使用Fun錢",Toast.LENGTH_SHORT).show();
                    if("BaseFragmentActivity".equals(sourceActivity)) {
                        Intent intent = new Intent(RegistrationActivity.instance, MainActivity.class);

                        // Sign-up always sets "ishow" and stores the per-email flag, so a later
                        // login with the same email will not set it again.
                        intent.putExtra("ishow",true);
                        SharedPrefs.putBoolean(MyApplication.getAppContext(),""+email,true);

                        RegistrationActivity.instance.startActivity(intent);
                        RegistrationActivity.instance.finish();
                        // Here the user id and SIGNUP event are sent after the activity switch,
                        // unlike the login path.
                        LoyaltyReporter.getInstance().setUserId(User.getInstance(MyApplication.getAppContext()).getUser_id());
                        LoyaltyReporter.getInstance().postEvent("SIGNUP","邮箱注册",email);
                    } else if("ProfileFragment".equals(sourceActivity)){
                        Intent intent = new Intent();
                        RegistrationActivity.instance.setResult(8,intent);
                        RegistrationActivity.instance.finish();
                        LoyaltyReporter.getInstance().setUserId(User.getInstance(MyApplication.getAppContext()).getUser_id());
                        LoyaltyReporter.getInstance().postEvent("SIGNUP","邮箱注册",email);
                    }

                    finishAuth();

                }

                @Override
                public void onError(Object o) {
                    DialogManager.dismissDialog();
                    Toast.makeText(MyApplication.getAppContext(),"注册失败",Toast.LENGTH_SHORT).show();
                }
            });
            AnalyticsTracker.trackRegisterNewAccount();
        }
    }

    /**
     * Writes to the inline message line. The null check guards against calls made before
     * initViews.
     */
    private void showError(String msg) {
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(msg);
        }
    }

    /**
     * Token persistence is handed to ApiService. It is called only from the two success callbacks.
     */
    private void finishAuth() {
        ApiService.getInstance(MyApplication.getAppContext()).saveToken();
    }

}
