/*
 * Shows the signed-in user's profile from the launching intent's extras, lets the user edit and
 * save the gift recipient's name, email and address, and offers logout and Facebook login.
 * onCreate reports a browse event, binds views, fills them in showProfile, then registers
 * listeners, which also creates the CallbackManager that onActivityResult forwards to. Saving
 * happens when any of the three edit fields sends IME_ACTION_SEND. Leaving sets result 8, and
 * logout sets result 9 before finishing. The preference facebook_loginbtn_show decides whether the
 * Facebook login area shows; a completed Facebook login sets it false and logout sets it back to
 * true.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.SuccessMessage;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.SharedPrefs;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

public class EditProfileActivity extends Activity implements TextView.OnEditorActionListener {

    private ImageView returnButton;
    private TextView logoutText;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText addressEdit;
    private TextView usernameText;
    private TextView funText;
    private TextView sumFunText;
    private ImageView bgImage1;
    private ImageView bgImage2;
    private ImageView photoImage;
    private FrameLayout facebookLoginLayout;
    private LoginButton facebookLoginButton;
    /**
     * Created in setListeners and used by onActivityResult, which is how the LoginButton's result
     * reaches the callback registered on it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editprofile);

        LoyaltyReporter.getInstance().postBrowse("EditProfileActivity" , "账户详情" ,"");

        bindViews();

        showProfile();

        setListeners();

    }

    private void bindViews() {
        returnButton = (ImageView) findViewById(R.id.iv_return);
        logoutText = (TextView) findViewById(R.id.tv_profile_logout);
        nameEdit = (EditText) findViewById(R.id.ed_profile_name);
        emailEdit = (EditText) findViewById(R.id.ed_profile_email);
        addressEdit = (EditText) findViewById(R.id.ed_profile_address);
        usernameText = (TextView) findViewById(R.id.tv_profile_username);
        funText = (TextView) findViewById(R.id.tv_profile_fun);
        sumFunText = (TextView) findViewById(R.id.tv_profile_sumfun);
        bgImage1 = (ImageView) findViewById(R.id.iv_profile_user_bg1);
        bgImage2 = (ImageView) findViewById(R.id.iv_profile_user_bg2);
        photoImage = (ImageView) findViewById(R.id.iv_profile_photo);
        facebookLoginLayout = (FrameLayout) findViewById(R.id.fl_facebook_login);
        facebookLoginButton = (LoginButton) findViewById(R.id.b_profile_nologin_facebook);
    }

    private void showProfile() {
        Intent intent = getIntent();

        String account = intent.getStringExtra("Account");
        // The Account extra must be present, since contains is called on it directly. A value with
        // @ is treated as an email and shown as is. Any other value is treated as a Facebook id:
        // the stored Facebook username is shown and the id is used to build the photo URL.
        if(account.contains("@")){
            usernameText.setText(intent.getStringExtra("Account"));
        }
        else{
            String userName = SharedPrefs.getString(this, "facebook_username");
            usernameText.setText(userName);
            loadFacebookPhoto(intent.getStringExtra("Account"));
        }

        funText.setText(intent.getStringExtra("Wow_count"));
        sumFunText.setText(intent.getStringExtra("Total"));
        nameEdit.setText(intent.getStringExtra("Recipient"));
        emailEdit.setText(intent.getStringExtra("Email"));
        addressEdit.setText(intent.getStringExtra("Addr"));

        // Defaults to true, so the login area shows until a Facebook login completes and sets the
        // preference false.
        if(SharedPrefs.getBooleanOrDefault(this, "facebook_loginbtn_show", true)) {
            facebookLoginLayout.setVisibility(View.VISIBLE);
        }
        else
            facebookLoginLayout.setVisibility(View.GONE);
    }

    private void setListeners() {

        // The activity itself is the editor action listener for all three fields, so a send action
        // in any of them saves all three together.
        nameEdit.setOnEditorActionListener(this);
        emailEdit.setOnEditorActionListener(this);
        addressEdit.setOnEditorActionListener(this);


        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result code 8 marks a plain return, distinct from the 9 that logout sets.
                setResult(8);
                finish();
            }
        });

        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                // 登录取消
                Toast.makeText(EditProfileActivity.this, "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(EditProfileActivity.this, "登录失败,请重试", Toast.LENGTH_SHORT).show();
            }

            public void handleLoginResult(LoginResult loginResult) {
                DialogManager.showAnimationWaitDialog(EditProfileActivity.this);
                registerToServer(loginResult.getAccessToken());
            }

            private void registerToServer(final AccessToken facebookAccessToken) {
                // The current access token is cleared, while the token from this login is still
                // passed to the me request below.
                AccessToken.setCurrentAccessToken(null);
                GraphRequest request = GraphRequest.newMeRequest(facebookAccessToken,
                        new GraphRequest.GraphJSONObjectCallback() {

                            @Override
                            public void onCompleted(JSONObject object,GraphResponse response) {
                                try {
                                    // Closes the wait dialog shown in handleLoginResult, stores
                                    // false under facebook_loginbtn_show so later visits keep the
                                    // area hidden, and hides it now.
                                    DialogManager.dismissDialog();
                                    SharedPrefs.putBoolean(MyApplication.getAppContext(), "facebook_loginbtn_show", false);
                                    facebookLoginLayout.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                request.executeAsync();
            }
        });
    }



        private void loadFacebookPhoto(String id){
        // Builds the Graph picture URL for the given id, asking for the large size.
        String url = "http://graph.facebook.com/" + id + "/picture?type=large";
        loadPhoto(url);
    }

    private void loadPhoto(String url){
        bgImage1.setVisibility(View.VISIBLE);
        // Glide crops the image to a circle using the shared bitmap pool, skips the disk cache so
        // each load fetches anew, and fades it in over 1000 ms.
        com.bumptech.glide.Glide.with(EditProfileActivity.this).load(url).bitmapTransform(new CropCircleTransformation(com.bumptech.glide.Glide.get(MyApplication.getAppContext()).getBitmapPool())).diskCacheStrategy(DiskCacheStrategy.NONE).crossFade(1000).into(photoImage);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_SEND is consumed; returning false for other actions leaves them to the
        // default handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            saveProfile();

            handled = true;
        }
        return handled;
    }

    private void saveProfile() {
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();

        // All three trimmed values must be non-empty, then the email must pass isEmail, before the
        // request goes out; for example, an address of only spaces trims to empty and shows
        // info_not_finish.
        if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(address))
            Toast.makeText(MyApplication.getAppContext(), R.string.info_not_finish, Toast.LENGTH_SHORT).show();
        else {
            if (!StringUtils.isEmail(email)) {
                Toast.makeText(MyApplication.getAppContext(), R.string.not_email, Toast.LENGTH_SHORT).show();
            } else {
                // Arguments go in the order name, address, email, unlike the name, email, address
                // order the fields are bound in; both outcomes are toasted with the application
                // context.
                ApiService.getInstance(MyApplication.getAppContext()).sendGiftRecipient(name, address, email, new ResultCallback() {
                    @Override
                    public void onSuccess(Object t) {
                        SuccessMessage successMessage = (SuccessMessage) t;
                        Toast.makeText(MyApplication.getAppContext(), "" + successMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Object t) {
                        ErrorMessage errorMessage = (ErrorMessage) t;
                        Toast.makeText(MyApplication.getAppContext(), "" + errorMessage.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void logout() {
        //退出登录
        LoyaltyReporter.getInstance().postEvent("SIGNOUT" , "退出登录" ,"");
        // Server logout comes after the sign-out event is reported; the preference reset then
        // makes the Facebook login area show again on the next profile visit.
        ApiService.getInstance(MyApplication.getAppContext()).logout();
        SharedPrefs.putBoolean(MyApplication.getAppContext(), "facebook_loginbtn_show", true);
        // The result must be set before finish so the caller receives 9.
        setResult(9);
        SharedPrefs.putString(MyApplication.getAppContext(), "facebook_username", "");
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the Facebook SDK so the LoginButton callback registered in
        // setListeners can fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
