/*
 * Hosts the login, registration and forgotten-password screens as fragments in one container, and
 * picks the first screen from the "activity" and "type" intent extras. Each show method creates
 * its fragment only once and hands it to switchFragment, which records it in currentFragment.
 * onKeyDown reads currentFragment and sourceActivity to decide what Back does: move to another
 * screen, close the activity, or ask for a second press within 2 seconds before exiting the app.
 * The live activity is also exposed through a public static field.
 */
package com.fenlemex.funmoney.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.util.StringUtils;
import com.fenlemex.funmoney.fragment.ForgetFragment;
import com.fenlemex.funmoney.fragment.LoginFragment;
import com.fenlemex.funmoney.fragment.RegistrationFragment;

/**
 * 用戶登陸註冊界面
 */
public class RegistrationActivity extends FragmentActivity{
	/**
	 * Time of the last Back press that showed the exit toast. It starts at 0, so the first such
	 * press is always more than 2000 ms later and shows the toast.
	 */
	private long lastBackPressTime = 0;

	private LoginFragment loginFragment;
	private ForgetFragment forgetFragment;
	private RegistrationFragment registrationFragment;

	private FragmentManager fragmentManager;
	private Fragment currentFragment;

	/**
	 * Read once in onCreate. It is forwarded to LoginFragment and used again by onKeyDown.
	 */
	private String sourceActivity;//来源页面

	/**
	 * Static handle to the most recently created instance, set in onCreate and cleared in onDestroy.
	 */
	public static RegistrationActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);

		instance = this;
		fragmentManager = getSupportFragmentManager();
		// If this extra is missing or holds any other value, neither branch below runs and no
		// fragment is shown at start.
		sourceActivity = getIntent().getStringExtra("activity");

		/**
		 * 用户在首页点击注册进来，直接展示注册界面
		 * 用户在个人资料页面点击登陆或者注册，根据事件展示相应界面
		 */
		if ("BaseFragmentActivity".equals(sourceActivity)) {
			this.showRegistration();
		} else if ("ProfileFragment".equals(sourceActivity)) {
			String type = getIntent().getStringExtra("type");
			// "regist" opens LoginFragment in registration mode and "login" opens it in login
			// mode. Any other type leaves the container empty.
			if(type.equals("regist"))
				this.showLogin(false,true);
			else if(type.equals("login"))
				this.showLogin(true,false);
		}
	}

	public void showRegistration() {
		if (registrationFragment == null) {
			registrationFragment = new RegistrationFragment();
		}
		switchFragment(registrationFragment, "registrationFragment");
	}

	public void showLogin(boolean isLogin,boolean isRegister) {
		if (loginFragment == null) {
			loginFragment = new LoginFragment();
		}
		// A fresh Bundle is built on every call, so the flags match this call even when the cached
		// LoginFragment is reused.
		Bundle arguments = new Bundle();
		arguments.putBoolean("isLogin", isLogin);
		arguments.putBoolean("isRegist", isRegister);
		arguments.putString("activity", sourceActivity);
		loginFragment.setExtras(arguments);
		switchFragment(loginFragment, "loginFragment");
	}

	public void showForgetPassword() {
		if (forgetFragment == null) {
			forgetFragment = new ForgetFragment();
		}
		switchFragment(forgetFragment, "forgetFragment");
	}

	private void switchFragment(Fragment fragment, String tag) {
		// Selecting the fragment that is already current does nothing, so the fade animation is
		// not replayed.
		if (fragment != currentFragment) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			// A fragment that is still attached is only shown. Otherwise replace swaps whatever is
			// in R.id.framelayout for this fragment under the given tag.
			if (fragment.isAdded()) {
				ft.show(fragment);
			} else {
				ft.replace(R.id.framelayout, fragment, tag);
			}
			// currentFragment is updated before commit. Because commit only schedules the
			// transaction, the screen changes later on the main thread.
			currentFragment = fragment;
			ft.commit();
		}
	}

	/**
	 * 捕捉Back Key事件，如果该Activity是通过BaseFragmentActivity跳转过来的则在登陆界面点击Back Key返回到注册界面，
	 * 否则在登陆界面点击Back Key直接finish掉该Activity 通过显示Toast的形式，如果在2秒钟内再次点击Back
	 * Key则退出当前APP 注册界面点击Back Key退出当前APP
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// From login, Back returns to registration when the activity was opened from
			// "BaseFragmentActivity" and closes it when opened from "ProfileFragment". For any
			// other source the press is consumed and nothing happens.
			if (currentFragment == loginFragment) {
				if ("BaseFragmentActivity".equals(sourceActivity)) {
					showRegistration();
				} else if ("ProfileFragment".equals(sourceActivity)) {
					finish();
				}
				return true;
			} else if (currentFragment == forgetFragment) {
				// From the forgotten-password screen, Back always returns to the login screen in
				// login mode.
				showLogin(true, false);
				return true;
			} else if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				Toast.makeText(getApplicationContext(), "" + StringUtils.getResString(R.string.exit_app), Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				// finish() alone would only close this activity. System.exit(0) also ends the
				// process.
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only if it still points to this activity, so a newer instance
		// created before this one is destroyed stays reachable.
		if (instance == this) {
			instance = null;
		}
	}

}
