/*
 * Startup screen: it reports an open event, goes full screen, logs the app's signing-key hashes,
 * starts AppsFlyer tracking and Umeng push, and reports device info. After 100 ms it opens either
 * the main screen or registration, depending on ApiService login state, and finishes itself.
 */
package com.fenlemex.funmoney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.base.RegistrationActivity;
import com.fenlemex.funmoney.util.Logger;
import com.dorvono.Loyalty.LoyaltyReporter;
import com.umeng.message.PushAgent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaseFragmentActivity extends Activity     {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The open event is posted before super.onCreate, so it goes out before the window flags
        // or layout are set.
        LoyaltyReporter.getInstance()
                .postEvent("OPEN", "用户打开APP", "");
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_base);

        // Runs before tracking and push setup, so the hashes appear first in the log.
        logKeyHashes();

        // AppsFlyer
        AppsFlyerLib.getInstance().startTracking(getApplication(), "YOUR_APPSFLYER_DEV_KEY");

        // 友盟
        String deviceToken;
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setPushIntentServiceClass(null);
        deviceToken = mPushAgent.getRegistrationId();
        Logger.printLine("友盟分享： " + deviceToken);

        mPushAgent.onAppStart();

        Logger.printLine("友盟  registrationId: " + PushAgent.getInstance(this).getRegistrationId());

        // A failure in the device-info report is only printed, so the delayed routing below is
        // still scheduled.
        try {
            ApiService.getInstance(this).reportDeviceInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 根据用户登录情况，下一步跳转
        new Handler().postDelayed(
            new Runnable() {

                @Override
                public void run() {
                    // Login state is read when the delayed task runs, not when onCreate ran.
                    if (ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
                        startActivity(new Intent(BaseFragmentActivity.this, MainActivity.class));
                    } else {
                        // 跳转到注册界面
                        Intent intent = new Intent(BaseFragmentActivity.this, RegistrationActivity.class);
                        // Tells the registration screen which activity opened it.
                        intent.putExtra("activity", "BaseFragmentActivity");
                        startActivity(intent);

                    }

                    // Finishing takes this screen off the back stack, so Back from the next screen
                    // does not return here.
                    finish();

                }
            }, 100L);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 打印key hash
     */
    private void logKeyHashes() {
        // Logs a Base64 SHA digest of each signing certificate of the package; if the package is
        // not found or the digest algorithm is unavailable, nothing more is logged and startup
        // goes on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.fenlemex.funmoney",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Logger.printLine("facebook:   " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
