/*
 * Runs the registration screen: an endlessly looping carousel of guide images with dot indicators,
 * plus Facebook login, email registration, login and skip actions that end by launching the main
 * screen. The carousel appears endless because its pager reports a huge page count and maps each
 * position onto the three images by modulo. A Timer fires every five seconds on its own thread and
 * posts the next position through a Handler, which moves the pager. Facebook login chains the
 * button callback, a Graph "me" request for id and name, and the app's own Facebook login call;
 * only that call's success continues to the main screen.
 */
package com.fenlemex.funmoney.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.base.RegistrationActivity;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DisplayUtil;
import com.fenlemex.funmoney.util.SharedPrefs;
import com.dorvono.Loyalty.LoyaltyReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegistrationFragment extends Fragment
{
    private View rootView;
    private ViewPager guidePager;
    private LinearLayout pointContainer;

    /**
     * Images in carousel order; their count, 3, is the modulus used for page positions and dots.
     */
    private int[] guideImageIds = new int[] {R.mipmap.registartion_guide_1, R.mipmap.registartion_guide_2, R.mipmap.registartion_guide_3};
    private List<ImageView> guideImages;

    private TextView jumpButton;

    private LoginButton fbLoginButton;
    private LinearLayout newUserLayout;
    private LinearLayout loginLayout;
    private AlertDialog dialog;
    private CallbackManager callbackManager;

    // 轮播定时器
    private Timer autoScrollTimer;
    /**
     * what value that tags carousel messages, so handleMessage ignores any other message.
     */
    private int scrollMessageWhat = 0;
    /**
     * Milliseconds between automatic advances; the first advance comes 2000 ms after setup.
     */
    private int scrollDelay = 5000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated fresh on every call, so views, dots and the timer are rebuilt each time the
        // view is created.
        rootView = View.inflate(getActivity(), R.layout.fragment_registration, null);
        initViews();
        initPager();
        initListeners();

        LoyaltyReporter.getInstance().postBrowse("RegistrationFragment", "注册", "");
        return rootView;
    }

    private void initViews()
    {
        guidePager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pointContainer = (LinearLayout) rootView.findViewById(R.id.ll_point_container);
        jumpButton = (TextView) rootView.findViewById(R.id.tv_registration_jump);
        fbLoginButton = (LoginButton) rootView.findViewById(R.id.loginbutton);
        newUserLayout = (LinearLayout) rootView.findViewById(R.id.ll_new);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.ll_login);
    }

    private void initPager()
    {
        // Lets the login button start its flow from this fragment, so the result comes back to
        // this fragment's onActivityResult.
        fbLoginButton.setFragment(RegistrationFragment.this);
        initFacebookLogin();

        guideImages = new ArrayList<>();
        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView imageView = new ImageView(MyApplication.getAppContext());
            imageView.setImageResource(guideImageIds[i]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            guideImages.add(imageView);

            View view = new View(MyApplication.getAppContext());
            view.setBackgroundResource(R.drawable.guide_point_normal);
            // Each dot is 10dp square. Every dot after the first gets a 10dp left gap, and the
            // first dot starts out selected to match the starting page.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(MyApplication.getAppContext(), 10), DisplayUtil.dpToPx(MyApplication.getAppContext(), 10));
            if (i != 0) {
                layoutParams.leftMargin = DisplayUtil.dpToPx(MyApplication.getAppContext(), 10);
            } else
                view.setBackgroundResource(R.drawable.guide_point_selected);
            pointContainer.addView(view, layoutParams);
        }
        guidePager.setAdapter(new GuidePagerAdapter());
        // Starting near the middle of the huge count lets the user swipe both ways.
        // Integer.MAX_VALUE / 2 is 1073741823, which leaves remainder 0 mod 3, so the pager opens
        // on the first image.
        int centerPosition = Integer.MAX_VALUE / 2;
        centerPosition -= centerPosition % guideImageIds.length;
        guidePager.setCurrentItem(centerPosition);
        // 轮播 (a new timer for each view; onDestroyView cancels it, and a TimerTask runs on one timer only)
        if (autoScrollTimer == null) {
            autoScrollTimer = new Timer();
            autoScrollTimer.schedule(new TimerTask() {
                @Override
                public void run()
                {
                    scrollTask.run();
                }
            }, 2000, scrollDelay);
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancelling stops further scroll messages for the destroyed view, and clearing the field
        // lets the next initPager create a new timer.
        autoScrollTimer.cancel();
        autoScrollTimer = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the Facebook login activity result to the callback manager, which delivers it to
        // the callback registered in initFacebookLogin. callbackManager is created during
        // onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            // Only carousel messages move the pager, and this code runs on the handler's looper
            // thread rather than on the timer thread.
            if (msg.what == scrollMessageWhat)
                guidePager.setCurrentItem((int) msg.obj);
            super.handleMessage(msg);
        }
    };

    private TimerTask scrollTask = new TimerTask() {
        @Override
        public void run()
        {
            // Runs on the timer thread and only computes the next position; scrollHandler is what
            // actually moves the pager.
            int currentItem = guidePager.getCurrentItem();
            // At the last position, Integer.MAX_VALUE - 1, it wraps to 1. Otherwise it advances by
            // one; for example, 1073741823 becomes 1073741824, which shows the second image.
            if (currentItem == guidePager.getAdapter().getCount() - 1)
                currentItem = 1;
            else
                currentItem++;

            Message message = Message.obtain();
            message.what = scrollMessageWhat;
            message.obj = currentItem;
            scrollHandler.sendMessage(message);
        }
    };

    private void initListeners()
    {
        jumpButton.setOnClickListener(new View.OnClickListener() {   // 跳过
            @Override
            public void onClick(View view)
            {
                // Skipping passes no user id, so the first-login flag is neither checked nor set.
                goToMain(null);
            }
        });

        newUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The dialog is not cancelable, so it closes only through one of its two buttons,
                // and each button dismisses it through the stored field before acting.
                dialog = new AlertDialog.Builder(RegistrationActivity.instance)
                        .setTitle("系統提示")
                        .setMessage("FUN錢的部份任務需要會員使用Facebook進行，建議會員使用Facebook登入。")
                        .setCancelable(false)
                        .setNegativeButton("電郵註冊", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                RegistrationFragment.this.dialog.dismiss();

                                // Email registration opens the activity's login view with the
                                // flags false, true; the login link below passes true, false.
                                RegistrationActivity.instance.showLogin(false, true);
                            }
                        })
                        .setPositiveButton("Facebook登入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                RegistrationFragment.this.dialog.dismiss();

                                // Starts Facebook login asking only for the public profile, with
                                // this fragment receiving the result.
                                LoginManager.getInstance().logInWithReadPermissions(RegistrationFragment.this, Arrays.asList("public_profile"));
                            }
                        })
                        .show();
            }
        });

        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                RegistrationActivity.instance.showLogin(true, false);
            }
        });

        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                for (int i = 0; i < pointContainer.getChildCount(); i++) {
                    // Marks the dot whose index equals position mod 3; for example, position
                    // 1073741825 lights the third dot.
                    pointContainer.getChildAt(i).setBackgroundResource(position % guideImageIds.length == i ? R.drawable.guide_point_selected : R.drawable.guide_point_normal);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    private void goToMain(String userId)
    {
        Intent intent = new Intent(RegistrationActivity.instance, MainActivity.class);
        // The "ishow" extra is added only the first time a given user id signs in on this device.
        // The id itself is the preference key, and it is set to true right after.
        if (userId != null && !SharedPrefs.getBooleanOrDefault(MyApplication.getAppContext(), "" + userId, false)) {
            intent.putExtra("ishow", true);
            SharedPrefs.putBoolean(MyApplication.getAppContext(), "" + userId, true);
        }
        RegistrationActivity.instance.startActivity(intent);
        // 跳转到MainActivity后，直接finish RegistrationActivity
        RegistrationActivity.instance.finish();
    }

    /**
     * Facebook登入按钮
     */
    private void initFacebookLogin()
    {
        callbackManager = CallbackManager.Factory.create();
        fbLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            // Held on the callback object and filled from the Graph response, so the nested
            // success callback can read them after the request completes.
            String userId = null;
            String userName = null;

            @Override
            public void onSuccess(LoginResult loginResult)
            {
                handleLoginResult(loginResult);
            }

            public void handleLoginResult(LoginResult loginResult)
            {
                DialogManager.showAnimationWaitDialog(RegistrationFragment.this.getActivity());

                // Makes the returned token current before the Graph request uses it.
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response)
                    {
                        try {
                            // getString throws if a field is missing, and a null object throws as
                            // well. Either way control lands in the catch, which dismisses the
                            // wait dialog and shows the failure toast.
                            userId = object.getString("id");
                            userName = object.getString("name");

                            // The app's own login call. The main screen opens only on its success,
                            // and the wait dialog is dismissed on both outcomes.
                            ApiService.getInstance(RegistrationFragment.this.getActivity()).loginWithFacebook(userId, userName, "", new ResultCallback() {
                                @Override
                                public void onSuccess(Object o)
                                {
                                    DialogManager.dismissDialog();

                                    goToMain(userId);

                                    // Stores the Facebook name, and turns off the flag kept under
                                    // the login-button key.
                                    SharedPrefs.putString(MyApplication.getAppContext(), "facebook_username", userName + "");
                                    SharedPrefs.putBoolean(MyApplication.getAppContext(), "facebook_loginbtn_show", false);

                                    // The reporting user id is read from the app's User after the
                                    // login call succeeds, while the event itself carries the
                                    // Facebook id.
                                    LoyaltyReporter.getInstance().setUserId(User.getInstance(MyApplication.getAppContext()).getUser_id());
                                    LoyaltyReporter.getInstance().postEvent("SIGNINWITHFB", "Facebook登录", userId);

                                    // 登录成功后储存Token
                                    ApiService.getInstance(MyApplication.getAppContext()).saveToken();
                                }

                                @Override
                                public void onError(Object o)
                                {
                                    DialogManager.dismissDialog();
                                    ErrorMessage message = (ErrorMessage) o;
                                    Toast.makeText(MyApplication.getAppContext(), "登录失败 " + message, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Recorded as soon as the login call is sent, before its outcome is
                            // known.
                            AnalyticsTracker.trackFacebookLogin();
                        } catch (Exception e) {
                            e.printStackTrace();
                            DialogManager.dismissDialog();
                            Toast.makeText(MyApplication.getAppContext(), "登录失败 " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                request.executeAsync();
            }

            @Override
            public void onCancel()
            {
                Toast.makeText(RegistrationFragment.this.getActivity(), "Cancel", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e)
            {
                Toast.makeText(RegistrationFragment.this.getActivity(), "登录失败 " + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private class GuidePagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            // Reports Integer.MAX_VALUE pages once the guide images exist, so positions do not run
            // out in practice; before that the pager has no pages.
            return guideImages != null ? Integer.MAX_VALUE : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            ImageView imageView = new ImageView(MyApplication.getAppContext());
            // Each position maps onto the three images by modulo, and every page gets a new
            // ImageView.
            imageView.setBackgroundResource(guideImageIds[position % guideImageIds.length]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removes a page view the pager no longer keeps, pairing with the addView in
            // instantiateItem.
            container.removeView((View) object);
        }
    }
}
