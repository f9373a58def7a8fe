/*
 * Shows the account tab of the main screen and switches it between a logged-out panel (register,
 * login and Facebook entries) and a logged-in panel filled from the server's user record.
 * onCreateView inflates the layout once. Then initViews binds the widgets, setupLogin picks the
 * panel and wires the Facebook button, and setupClickListeners attaches the menu actions;
 * setupLogin and setupClickListeners run again after a successful login. Login results arrive
 * either through the Facebook callback or through onActivityResult with request code 1, which also
 * hands each result to the Facebook CallbackManager. After login the fragment sets refresh flags
 * on the shared MainActivity.instance.
 */
package com.fenlemex.funmoney.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.AboutUsActivity;
import com.fenlemex.funmoney.activity.ContactActivity;
import com.fenlemex.funmoney.activity.EditProfileActivity;
import com.fenlemex.funmoney.activity.FunCodeActivity;
import com.fenlemex.funmoney.activity.InComeRecordActivity;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.activity.MessageActivity;
import com.fenlemex.funmoney.activity.WebViewActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.base.RegistrationActivity;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.SharedPrefs;
import com.fenlemex.funmoney.util.StringUtils;
import com.fenlemex.funmoney.util.SystemUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

import java.util.Arrays;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

/**
 * Holds the widget references and the last fetched user as fields, so the widgets stay valid only
 * while rootView is the same inflated tree that initViews read them from.
 */
public class ProfileFragment extends Fragment{
    private LinearLayout profileBgLayout;
    private LinearLayout topLayout;
    private LinearLayout loginBottomLayout;
    private ImageView photoImage;
    private ImageView shareButton;
    private ImageView userBgImage;

    private TextView titleText;
    private TextView usernameText;
    private TextView funText;
    private TextView sumFunText;
    private TextView invitationCodeText;
    private LoginButton facebookLoginButton;
    private View noLoginView;
    private View loginView;
    private View rootView;
    /**
     * Replaced on each setupLogin call; onActivityResult forwards to whichever instance was
     * created last, which is the one registered on the login button.
     */
    private CallbackManager callbackManager;
    private LinearLayout registerLayout;
    private LinearLayout loginLayout;

    private RelativeLayout aboutUsItem;
    private RelativeLayout contactItem;
    private RelativeLayout messageItem;
    private RelativeLayout incomeRecordItem;
    private RelativeLayout faqItem;
    private TextView versionText;
    private RelativeLayout funCodeLayout;
    /**
     * Null until fetchUserInfo succeeds; the photo click does nothing while it is null.
     */
    private User user;
    /**
     * Assigned from show() before either button can be pressed, so the button listeners can
     * dismiss the dialog through this field.
     */
    private AlertDialog loginDialog;
    /**
     * Invitation code of the current user, copied from the fetched record and shown in
     * invitationCodeText.
     */
    private String uic;
    private String refereeUic;
    private String rewardNumber;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view tree is built only once per fragment instance; later calls reuse it and do not
        // rerun init, login setup or listeners. This relies on onDestroyView detaching rootView,
        // since Android refuses to add a view that still has a parent.
        if (rootView == null) {
            // Inflates with the activity's static instance and no parent; the container argument
            // is not used, so the fragment manager attaches the returned view itself.
            rootView = View.inflate(MainActivity.instance, R.layout.fragment_profile, null);
            initViews();
            setupLogin();
            setupClickListeners();
        }

        // Recorded on every view creation, including when the cached tree is returned.
        AnalyticsTracker.trackScreen("帳戶");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        // Detaching rootView from its container lets onCreateView hand the same tree to a new
        // container later; re-adding a view that still has a parent would throw.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }


    /**
     * Binds the widget fields from rootView; must run before setupLogin and setupClickListeners,
     * which dereference these fields.
     */
    private void initViews() {
        profileBgLayout = (LinearLayout) rootView.findViewById(R.id.ll_prifile_bg);
        noLoginView = rootView.findViewById(R.id.include_profile_nologin);
        loginView = rootView.findViewById(R.id.include_profile_login);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_profile_top);
        loginBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_profile_login_bottom);
        photoImage = (ImageView) rootView.findViewById(R.id.iv_profile_photo);
        shareButton = (ImageView) rootView.findViewById(R.id.iv_profile_share);
        userBgImage = (ImageView) rootView.findViewById(R.id.iv_profile_user_bg1);
        titleText = (TextView) rootView.findViewById(R.id.tv_profile_title);
        usernameText = (TextView) rootView.findViewById(R.id.tv_profile_username);
        funText = (TextView) rootView.findViewById(R.id.tv_profile_fun);
        sumFunText = (TextView) rootView.findViewById(R.id.tv_profile_sumfun);
        invitationCodeText = (TextView) rootView.findViewById(R.id.tv_profile_invitation_code);
        funCodeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_profile_code);
        aboutUsItem = (RelativeLayout) rootView.findViewById(R.id.rl_profile_1);
        contactItem = (RelativeLayout) rootView.findViewById(R.id.rl_profile_2);
        messageItem = (RelativeLayout) rootView.findViewById(R.id.rl_profile_3);
        incomeRecordItem = (RelativeLayout) rootView.findViewById(R.id.rl_profile_4);
        faqItem = (RelativeLayout) rootView.findViewById(R.id.rl_profile_5);
        versionText= (TextView) rootView.findViewById(R.id.tv_version_name);

        facebookLoginButton = (LoginButton) rootView.findViewById(R.id.b_profile_nologin_facebook);
        registerLayout = (LinearLayout) rootView.findViewById(R.id.ll_profile_nologin_reg);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.ll_profile_nologin_login);
    }

    private void setupLogin() {

        // Version lookup failures are caught and printed so the rest of the setup still runs; a
        // null name would show as the text null because of the string concatenation.
        try {
            String versionName = SystemUtils.getVersionName();
            versionText.setText("" + versionName);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Chooses the panel from the API client's login state; the logged-in branch also starts
        // the user fetch.
        if (ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }

        // Binds the button to this fragment so the Facebook login activity reports back through
        // this fragment's onActivityResult.
        facebookLoginButton.setFragment(this);

        // Callback registration
        callbackManager = CallbackManager.Factory.create();
        // This callback is reached only when onActivityResult forwards a result to
        // callbackManager.
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            // Kept as fields of the callback so the nested server callbacks can read the Graph id
            // and name after onCompleted returns.
            String accountId = null;
            String accountName = null;

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            // Shows a wait dialog, stores the returned token as the SDK's current token, then asks
            // the Graph API for the user's id and name asynchronously. The server login runs only
            // from that response, and the wait dialog is dismissed on each of its outcomes.
            public void handleLoginResult(final LoginResult loginResult) {
                DialogManager.showAnimationWaitDialog(MainActivity.instance);
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // getString throws when a key is missing, and calling it on a null
                            // object throws too; the catch below turns either into a failure toast
                            // and closes the wait dialog.
                            accountId = object.getString("id");
                            accountName = object.getString("name");
                            // Logs into the app's server with the Graph id and name; the empty
                            // third argument is passed as is.
                            ApiService.getInstance(MyApplication.getAppContext()).loginWithFacebook(accountId, accountName, "", new ResultCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    DialogManager.dismissDialog();

                                    // The saved name is what the logged-in panel later shows for
                                    // non-email accounts; appending an empty string turns a null
                                    // name into the text null.
                                    SharedPrefs.putString(MyApplication.getAppContext(), "facebook_username", accountName + "");
                                    SharedPrefs.putBoolean(MyApplication.getAppContext(), "facebook_loginbtn_show", false);

                                    // The token is saved, then setupLogin and setupClickListeners
                                    // rerun to rebuild the panel and rewire the buttons, the same
                                    // refresh that onActivityResult does for result code 8.
                                    ApiService.getInstance(MyApplication.getAppContext()).saveToken();
                                    setupLogin();
                                    setupClickListeners();
                                    // Sets the reporter's user id from the cached User before
                                    // posting the sign-in event with the Graph id.
                                    LoyaltyReporter.getInstance().setUserId(User.getInstance(MyApplication.getAppContext()).getUser_id());
                                    LoyaltyReporter.getInstance().postEvent("SIGNINWITHFB","Facebook登录",accountId);

                                    // The policy dialog is shown once per key. The flag under the
                                    // Graph id starts false, so the dialog and home navigation
                                    // happen, and the flag is then stored true so a later login
                                    // with the same id skips both.
                                    boolean policyFlag = SharedPrefs.getBooleanOrDefault(MyApplication.getAppContext(), accountId + "", false);
                                    if (!policyFlag) {
                                        MainActivity.instance.showPolicyDialog();
                                        SharedPrefs.putBoolean(MyApplication.getAppContext(), accountId + "", true);
                                        MainActivity.instance.goToHome();
                                    }

                                    // Marks the other tabs for reload after login.
                                    updateMainFlags();
                                }
                                @Override
                                public void onError(Object response) {
                                    DialogManager.dismissDialog();
                                    // The cast expects the API client to report errors as
                                    // ErrorMessage; the toast shows its string form.
                                    ErrorMessage errorMessage = (ErrorMessage) response;
                                    Toast.makeText(MyApplication.getAppContext(), "登录失败 " + errorMessage, Toast.LENGTH_SHORT).show();
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogManager.dismissDialog();
                            Toast.makeText(MyApplication.getAppContext(), "登录失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Runs the Graph request asynchronously; its callback performs the rest of the
                // login.
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                // Cancelling only shows a toast; the panel stays as it was.
                Toast.makeText(MyApplication.getAppContext(), "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(MyApplication.getAppContext(), "登录失败" + exception.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Attaches the click actions; setOnClickListener replaces any earlier listener, so running
     * this again after login does not stack listeners.
     */
    private void setupClickListeners() {

        // Register first asks which way to register: the negative button opens email registration,
        // and the positive one starts Facebook login with only the public_profile permission.
        registerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog = new AlertDialog.Builder(MainActivity.instance)
                        .setTitle("系統提示")
                        .setMessage("FUN錢的部份任務需要會員使用Facebook進行，建議會員使用Facebook登入。")
                        .setCancelable(false)
                        .setNegativeButton("電郵註冊", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                loginDialog.dismiss();
                                Intent intent = new Intent(MainActivity.instance, RegistrationActivity.class);
                                intent.putExtra("activity", "ProfileFragment");
                                intent.putExtra("type", "regist");
                                intent.putExtra("isRegist", true);
                                // Request code 1 is what onActivityResult checks together with the
                                // result codes 8 and 9.
                                startActivityForResult(intent, 1);
                            }
                        })
                        .setPositiveButton("Facebook登入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loginDialog.dismiss();
                                // Passing this fragment routes the login result to this fragment's
                                // onActivityResult, which forwards it to callbackManager.
                                LoginManager.getInstance().logInWithReadPermissions(ProfileFragment.this, Arrays.asList(new String[]{"public_profile"}));
                            }
                        })
                        .show();

            }
        });
        // Login opens the same registration screen in login mode with request code 1.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getAppContext(), RegistrationActivity.class);
                intent.putExtra("activity", "ProfileFragment");
                intent.putExtra("type", "login");
                intent.putExtra("isLogin", true);
                startActivityForResult(intent, 1);
            }
        });



        funCodeLayout.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          Intent intent = new Intent(MyApplication.getAppContext(), FunCodeActivity.class);
                                                          startActivity(intent);
                                                          AnalyticsTracker.trackAccountFunCode();
                                                      }
                                                  }
        );


        // Opens profile editing only once the user record has loaded, passing the displayed fields
        // in a bundle; request code 1 lets a returned result of 8 rebuild the panel.
        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user != null) {
                    Intent intent = new Intent(MyApplication.getAppContext(), EditProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Account", user.getAccount());
                    bundle.putString("Wow_count", user.getWow_count());
                    bundle.putString("Total", user.getTotal());
                    bundle.putString("Recipient", user.getRecipient());
                    bundle.putString("Email", user.getEmail());
                    bundle.putString("Addr", user.getAddr());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the share text resource and the download address with three spaces, then
                // offers the text through the system chooser titled with the app name.
                String shareText = StringUtils.getResString(R.string.more_share) + "   " + "http://app-vendor.example/download/";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "" + StringUtils.getResString(R.string.app_name)));
            }
        });

        aboutUsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyApplication.getAppContext(), AboutUsActivity.class));
            }
        });
        // Contact, messages and income record check the login state at click time; when logged out
        // they show the login notice instead of opening.
        contactItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
                    showLoginRequiredDialog();
                } else {
                    startActivity(new Intent(MyApplication.getAppContext(), ContactActivity.class));
                }

            }
        });
        messageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
                    showLoginRequiredDialog();
                } else {
                    startActivity(new Intent(MyApplication.getAppContext(), MessageActivity.class));
                }
            }
        });
        incomeRecordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
                    showLoginRequiredDialog();
                } else {
                    startActivity(new Intent(MyApplication.getAppContext(), InComeRecordActivity.class));
                }
            }
        });
        // FAQ opens a web page through WebViewActivity's url extra, with no login check.
        faqItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
                intent.putExtra("url", "http://app.app-vendor.example/FAQ_android.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Single-button notice; its button only closes the dialog through DialogUtil.
     */
    private void showLoginRequiredDialog() {
        DialogUtil.showAlertDialog(MainActivity.instance,
                "請先登錄才可以了解此功能",
                StringUtils.getResString(R.string.known), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                });
    }

    /**
     * Switches to the logged-in panel at once, then fills names, picture and counts when
     * fetchUserInfo answers. The wait dialog covers the fetch and is dismissed on both outcomes.
     */
    private void showLoggedInState() {

        profileBgLayout.setBackgroundResource(R.mipmap.profile_bg_login);
        loginView.setVisibility(View.VISIBLE);
        noLoginView.setVisibility(View.GONE);
        loginBottomLayout.setVisibility(View.VISIBLE);

        // loading

        DialogManager.showAnimationWaitDialog(MainActivity.instance);

        ApiService.getInstance(MyApplication.getAppContext()).fetchUserInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object response) {

                DialogManager.dismissDialog();

                user = (User) response;
                if (user.getAccount().contains("@")) {
                    // 邮箱账户 头像 和 用户名 为默认显示
                    userBgImage.setVisibility(View.GONE);
                    photoImage.setImageResource(R.mipmap.profile_user_pic);
                    usernameText.setText(user.getAccount());
                } else {
                    // 显示facebook 头像 和 用户名
                    String facebookName = SharedPrefs.getString(MyApplication.getAppContext(), "facebook_username");
                    usernameText.setText(facebookName);
                    loadFacebookAvatar(user.getAccount());
                    updateMainFlags();
                }

                /* 登入 后规则 弹框
                    账户里面的uid判断：
                    首次登入或注册成功 注册和登入弹框； 否则，切换账户 直接登入 不弹框！
                 */
                boolean policyFlag = SharedPrefs.getBooleanOrDefault(MyApplication.getAppContext(), user.getAccount() + "", false);
                // The same once-per-key policy dialog as the Facebook path, keyed here by the
                // account string, so it appears the first time each account loads its profile.
                if (!policyFlag) {
                    MainActivity.instance.showPolicyDialog();
                    SharedPrefs.putBoolean(MyApplication.getAppContext(), user.getAccount() + "", true);
                    MainActivity.instance.goToHome();
                }
                // Counts are shown as the strings the user record returns.
                funText.setText(user.getWow_count());
                sumFunText.setText(user.getTotal());
                uic = user.getUic();
                invitationCodeText.setText(uic);

                // Concatenating with an empty string stores the reward value as text, so 5 becomes
                // "5".
                rewardNumber = "" + user.getRewardNumber();
                refereeUic = user.getReferee_uic();
            }

            @Override
            public void onError(Object response) {
                // On failure the profile is flagged for refresh on the main activity and the wait
                // dialog is closed; the panel keeps the logged-in layout.
                Toast.makeText(MyApplication.getAppContext(), "获取信息失败  请重新登录", Toast.LENGTH_SHORT).show();
                MainActivity.instance.profileNeedsRefresh = true;
                DialogManager.dismissDialog();
            }
        });

    }


    /**
     * Builds the Graph picture address for the given id with the large size, loads it into the
     * photo view, and prints the address to standard output.
     */
    private void loadFacebookAvatar(String facebookId) {
        //根据Facebook 授权信息 加载头像 ：profileID
        String pictureUrl = "http://graph.facebook.com/" + facebookId + "/picture?type=large";
        loadProfileImage(pictureUrl);
        System.out.println("====" + pictureUrl);
    }


    /**
     * Resets the title and shows the logged-out panel, hiding the picture background and the
     * bottom area; texts set by an earlier logged-in state are not cleared here.
     */
    private void showLoggedOutState() {

        titleText.setText(StringUtils.getResString(R.string.profile_title));
        profileBgLayout.setBackgroundResource(R.mipmap.profile_bg_nologin);
        loginView.setVisibility(View.GONE);
        noLoginView.setVisibility(View.VISIBLE);
        userBgImage.setVisibility(View.GONE);
        loginBottomLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the background image and loads the picture with Glide, cropped to a circle from the
     * shared bitmap pool with a one-second fade; Glide.with(this) ties the load to this fragment's
     * lifecycle.
     */
    private void loadProfileImage(String imageURL) {
        userBgImage.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(this)
                .load(imageURL)
                .bitmapTransform(new CropCircleTransformation(com.bumptech.glide.Glide.get(MyApplication.getAppContext()).getBitmapPool()))
                .crossFade(1000)
                .into(photoImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to the Facebook callback manager first, so Facebook login completes
        // even though the request-code checks below do not match it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Result 8 from a request-code-1 screen rebuilds the panel and marks the other tabs.
        // Result 9 opens the registration screen and finishes MainActivity. Other codes do nothing
        // further.
        if (requestCode == 1 && resultCode == 8) {
            setupLogin();
            setupClickListeners();
            updateMainFlags();
        } else if (requestCode == 1 && resultCode == 9) {
            Intent intent = new Intent(MyApplication.getAppContext(), RegistrationActivity.class);
            intent.putExtra("activity", "BaseFragmentActivity");
            startActivity(intent);
            MainActivity.instance.finish();
        }

    }

    /**
     * Only sets reload flags on MainActivity for the home, record and reward tabs; no reload
     * happens here.
     */
    private void updateMainFlags() {
        MainActivity.instance.homeNeedsRefresh = true;
        MainActivity.instance.recordNeedsRefresh = true;
        MainActivity.instance.rewardNeedsRefresh = true;
    }

    /**
     * Called from outside to reload the logged-in panel. It does nothing before the view exists or
     * while logged out, so it never switches to the logged-out panel.
     */
    public void refreshLoginState() {
        if (rootView!=null && ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
            showLoggedInState();
        }
    }


}
