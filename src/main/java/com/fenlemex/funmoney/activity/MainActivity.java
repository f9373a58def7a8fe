/*
 * Hosts the app's four main fragments in a ViewPager tied to a TabLayout whose tabs use custom
 * icon-and-title views, swapping each tab's icon between a normal and a selected set as selection
 * changes. onCreate publishes the activity through the static instance field, then builds views,
 * pager and listeners in that order, and finally fetches notice content into shared preferences.
 * Refresh flags raised in onRestart are consumed on the next tab change, when each flagged
 * fragment is refreshed once and its flag cleared. Back needs two presses within two seconds
 * before a delayed process exit, and a welcome dialog with policy links can hide the content
 * behind a splash image.
 */
package com.fenlemex.funmoney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.fragment.HomeFragment;
import com.fenlemex.funmoney.fragment.ProfileFragment;
import com.fenlemex.funmoney.fragment.RecordFragment;
import com.fenlemex.funmoney.fragment.RewardFragment;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.SharedPrefs;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and cleared in onDestroy, so it refers to the most recently created
     * MainActivity while that one lives.
     */
    public static MainActivity instance;
    /**
     * Fragments
     */
    private HomeFragment homeFragment;
    public RecordFragment recordFragment;
    private RewardFragment rewardFragment;
    private ProfileFragment profileFragment;
    /**
     * UI Components
     */
    private ImageView splashImage;
    private LinearLayout contentLayout;
    private TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Adapter
     */
    private MainPagerAdapter pagerAdapter;
    /**
     * Tab resources
     */
    private String[] tabTitles = new String[]{
            StringUtils.getResString(R.string.main_home),
            StringUtils.getResString(R.string.main_record),
            StringUtils.getResString(R.string.main_reward),
            StringUtils.getResString(R.string.main_profile)
    };

    /**
     * Both icon arrays are indexed by tab position in the same order as tabTitles and the
     * fragments list; the tab setup loop runs over tabIconsNormal's length, so all of them must
     * stay at the fragment count of four.
     */
    private int[] tabIconsNormal = new int[]{R.mipmap.main_tab_icon1, R.mipmap.main_tab_icon2, R.mipmap.main_tab_icon3, R.mipmap.main_tab_icon4};
    private int[] tabIconsSelected = new int[]{R.mipmap.main_tab_select_icon1, R.mipmap.main_tab_select_icon2, R.mipmap.main_tab_select_icon3, R.mipmap.main_tab_select_icon4};

    /**
     * Fragments data list
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Refresh
     */
    public boolean homeNeedsRefresh = false;
    /**
     * Set in onRestart and read, then cleared, in onTabUnselected.
     */
    public boolean recordNeedsRefresh = false;
    public boolean rewardNeedsRefresh = false;
    public boolean profileNeedsRefresh = false;
    /**
     * Press back twice to exit
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Assigned before setupViewPager, because showPolicyDialog, which that method may call,
        // passes instance to the dialog.
        instance = this;

        // Init UI
        initViews();
        setupViewPager();
        setupListeners();
        loadNotices();
        //Report
        LoyaltyReporter.getInstance().postBrowse("HomeFragment", "首页", "");
    }

    private void loadNotices() {
        // Get and cache notice content
        ApiService.getInstance(MainActivity.this).loadConfig(new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                // The raw string result is cached under "NOTICES"; onError does nothing, so a
                // previously cached value is kept when the request fails.
                SharedPrefs.putString(MainActivity.this, "NOTICES", (String) obj);
            }

            @Override
            public void onError(Object errorMessage) {

            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Home is refreshed at once and also flagged, so it refreshes again on the next tab
        // change; the flags are written through the static instance, which is this activity unless
        // a newer MainActivity has been created.
        if (homeFragment != null) {
            homeFragment.refresh();
        }
        instance.homeNeedsRefresh = true;
        if (recordFragment != null) {
            instance.recordNeedsRefresh = true;
        }
        if (rewardFragment != null) {
            instance.rewardNeedsRefresh = true;
        }
        if (profileFragment != null) {
            instance.profileNeedsRefresh = true;
        }
    }

    /**
     * super is not called, so the framework stores no view or fragment state in outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved
    }

    // initViews
    private void initViews() {
        splashImage = (ImageView) findViewById(R.id.iv);
        contentLayout = (LinearLayout) findViewById(R.id.ll);
        tabLayout = (TabLayout) findViewById(R.id.tablelayout);
        viewPager = (ViewPager) findViewById(R.id.vp);
    }

    // initViewPager
    private void setupViewPager() {
        // Each fragment is kept in a field so onRestart and onTabUnselected can call into the same
        // object the pager shows.
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        if (recordFragment == null) {
            recordFragment = new RecordFragment();
        }
        if (rewardFragment == null) {
            rewardFragment = new RewardFragment();
        }
        if (profileFragment == null) {
            profileFragment = new ProfileFragment();
        }

        // Clearing first keeps the list at exactly four entries in the order home, record, reward,
        // profile, which is the index order used by the tab titles, icon arrays and the tab
        // listener.
        fragments.clear();
        fragments.add(homeFragment);
        fragments.add(recordFragment);
        fragments.add(rewardFragment);
        fragments.add(profileFragment);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Custom views are attached only after both calls, since both build the tab list from the
        // adapter; getTabAt(i) for i up to 3 depends on the adapter reporting four pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        // TabLayout
        for (int i = 0; i < tabIconsNormal.length; i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(tabTitles[i], tabIconsNormal[i]));
        }

        // The selection listener is attached later in setupListeners, so tab 0's starting selected
        // look is applied here by hand.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);
        ImageView imageView = (ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.imageview);
        imageView.setImageResource(tabIconsSelected[0]);

        viewPager.setCurrentItem(0);
        // Show privacy policy if required
        if (ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
            // The dialog shows only for a logged-in user whose launching intent carries the
            // "ishow" extra as true.
            if (getIntent().getBooleanExtra("ishow", false)) {
                showPolicyDialog();
            }
        }
    }

    // TabItemView
    public View createTabView(String tabName, int iconResId) {
        // Inflated with a null parent, so the tab's root layout params come from TabLayout rather
        // than the layout file.
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        ((TextView) tabView.findViewById(R.id.textview)).setText(tabName);
        ((ImageView) tabView.findViewById(R.id.imageview)).setImageResource(iconResId);
        return tabView;
    }

    // setListener
    private void setupListeners() {
        // Tapping the splash undoes the first two steps of showPolicyDialog, hiding the image and
        // revealing the content.
        splashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                splashImage.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by identity against getTabAt; the selected icon comes from the
                // same index, setCurrentItem with false jumps without smooth scrolling, and each
                // branch reports a browse event for its page.
                ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.imageview);
                if (tab == tabLayout.getTabAt(0)) {
                    imageView.setImageResource(tabIconsSelected[0]);
                    viewPager.setCurrentItem(0, false);
                    //Report
                    LoyaltyReporter.getInstance().postBrowse("HomeFragment", "首页", "");
                } else if (tab == tabLayout.getTabAt(1)) {
                    imageView.setImageResource(tabIconsSelected[1]);
                    viewPager.setCurrentItem(1, false);
                    //Report
                    LoyaltyReporter.getInstance().postBrowse("RecordFragment", "历史记录", "");
                } else if (tab == tabLayout.getTabAt(2)) {
                    imageView.setImageResource(tabIconsSelected[2]);
                    viewPager.setCurrentItem(2, false);
                    //Report
                    LoyaltyReporter.getInstance().postBrowse("RewardFragment", "兑换", "");
                } else if (tab == tabLayout.getTabAt(3)) {
                    imageView.setImageResource(tabIconsSelected[3]);
                    viewPager.setCurrentItem(3, false);
                    //Report
                    LoyaltyReporter.getInstance().postBrowse("ProfileFragment", "帳戶", "");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView imageView = (ImageView) tab.getCustomView().findViewById(R.id.imageview);
                if (tab == tabLayout.getTabAt(0)) {
                    imageView.setImageResource(tabIconsNormal[0]);
                } else if (tab == tabLayout.getTabAt(1)) {
                    imageView.setImageResource(tabIconsNormal[1]);
                } else if (tab == tabLayout.getTabAt(2)) {
                    imageView.setImageResource(tabIconsNormal[2]);
                } else if (tab == tabLayout.getTabAt(3)) {
                    imageView.setImageResource(tabIconsNormal[3]);
                }

                // Any tab switch fires this, so every flagged fragment is refreshed on the first
                // switch after onRestart, whichever tab is left; the profile page uses
                // refreshLoginState instead of refresh.
                if (homeNeedsRefresh) {
                    homeFragment.refresh();
                    homeNeedsRefresh = false;
                }
                if (recordNeedsRefresh) {
                    recordFragment.refresh();
                    recordNeedsRefresh = false;
                }
                if (rewardNeedsRefresh) {
                    rewardFragment.refresh();
                    rewardNeedsRefresh = false;
                }
                if (profileNeedsRefresh) {
                    profileFragment.refreshLoginState();
                    profileNeedsRefresh = false;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last recorded one only shows the toast and
            // records the time; for example presses at 0 and 1500 ms exit, while presses at 0 and
            // 2500 ms show the toast twice.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "" + StringUtils.getResString(R.string.exit_app), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // The wait dialog stays up through the 2000 ms delay, and the close event is
                // reported before the exit is scheduled.
                DialogUtil.showWaitDialog(MainActivity.this);
                //Report
                LoyaltyReporter.getInstance().postEvent("CLOSE", "用户关闭APP", "");
                // Delay 2s and exit app
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.finish();
                        // After finishing the activity, the whole process is ended rather than
                        // left in the background.
                        System.exit(0);
                    }
                }   // Exit delay 2s
                        , 2000);
            }
            // The back key is consumed in both branches, so the default back action never finishes
            // the activity here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showPolicyDialog() {
        // Content stays hidden behind the splash until the splash is tapped.
        splashImage.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        // "isshow" is true while the dialog is up and set false only by the third button; the
        // first two open a web page and leave the dialog open.
        SharedPrefs.putBoolean(MyApplication.getAppContext(), "isshow", true);
        DialogUtil.showWelcomeDialog(instance, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("私隱政策");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage("條款及細則");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.dismissDialog();
                SharedPrefs.putBoolean(MyApplication.getAppContext(), "isshow", false);
            }
        });
    }

    public void openWebPage(String title) {
        Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
        // The title is matched against the same literals passed by the dialog buttons; any other
        // title starts WebViewActivity with no "url" extra.
        if (title.equals("私隱政策")) {
            intent.putExtra("url", "http://app.example/privacypolicy.html");
        } else if (title.equals("條款及細則")) {
            intent.putExtra("url", "http://app.example/TermsandConditions.html");
        }
        MainActivity.this.startActivity(intent);
    }

    public void goToHome() {
        viewPager.setCurrentItem(0);
    }

    /**
     * ViewPager Adapter
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the shared instances from the fragments list rather than creating new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so destroying an older MainActivity after a newer
        // one was created keeps the newer reference.
        if (instance == this) {
            instance = null;
        }
    }
}
