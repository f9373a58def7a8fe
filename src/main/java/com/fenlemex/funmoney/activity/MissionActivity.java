/*
 * Shows one mission's details. It takes a Missions object from the launching intent, fetches the
 * full MissionDetail from ApiService on every onStart, and fills an inflated view inside the
 * scroll view with the logo, texts, step rows, screenshots and vote results. renderEffects and
 * renderImages rebuild their containers from the fetched detail and record each step's status and
 * immediate flag, which loadDetail then reads to decide whether the bottom bar and the immediate
 * icon show. The last step with status "1" becomes currentEffect and currentStep, and tapping the
 * bottom bar or that step's row calls startMission, which checks login and validity before opening
 * MissionDetailActivity.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.MissionDetail;
import com.fenlemex.funmoney.bean.MissionEffects;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情页面
 */
public class MissionActivity extends Activity {

    private ImageView backButton;
    private ScrollView scrollView;
    private RelativeLayout contentLayout;
    private RelativeLayout bottomBar;

    /**
     * Static handle to the live activity: set in onCreate and reset to null in onDestroy, so it is
     * null whenever no instance is alive.
     */
    public static MissionActivity instance = null;

    private View missionView;
    private ImageView funIcon;
    private ImageView programLogo;
    private ImageView immediateIcon;
    private TextView joinNumber;
    private TextView titleText;
    private TextView programName;
    private TextView endDate;
    private TextView funReward;
    private TextView categoryName;
    private TextView detailText;
    private LinearLayout detailContainer;

    private LinearLayout flowContainer;
    private LinearLayout picContainer;
    private TextView unusedText;

    private RelativeLayout infoLayout;

    /**
     * Summary passed in by the caller under HOME_MISSION_KEY; its title and task unit are read
     * here, and it is also sent to the detail request and forwarded to MissionDetailActivity.
     */
    private Missions mission;
    /**
     * Steps of the last loaded detail; loadDetail assigns it just before renderEffects, which
     * walks it in order.
     */
    private List<MissionEffects> effectList;
    private MissionDetail missionDetail;
    /**
     * The step to continue, forwarded by startMission; renderEffects resets it to null each load,
     * and it stays null unless some step has status "1".
     */
    private MissionEffects currentEffect;

    /**
     * Number of steps in effectList, shown as the denominator in each row's "n/total" label and
     * passed as "step".
     */
    private int stepCount;
    /**
     * 1-based position of the current step, e.g. the third row gives 3. renderEffects does not
     * reset it, but startMission only uses it when currentEffect is set.
     */
    private int currentStep;

    /**
     * Path of the first screenshot, preferred by startMission as the image handed to
     * MissionDetailActivity.
     */
    private String screenshotUrl;
    /**
     * Logo URL kept only when it does not end in "null"; startMission uses it when there is no
     * screenshot.
     */
    private String programLogoUrl;
    private String imageUrl;

    /**
     * First screenshot URL ever seen by this activity, because renderImages fills it only while it
     * is null. It is sent to MissionInfoActivity.
     */
    private String picUrl;
    private String advertiserDescription;


    /**
     * Status of each step in order, filled by renderEffects and read by loadDetail to decide
     * bottom bar visibility.
     */
    private List<String> finishedStatuses = new ArrayList<>();
    /**
     * isImmediate of each step in order; a single false hides the immediate icon.
     */
    private List<Boolean> immediateFlags = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        instance = this;

        // Views are bound before the mission is read and listeners attached, since the listeners
        // reference bottomBar, infoLayout and backButton.
        bindViews();
        loadMissionFromIntent();
        bindClickListeners();

        // Needs mission to be non-null, so it runs only after loadMissionFromIntent.
        LoyaltyReporter.getInstance().postBrowse("MissionDetailActivity", "任务详情", mission.getTask_title());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The detail is refetched every time the activity becomes visible, so coming back from
        // another screen shows fresh step statuses.
        loadDetail();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    //    ----------------------初始化start----------------------
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_task_return);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_task_bottom);
        titleText = (TextView) findViewById(R.id.tv_title);

        // The content is inflated from a separate layout with no parent, so every field below is
        // looked up on missionView rather than on the activity.
        missionView = View.inflate(this, R.layout.view_mission, null);
        funIcon = (ImageView) missionView.findViewById(R.id.iv_task_funicon);
        programLogo = (ImageView) missionView.findViewById(R.id.iv_program_logo);
        immediateIcon = (ImageView) missionView.findViewById(R.id.iv_immediate);
        joinNumber = (TextView) missionView.findViewById(R.id.tv_mission_joinnumber);
        programName = (TextView) missionView.findViewById(R.id.tv_program_name);
        endDate = (TextView) missionView.findViewById(R.id.tv_task_date);
        funReward = (TextView) missionView.findViewById(R.id.tv_task_fun);
        categoryName = (TextView) missionView.findViewById(R.id.tv_task_category);
        detailText = (TextView) missionView.findViewById(R.id.tv_task_detail);
        detailContainer = (LinearLayout) missionView.findViewById(R.id.ll_task_detail);
        flowContainer = (LinearLayout) missionView.findViewById(R.id.ll_task_flow);
        picContainer = (LinearLayout) missionView.findViewById(R.id.ll_mission_task_pic);
        infoLayout = (RelativeLayout) missionView.findViewById(R.id.rl_info);

        // A ScrollView accepts one direct child, so missionView is the whole scrollable content.
        scrollView.addView(missionView);

    }

    private void loadMissionFromIntent() {
        Intent intent = getIntent();
        // Callers must supply a Missions extra under this key; onCreate and loadDetail use it
        // right away.
        mission = (Missions) intent.getSerializableExtra("HOME_MISSION_KEY");
    }

    private void bindClickListeners() {

        //返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //进行任务按钮
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same entry point as the in-progress step row, but tracked with a different
                // analytics call.
                startMission();
                AnalyticsTracker.trackTaskDetailAction();

            }
        });

        //点击任务简介
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both extras come from the last successful loadDetail and are null until one
                // completes.
                Intent intent = new Intent(MissionActivity.this, MissionInfoActivity.class);
                intent.putExtra("advertiser_description", advertiserDescription);
                intent.putExtra("picUrl", picUrl);
                startActivity(intent);
            }
        });
    }
//    ----------------------初始化end----------------------

    //    获取任务详情数据
    public void loadDetail() {
        // The wait dialog is dismissed first in both callbacks, so it never outlives the request.
        DialogManager.showAnimationWaitDialog(this);
        ApiService.getInstance(MyApplication.getAppContext()).loadMissionDetail(mission, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                DialogManager.dismissDialog();
                missionDetail = (MissionDetail) object;
                // If this flag is false none of the views are filled; the user is sent to
                // OrientationActivity and this screen stays open behind it.
                if (missionDetail.isMemberInfoFlag()) {

                    //设置programLogo
                    if (!missionDetail.getProgram_logo().endsWith("null")) {
                        programLogoUrl = missionDetail.getProgram_logo();

                        Glide.with(MyApplication.getAppContext())
                                .load(missionDetail.getProgram_logo())
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        // Returning false lets Glide go on to its own handling, so
                                        // the error image still appears.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        if (programLogo != null) {
                                            if (programLogo.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                                programLogo.setScaleType(ImageView.ScaleType.FIT_XY);
                                            }
                                            ViewGroup.LayoutParams params = programLogo.getLayoutParams();
                                            // The height is scaled to keep the image's aspect
                                            // ratio at the view's width. Example: a 300 px view
                                            // with 10 px side padding gives vw 280; a 560×200
                                            // drawable gives scale 0.5 and a height of 100 plus
                                            // top and bottom padding.
                                            int vw = programLogo.getWidth() - programLogo.getPaddingLeft() - programLogo.getPaddingRight();
                                            float scale = (float) vw / (float) resource.getIntrinsicWidth();
                                            int vh = Math.round(resource.getIntrinsicHeight() * scale) + programLogo.getPaddingTop() + programLogo.getPaddingBottom();
                                            params.height = vh;
                                            programLogo.setLayoutParams(params);
                                        }
                                        return false;
                                    }
                                })
                                .placeholder(R.mipmap.home_mission1)
                                .error(R.mipmap.home_mission1)
                                .into(programLogo);
                    }


                    // The concatenation makes the argument a String, so the CharSequence overload
                    // of setText is used.
                    joinNumber.setText(missionDetail.getParticipate_number() + "" + "");
                    titleText.setText(missionDetail.getProgram_name());
                    programName.setText(missionDetail.getProgram_name());
                    endDate.setText(missionDetail.getEnd_date());
                    funReward.setText(missionDetail.getTask_reward());
                    categoryName.setText(missionDetail.getCategory_name());
                    detailText.setText(missionDetail.getProgram_description());
                    // Kept for the info-area click, which forwards it to MissionInfoActivity.
                    advertiserDescription = missionDetail.getAdvertiser_description();

                    // Must be set before renderEffects, which reads effectList and the per-step
                    // lists it builds.
                    effectList = missionDetail.getEffects();

                    //是否CPS
                    if (missionDetail.is_cps()) {
                        funIcon.setVisibility(View.GONE);
                        // For CPS missions this replaces the reward text set above with a rate:
                        // "1", the currency, "=", the float from StringUtils.toFloat of the reward
                        // description, then the task unit.
                        funReward.setText("1" + missionDetail.getCurrency() + "=" + StringUtils.toFloat(missionDetail.getReward_description()) + mission.getTask_unit());
                    } else {
                        funIcon.setVisibility(View.VISIBLE);
                    }

                    // These must run before the visibility checks below, because renderEffects
                    // refills finishedStatuses and immediateFlags.
                    renderEffects();
                    renderImages();

                    //任务失效隐藏底栏按钮
                    if (!missionDetail.isEffective()) {
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        // The bar is hidden first and shown again only while a step is locked or
                        // in progress, so a reload after the last step hides it.
                        bottomBar.setVisibility(View.GONE);
                        for (String status : finishedStatuses) {
                            if ("0".contains(status) || "1".contains(status)) {
                                bottomBar.setVisibility(View.VISIBLE);
                            }
                        }
                        //如果任务中有任何一个步骤不能立返,都不显示立返icon
                        immediateIcon.setVisibility(View.VISIBLE);
                        // The icon shows only if every step is immediate; with no steps it stays
                        // visible.
                        for (Boolean b : immediateFlags) {
                            if (b == false) {
                                immediateIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // The detail is still stored in missionDetail, but the step lists and the
                    // views keep their earlier content.
                    startActivity(new Intent(MissionActivity.this, OrientationActivity.class));
                }

            }

            @Override
            public void onError(Object object) {
                DialogManager.dismissDialog();
                // The failure payload is expected to be an ErrorMessage; its text goes through
                // StringUtils.getNoticeField before display.
                ErrorMessage errorMessage = (ErrorMessage) object;
                DialogManager.showMessageDialog(MissionActivity.this, StringUtils.getNoticeField(MissionActivity.this, errorMessage.getMessage()), StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.dismissDialog();
                        // Confirming the error closes this screen, since nothing was shown without
                        // a detail.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 任务流程菜单
     */
    private void renderEffects() {
        // The containers, lists and current step are cleared because loadDetail runs on every
        // onStart; without this, rows would pile up on each return and a finished step stay current.
        detailContainer.removeAllViews();
        flowContainer.removeAllViews();

        finishedStatuses.clear();
        immediateFlags.clear();
        currentEffect = null;

        // One flow row is built per step, in list order.
        stepCount = effectList.size();
        for (int i = 0; i < stepCount; i++) {
            final MissionEffects effects = effectList.get(i);

            String finishedStatus = effects.getFinished_status();
            finishedStatuses.add(finishedStatus);
            immediateFlags.add(effects.isImmediate());

            // Step hints such as vote results and answers are added only when the whole mission is
            // no longer effective.
            if (!missionDetail.isEffective()) {
                //添加步骤详情
                addEffectHint(effects);
            }

            String effectDescription = effects.getEffect_description();
            String effectReward = effects.getEffect_reward();
            View flowView = View.inflate(this, R.layout.view_mission_flow, null);
            RelativeLayout flowBg = (RelativeLayout) flowView.findViewById(R.id.rl_mission_flow_bg);
            TextView flowDescription = (TextView) flowView.findViewById(R.id.tv_flow);
            ImageView flowStatus = (ImageView) flowView.findViewById(R.id.iv_task_status);//图标
            TextView addFun = (TextView) flowView.findViewById(R.id.tv_addfun); //奖励数
            TextView flowNum = (TextView) flowView.findViewById(R.id.tv_num);

            // Status "0" gets the lock background and icon, "1" the doing style, and "2" the
            // finish style; any other value keeps the layout's defaults.
            if (finishedStatus.equals("0")) {
                flowBg.setBackgroundResource(R.drawable.round_mission_lock);
                flowStatus.setImageResource(R.mipmap.mission_details_3);

            } else if (finishedStatus.equals("1")) {
                flowBg.setBackgroundResource(R.drawable.round_mission_doing);
                flowStatus.setImageResource(R.mipmap.mission_details_2);

//        进行任务的会有currentEffect和currentStep
                currentEffect = effects;
                // Only a status "1" row gets a click listener. If several steps have status "1",
                // the last one wins, because each overwrites currentEffect and currentStep.
                currentStep = i + 1;
                flowBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

//            点击进行中的步骤开始进行任务
                        startMission();
                        AnalyticsTracker.trackTaskDetailStart();
                    }
                });

            } else if (finishedStatus.equals("2")) {
                flowBg.setBackgroundResource(R.drawable.round_mission_finish);
                flowStatus.setImageResource(R.mipmap.mission_details_1);
            }

            flowDescription.setText(effectDescription);

//            任务步骤是否为CPS
            if (effects.is_cps()) {
                addFun.setText(effectReward);
                // For CPS steps the rate text written here is what shows; it uses the same format
                // as the mission-level rate but the step's own reward description.
                addFun.setText("1" + missionDetail.getCurrency() + "=" + StringUtils.toFloat(effects.getReward_description()) + mission.getTask_unit());
            } else {
                addFun.setText(effectReward);
            }

            // Example: the second of three steps gives i = 1 and shows "2/3".
            flowNum.setText((i + 1) + "/" + stepCount);

            flowContainer.addView(flowView);

        }
    }


    /**
     * 任务图片
     */
    private void renderImages() {

        picContainer.removeAllViews();

        List<MissionDetail.Images> images = missionDetail.getImages();
        if (images != null && images.size() != 0) {
            // Only the first image sets screenshotUrl; with no images it keeps the value from an
            // earlier load.
            screenshotUrl = images.get(0).getScreenshotPath();
        }
        // A null list leaves the container empty after the clear above; an empty list also adds
        // nothing.
        if (images == null) {
            return;
        }

        for (MissionDetail.Images entity : images) {
            String url = entity.getScreenshotPath();

            // Set only once per activity, so later loads keep the first URL ever seen.
            if (picUrl == null) {
                picUrl = url;
            }

            // A new ImageView per screenshot. Its listener resizes it with the same
            // aspect-preserving arithmetic used for the program logo.
            final ImageView picView = new ImageView(this);
            Glide.with(MyApplication.getAppContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (picView != null) {
                                if (picView.getScaleType() != ImageView.ScaleType.FIT_XY) {
                                    picView.setScaleType(ImageView.ScaleType.FIT_XY);
                                }
                                ViewGroup.LayoutParams params = picView.getLayoutParams();
                                int vw = picView.getWidth() - picView.getPaddingLeft() - picView.getPaddingRight();
                                float scale = (float) vw / (float) resource.getIntrinsicWidth();
                                int vh = Math.round(resource.getIntrinsicHeight() * scale) + picView.getPaddingTop() + picView.getPaddingBottom();
                                params.height = vh;
                                picView.setLayoutParams(params);
                            }
                            return false;
                        }
                    })
                    .placeholder(R.mipmap.home_mission1)
                    .error(R.mipmap.home_mission1)
                    .into(picView);
            // Rows are added in list order, so screenshots stack in the order the server returned
            // them.
            picContainer.addView(picView);
        }
    }


    /**
     * 添加任务说明
     *
     * @param effects
     */
    private void addEffectHint(MissionEffects effects) {
        // Prefixing with "" turns the code into a String, so a null becomes "null" and fails the
        // match.
        String moduleCode = "" + effects.getEffectModuleCode();
        String status = "" + mission.getTask_status();
        if (moduleCode.equals("1013")) {
            //1:投票
            if ("1".equals(effects.getVoteType())) {
                //添加投票结果标题
                TextView voteTextView = new TextView(MyApplication.getAppContext());
                // Vote type "1" adds a black title row followed by one row per option; any other
                // type shows the answer text in green.
                voteTextView.setText("投票結果");
                voteTextView.setTextSize(16);
                voteTextView.setTextColor(Color.BLACK);
                detailContainer.addView(voteTextView);
                //添加投票结果项
                addVoteOptions(effects);
            } else {
                TextView voteTextView = new TextView(MyApplication.getAppContext());
                // The answer description goes on its own line under the label.
                voteTextView.setText("答案" + "\n" + effects.getAnswerDescription());
                voteTextView.setTextSize(16);
                voteTextView.setTextColor(Color.parseColor("#3db26c"));
                detailContainer.addView(voteTextView);
            }
        }
        if ("1013".equals(moduleCode)) {
        }
    }

    /**
     * 添加任务说明中投票项结果
     *
     * @param effects
     */
    private void addVoteOptions(MissionEffects effects) {
        //投票项结果模版
        View voteOptionsView;
        List<MissionEffects.MyList> options = effects.getList();
        // Each option becomes an inflated row holding its answer and count text, appended to
        // detailContainer after the title.
        for (int i = 0; i < options.size(); i++) {
            voteOptionsView = View.inflate(this, R.layout.view_mission_vote, null);
            RelativeLayout rlMissionVote = (RelativeLayout) voteOptionsView.findViewById(R.id.rl_mission_vote);
            TextView voteAnswer = (TextView) voteOptionsView.findViewById(R.id.mission_vote_answer);
            TextView voteAnswerCount = (TextView) voteOptionsView.findViewById(R.id.mission_vote_answer_count);
            voteAnswer.setText(options.get(i).getAnswer());
            voteAnswerCount.setText(options.get(i).getAnswer_count());
            // The first option gets the select background and all others the normal one, e.g.
            // three options give one select row and two normal rows.
            if (i == 0) {
                rlMissionVote.setBackgroundResource(R.drawable.round_mission_vote_select);
            } else {
                rlMissionVote.setBackgroundResource(R.drawable.round_mission_vote_normal);
            }
            detailContainer.addView(voteOptionsView);
        }
    }

    private void startMission() {
        // The login check comes first, so a logged-out user always gets the prompt, even when no
        // step is in progress.
        if (!ApiService.getInstance(MyApplication.getAppContext()).isLoggedIn()) {
            DialogManager.showMessageDialog(this, "請先登入才可進行任務", StringUtils.getResString(R.string.known), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MissionActivity.this.finish();
                    // After closing this screen, the main activity's pager is switched to item 3;
                    // this reads MainActivity.instance directly.
                    MainActivity.instance.viewPager.setCurrentItem(3);
                }
            });
        } else if ((mission != null) && (missionDetail != null) && (currentEffect != null) && missionDetail.isEffective()) {
            // Reached only with a loaded detail, an effective mission and a current step;
            // otherwise a logged-in tap does nothing.
            String status = "" + mission.getTask_status();
            if (status.equals("5")) {//任务失效
                DialogManager.dismissDialog();
                DialogManager.showMessageDialog(this, "對不起,該活動已失效!", StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.dismissDialog();
                    }
                });
            } else {
                // 没有截图时使用programLogo
                if (TextUtils.isEmpty(screenshotUrl) && !TextUtils.isEmpty(programLogoUrl)) {
                    // Screenshot first, then logo; if both are empty, imageUrl keeps its value
                    // from an earlier call, which may be null.
                    imageUrl = programLogoUrl;
                } else if (!TextUtils.isEmpty(screenshotUrl)) {
                    imageUrl = screenshotUrl;
                }
                //发送事件 进行任务
                LoyaltyReporter.getInstance().postEvent("STARTTASK", "进行任务", mission.getTask_title());
                Intent intent = new Intent(this, MissionDetailActivity.class);
                Bundle bundle = new Bundle();
                // The receiver gets the step count, the 1-based current step, the image URL and
                // the mission, detail and current step under these keys.
                bundle.putInt("step", stepCount);
                bundle.putInt("current", currentStep);
                bundle.putString("ImageUrl", imageUrl);
                bundle.putSerializable("MISSION_ACTIVITY_KEY_MISSION", mission);
                bundle.putSerializable("MISSION_ACTIVITY_KEY_MISSIONDETAIL", missionDetail);
                bundle.putSerializable("MISSION_ACTIVITY_KEY_MISSIONEFFECTS", currentEffect);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

}
