/*
 * Runs one mission's steps one at a time. It reads the mission, its detail and its effect list
 * from the launching intent, asks the API for the current step's effect detail, and shows a
 * fragment chosen by that step's module code. The bottom button either calls an action on that
 * fragment or submits the step. The public entry points onRewardReturned, onImageUploaded and
 * startSubmitAnimation all end in submitEffect. A submit reply carrying another effect detail
 * advances the step counter and redraws; a success message opens the finish screen and closes this
 * one.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.MissionDetail;
import com.fenlemex.funmoney.bean.MissionEffects;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.bean.SuccessMessage;
import com.fenlemex.funmoney.fragment.Mission_DownloadFragment;
import com.fenlemex.funmoney.fragment.Mission_GameFragment;
import com.fenlemex.funmoney.fragment.Mission_GoogleMapFragment;
import com.fenlemex.funmoney.fragment.Mission_InvestigateFragment;
import com.fenlemex.funmoney.fragment.Mission_LikeFragment;
import com.fenlemex.funmoney.fragment.Mission_MapFragment;
import com.fenlemex.funmoney.fragment.Mission_ShareFragment;
import com.fenlemex.funmoney.fragment.Mission_ShoppingFragment;
import com.fenlemex.funmoney.fragment.Mission_SignFragment;
import com.fenlemex.funmoney.fragment.Mission_UploadFragment;
import com.fenlemex.funmoney.fragment.Mission_VideoFragment;
import com.fenlemex.funmoney.fragment.Mission_VoteFragment;
import com.fenlemex.funmoney.fragment.Mission_WebViewFragment;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;
import com.umeng.socialize.UMShareAPI;

/**
 * Keeps one instance per fragment type so the bottom button can reach the fragment that
 * showEffectDetail created last for the current module code.
 */
public class MissionDetailActivity extends FragmentActivity
{

    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no detail screen is alive;
     * MissionFinishActivity.finishAll reads it to close this screen.
     */
    public static MissionDetailActivity instance;

    private ImageView returnButton;

    private TextView missionTitle;
    private RelativeLayout allLayout;

    private ImageView stepImage;
    private TextView stepTitle;

    private TextView contentTitle;

    private TextView funTitle;

    private String imageUrl;

    /**
     * Public so code outside this class can reach it; showEffectDetail sets its label only for
     * codes 1003, 1013 and 1014, and other codes keep whatever label was there before.
     */
    public Button bottomButton;

    private FragmentManager fragmentManager;

    private Mission_WebViewFragment webViewFragment;

    private Mission_ShoppingFragment shoppingFragment;

    private Mission_InvestigateFragment investigateFragment;

    private Mission_VideoFragment videoFragment;

    private Mission_LikeFragment likeFragment;

    private Mission_ShareFragment shareFragment;

    private Mission_GameFragment gameFragment;

    private Mission_SignFragment signFragment;

    private Mission_DownloadFragment downloadFragment;

    private Mission_MapFragment mapFragment;

    private Mission_GoogleMapFragment googleMapFragment;

    private Mission_VoteFragment voteFragment;

    private Mission_UploadFragment uploadFragment;

    /**
     * Last fragment committed by switchFragment. It stays null until a fragment is shown, and
     * while null the bottom button submits the step directly.
     */
    private Fragment currentFragment;

    /**
     * Taken from the intent; sent with every submit and handed on to MissionFinishActivity on
     * success.
     */
    public MissionDetail missionDetail;

    /**
     * Taken from the intent and sent with the effect detail request.
     */
    public MissionEffects missionEffects;

    /**
     * Detail of the step now on screen; replaced by the detail reply and again by each submit
     * reply that carries the next step.
     */
    public MissionEffectsDetail missionEffectsDetail;

    private Missions mission;

    /**
     * step is the total shown after the slash and current the step number before it; both are 0
     * when the extras are missing, and current grows by one for each submit reply that returns the
     * next step.
     */
    private int step, current;

    private ImageView mapInsideImage;

    private ImageView mapOutsideImage;

    private ImageView funTitleImage;

    private Animation insideAnimation;

    /**
     * Held in fields so the animation objects outlive playMapAnimation while they run.
     */
    private Animation outsideAnimation;

    /**
     * Numbered claim lines for the step dialog, empty for a step without claims.
     */
    private String claimText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_detail);
        // The manager and the views must exist before loadIntentData, because it writes the title
        // and starts the request whose reply fills these views.
        fragmentManager = getSupportFragmentManager();
        instance = this;
        findViews();
        loadIntentData();
        setListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Does not call super, so no instance state is saved.
    }

    @Override
    protected void onDestroy() {
        // Clearing the static field keeps finishAll from reaching a destroyed activity.
        super.onDestroy();
        instance = null;
    }

    private void findViews() {
        allLayout = (RelativeLayout) findViewById(R.id.rl_all);
        missionTitle = (TextView) findViewById(R.id.tv_mission_title);
        returnButton = (ImageView) findViewById(R.id.iv_task_return);
        stepImage = (ImageView) findViewById(R.id.iv_step);
        stepTitle = (TextView) findViewById(R.id.tv_title_step);
        contentTitle = (TextView) findViewById(R.id.tv_title_content);
        funTitle = (TextView) findViewById(R.id.tv_title_fun);
        bottomButton = (Button) findViewById(R.id.btn_mission_bottom);
        mapInsideImage = (ImageView) findViewById(R.id.iv_map_inside);
        mapOutsideImage = (ImageView) findViewById(R.id.iv_map_outside);
        funTitleImage = (ImageView) findViewById(R.id.iv_title_fun);
    }

    /**
     * Extra keys must match the ones used by the screen that starts this activity; the method ends
     * by requesting the first step's detail.
     */
    private void loadIntentData() {
        Intent mIntent = getIntent();
        step = mIntent.getIntExtra("step", 0);
        current = mIntent.getIntExtra("current", 0);
        imageUrl = mIntent.getStringExtra("ImageUrl");
        // A missing or wrongly typed extra gives null here, or a ClassCastException from the cast.
        mission = (Missions) mIntent.getSerializableExtra("MISSION_ACTIVITY_KEY_MISSION");
        missionDetail = (MissionDetail) mIntent
                .getSerializableExtra("MISSION_ACTIVITY_KEY_MISSIONDETAIL");
        missionEffects = (MissionEffects) mIntent
                .getSerializableExtra("MISSION_ACTIVITY_KEY_MISSIONEFFECTS");

        // The mission extra must be present: its title is read here and it is sent with the
        // detail request.
        missionTitle.setText(mission.getTask_title());

        requestEffectDetail();
    }

    private void setListeners() {
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set once in onCreate; the branch is chosen at tap time from the current
        // missionEffectsDetail, so it follows each step change without being set again.
        bottomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // These codes must match the branches in showEffectDetail, since each one calls
                // the fragment that branch created; any other code, or a step whose detail came
                // with code "5" and so shows no fragment, submits straight away. The map
                // branch repeats the same map_type test so it reaches the map fragment actually
                // shown, and the list needs at least one entry.
                if (currentFragment == null) {
                    submitEffect();
                } else if ("1012".equals(missionEffectsDetail.getEffect_module_code() + "")) {
                    if (missionEffectsDetail.list.get(0).getMap_type().equals("2")) {
                        mapFragment.signIn();
                    } else {
                        googleMapFragment.submitCheckIn();
                    }
                } else if ("1003".equals(missionEffectsDetail.getEffect_module_code() + "")) {
                    investigateFragment.submit();
                } else if ("1014".equals(missionEffectsDetail.getEffect_module_code() + "")) {
                    uploadFragment.pickImage();
                } else if ("1006".equals(missionEffectsDetail.getEffect_module_code() + "")) {
                    shareFragment.share();
                } else if ("1013".equals(missionEffectsDetail.getEffect_module_code() + "")) {
                    voteFragment.submit();
                } else {
                    submitEffect();
                }
            }
        });
    }

    /**
     * Shows a wait dialog and loads the detail for the mission and its effects. Response code "1"
     * draws the step. Code "5" shows the server message and submits when it is confirmed, without
     * drawing the step, so currentFragment keeps its old value. Any other code only closes the
     * wait dialog. On error, confirming the message closes the activity.
     */
    private void requestEffectDetail() {
        DialogManager.showWaitDialog(this);

        ApiService.getInstance(MyApplication.getAppContext()).loadMissionEffectDetail(mission, missionEffects, new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                // Stored before the response code is checked, so the submit that follows a code
                // "5" confirm sends this detail.
                missionEffectsDetail = (MissionEffectsDetail) object;
                DialogManager.dismissDialog();
                if (missionEffectsDetail.getResponse_code().equals("1")) {
                    showEffectDetail();
                    return;
                } else if (missionEffectsDetail.getResponse_code().equals("5")) {
                    DialogManager.showMessageDialog(
                            MissionDetailActivity.this,
                            StringUtils.getNoticeField(MissionDetailActivity.this,
                                    missionEffectsDetail.getResponse_msg()),
                            StringUtils.getResString(R.string.confirm), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    submitEffect();
                                    DialogManager.dismissDialog();
                                }
                            });
                }

            }

            @Override
            public void onError(Object object) {
                DialogManager.dismissDialog();
                ErrorMessage errorMessage = (ErrorMessage) object;
                DialogManager.showMessageDialog(MissionDetailActivity.this,
                        StringUtils.getNoticeField(MissionDetailActivity.this, errorMessage.getMessage()),
                        StringUtils.getResString(R.string.confirm), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                                DialogManager.dismissDialog();
                            }
                        });

            }

        });
    }

    /**
     * Sends missionDetail and the current step detail, and lets the reply's type decide what
     * happens. A SuccessMessage ends the mission and moves to MissionFinishActivity. An
     * ErrorMessage is shown and the user stays on the step. A MissionEffectsDetail is the next
     * step and is drawn in place. Any other reply only closes the wait dialog.
     */
    public void submitEffect() {
        DialogManager.showWaitDialog(this);

        ApiService.getInstance(MyApplication.getAppContext()).submitEffect(missionDetail, missionEffectsDetail, new ResultCallback() {

            @Override
            public void onSuccess(Object object) {
                DialogManager.dismissDialog();
                if (object instanceof SuccessMessage) {

                    LoyaltyReporter.getInstance().postEvent("ENDEFFECT", "结束效果", missionEffectsDetail.getEffect_description());
                    String response_msg = ((SuccessMessage) object).getMessage();
                    // Extra keys here must match the ones read in
                    // MissionFinishActivity.showEffects.
                    Intent intent = new Intent(MissionDetailActivity.this, MissionFinishActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("MISSION_ACTIVITY_KEY_MISSIONDETAIL", missionDetail);
                    b.putString("response_msg", response_msg);
                    intent.putExtras(b);
                    startActivity(intent);
                    // Closing here keeps the finished mission out of the back stack.
                    finish();
                } else if (object instanceof ErrorMessage) {
                    ErrorMessage errorMessage = (ErrorMessage) object;
                    DialogManager.showMessageDialog(MissionDetailActivity.this, errorMessage.getMessage() + "", StringUtils.getResString(R.string.confirm), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogManager.dismissDialog();
                        }
                    });
                } else if (object instanceof MissionEffectsDetail) {

                    // Posted before the field is replaced, so the event carries the description of
                    // the step just finished.
                    LoyaltyReporter.getInstance().postEvent("ENDEFFECT", "结束效果", missionEffectsDetail.getEffect_description());
                    missionEffectsDetail = (MissionEffectsDetail) object;
                    // Moves the counter shown by showEffectDetail, for example from "2/4" to
                    // "3/4".
                    current = current + 1;
                    showEffectDetail();
                }

            }

            @Override
            public void onError(Object object) {

                DialogManager.dismissDialog();
                ErrorMessage errorMessage = (ErrorMessage) object;
                DialogManager.showMessageDialog(MissionDetailActivity.this, errorMessage.getMessage() + "", StringUtils.getResString(R.string.confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogManager.dismissDialog();
                    }
                });

            }
        });
    }

    /**
     * Fills the header from missionEffectsDetail, rebuilds the claim text and shows the fragment
     * for the module code. A code with no branch here, such as 1007, shows nothing new and leaves
     * currentFragment as it was.
     */
    private void showEffectDetail() {

        // With current 2 and step 5 this reads "2/5".
        stepTitle.setText(current + "/" + step);
        contentTitle.setText(missionEffectsDetail.getEffect_description());
        funTitle.setText(missionEffectsDetail.getTask_reward());

        if (missionEffectsDetail.is_cps()) {
            funTitleImage.setVisibility(View.GONE);
            // The CPS header is built from "1", the currency, "=", the reward description as
            // returned by StringUtils.toFloat, and the mission's unit, and the reward icon is
            // hidden.
            funTitle.setText("1" + missionEffectsDetail.getCurrency() + "="
                    + StringUtils.toFloat(missionEffectsDetail.getReward_description())
                    + mission.getTask_unit());
        } else {
            funTitleImage.setVisibility(View.VISIBLE);
            funTitle.setText(missionEffectsDetail.getTask_reward());
        }

        // The step image listener reads claimText when tapped. A null or empty list leaves it
        // empty.
        buildClaimList(missionEffectsDetail.getClaimList());

        // The int code is turned into a string by appending "" before each comparison below.
        int effect_module_code = missionEffectsDetail.getEffect_module_code();

        // The listener is set again on every redraw and reads claimText when tapped, so the dialog
        // always shows the current step's claims.
        stepImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogManager.showStepMapDialog(MissionDetailActivity.this, claimText + "");
            }
        });

        LoyaltyReporter.getInstance().postBrowse("EffectDetail", "活動詳情",
                missionEffectsDetail.getEffect_description());

        // Each branch first shows a new fragment and then passes it data;
        // FragmentTransaction.commit is asynchronous, so the data arrives before the new fragment
        // is attached.
        if ("1001".equals(effect_module_code + "")) {
            showShoppingFragment();
            shoppingFragment.setDetail(missionEffectsDetail, imageUrl);
        } else if ("1002".equals(effect_module_code + "")
                || "1010".equals(effect_module_code + "")) {
            showWebViewFragment();
            webViewFragment.setData(imageUrl, missionEffectsDetail);
        } else if ("1003".equals(effect_module_code + "")) {
            showInvestigateFragment();
            investigateFragment.setMissionData(missionDetail, missionEffectsDetail);
            bottomButton.setText("提交");
        } else if ("1004".equals(effect_module_code + "")) {
            showVideoFragment();
            videoFragment.setDetail(missionEffectsDetail);
        } else if ("1005".equals(effect_module_code + "")) {
            showLikeFragment();
            likeFragment.setMissionData(missionDetail, missionEffectsDetail, imageUrl);
        } else if ("1006".equals(effect_module_code + "")) {
            showShareFragment();
            shareFragment.setDetail(missionEffectsDetail, imageUrl);
        } else if ("1008".equals(effect_module_code + "")) {
            showGameFragment();
            gameFragment.setData(missionEffectsDetail.getList(), imageUrl);
        } else if ("1009".equals(effect_module_code + "")) {
            showSignFragment();
            signFragment.setDetail(missionEffectsDetail, imageUrl);
        } else if ("1011".equals(effect_module_code + "")) {
            showDownloadFragment();
            downloadFragment.bindDetail(missionEffectsDetail, imageUrl);
        } else if ("1012".equals(effect_module_code + "")) {
            // Map type "2" selects the map fragment and any other value the Google map fragment;
            // the bottom button repeats this same test to reach the one shown.
            if (missionEffectsDetail.list.get(0).getMap_type().equals("2")) {
                showMapFragment();
                mapFragment.loadDetail(missionEffectsDetail);
            } else {

                showGoogleMapFragment();
                googleMapFragment.setDetail(missionEffectsDetail);
            }
        } else if ("1013".equals(effect_module_code + "")) {
            bottomButton.setText("提交");
            showVoteFragment();
            voteFragment.setMissionData(missionDetail, missionEffectsDetail);
        } else if ("1014".equals(effect_module_code + "")) {
            bottomButton.setText("上傳");
            showUploadFragment();
            uploadFragment.setDetail(missionDetail, missionEffectsDetail);
        }
    }

    /**
     * Joins the claims as numbered lines and adds no newline after the last one, so {"A","B"}
     * gives "1、A\n2、B".
     */
    private void buildClaimList(String[] claimList) {
        if (claimList == null || claimList.length == 0) {
            claimText = "";
        } else {
            // Reset before the loop so claims from an earlier step never carry over.
            claimText = "";
            for (int i = 0; i < claimList.length; i++) {
                String text = claimList[i];
                if (i == claimList.length - 1) {
                    claimText = claimText + (i + 1) + "、" + text;
                } else {
                    claimText = claimText + (i + 1) + "、" + text + "\n";
                }
            }
        }
    }

    /**
     * Calls onDestroyView on the old instance directly, then makes a new one, so switchFragment
     * always gets an instance that is not yet added and takes the replace path. Every show method
     * below follows the same pattern.
     */
    private void showShoppingFragment() {
        if (shoppingFragment != null) {
            shoppingFragment.onDestroyView();
        }
        shoppingFragment = new Mission_ShoppingFragment();
        switchFragment(shoppingFragment, "shoppingFragment");
    }

    private void showWebViewFragment() {
        if (webViewFragment != null) {
            webViewFragment.onDestroyView();
        }
        webViewFragment = new Mission_WebViewFragment();
        switchFragment(webViewFragment, "webviewFragment");
    }

    private void showInvestigateFragment() {
        if (investigateFragment != null) {
            investigateFragment.onDestroyView();
        }
        investigateFragment = new Mission_InvestigateFragment();
        switchFragment(investigateFragment, "investigateFragment");
    }

    private void showVideoFragment() {
        if (videoFragment != null) {
            videoFragment.onDestroyView();
        }
        videoFragment = new Mission_VideoFragment();
        switchFragment(videoFragment, "videoFragment");
    }

    private void showLikeFragment() {
        if (likeFragment != null) {
            likeFragment.onDestroyView();
        }
        likeFragment = new Mission_LikeFragment();
        switchFragment(likeFragment, "likeFragment");
    }

    private void showShareFragment() {
        if (shareFragment != null) {
            shareFragment.onDestroyView();
        }
        shareFragment = new Mission_ShareFragment();
        switchFragment(shareFragment, "shareFragment");
    }

    private void showGameFragment() {
        if (gameFragment != null) {
            gameFragment.onDestroyView();
        }
        gameFragment = new Mission_GameFragment();
        switchFragment(gameFragment, "gameFragment");
    }

    private void showSignFragment() {
        if (signFragment != null) {
            signFragment.onDestroyView();
        }
        signFragment = new Mission_SignFragment();
        switchFragment(signFragment, "signFragment");
    }

    private void showDownloadFragment() {
        if (downloadFragment != null) {
            downloadFragment.onDestroyView();
        }
        downloadFragment = new Mission_DownloadFragment();
        switchFragment(downloadFragment, "downloadFragment");
    }

    private void showMapFragment() {
        if (mapFragment != null) {
            mapFragment.onDestroyView();
        }
        mapFragment = new Mission_MapFragment();
        switchFragment(mapFragment, "mapFragment");
    }

    private void showGoogleMapFragment() {
        if (googleMapFragment != null) {
            googleMapFragment.onDestroyView();
        }
        googleMapFragment = new Mission_GoogleMapFragment();
        switchFragment(googleMapFragment, "googleMapFragment");
    }

    private void showVoteFragment() {
        if (voteFragment != null) {
            voteFragment.onDestroyView();
        }
        voteFragment = new Mission_VoteFragment();
        switchFragment(voteFragment, "voteFragment");
    }

    private void showUploadFragment() {
        if (uploadFragment != null) {
            uploadFragment.onDestroyView();
        }
        uploadFragment = new Mission_UploadFragment();
        switchFragment(uploadFragment, "uploadFragment");
    }

    /**
     * Commits with fade animations. A fragment that is not yet added replaces whatever sits in
     * fl_middle_content; an added one is only shown. Passing the fragment that is already current
     * does nothing. currentFragment is updated before the commit, so the bottom button sees the
     * new fragment at once.
     */
    private void switchFragment(Fragment fragment, String tag) {
        if (fragment != currentFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            if (!fragment.isAdded()) {
                transaction.replace(R.id.fl_middle_content, fragment, tag);
            } else {
                transaction.show(fragment);
            }
            currentFragment = fragment;
            transaction.commit();
        }
    }

    // After an accepted answer (survey, vote, like) or upload the step moves on through submitEffect.
    public void onRewardReturned() {
        submitEffect();
    }

    /**
     * Entry point for a finished image upload; like onRewardReturned it only submits the step.
     */
    public void onImageUploaded() {
        submitEffect();
    }

    // Plays the map animation, which submits the effect when it ends.
    public void startSubmitAnimation() {
        playMapAnimation();
    }

    /**
     * Shows both map images and starts their two animations. Only the inside animation has a
     * listener, so its end alone hides both images and submits; how long it runs sets when the
     * submit happens.
     */
    public void playMapAnimation() {
        mapInsideImage.setVisibility(View.VISIBLE);
        mapOutsideImage.setVisibility(View.VISIBLE);

        insideAnimation = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.map_inside_anim);
        mapInsideImage.startAnimation(insideAnimation);

        outsideAnimation = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.map_outside_anim);
        mapOutsideImage.startAnimation(outsideAnimation);

        insideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both images are hidden before submitting, so the overlay does not stay on screen
                // behind the next step or the dialogs.
                mapInsideImage.setVisibility(View.GONE);
                mapOutsideImage.setVisibility(View.GONE);

                submitEffect();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the UMShareAPI first, so its share flow receives the result
        // whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request codes 1009 or 1010 starts the map animation and, when it
        // ends, the submit; any other result changes nothing here.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == 1009
                || requestCode == 1010)) {

            startSubmitAnimation();

        }

    }
}
