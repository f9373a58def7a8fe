/*
 * Builds a single-choice vote screen for a mission and sends the chosen answer to the server. The
 * host must call setMissionData before the view is created, because onCreateView binds the layout
 * and then renderContent reads taskName and effectList to add a title and one tappable option row.
 * Tapping that row opens a dialog; the pick is stored in selectedIds and shown on the row. The
 * submit button then either prompts for a pick or passes missionDetail, effectsDetail and
 * selectedIds to ApiService.submitVote. Results are reported through
 * MissionDetailActivity.instance, so that activity must be alive while this fragment is used.
 */
package com.fenlemex.funmoney.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.MissionActivity;
import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.DirectionalCrowdData;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.MissionDetail;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.StringUtils;

import java.util.LinkedList;
import java.util.List;

public class Mission_VoteFragment extends Fragment {

    private View contentView;
    private LinearLayout container;
    private Button submitButton;

    /**
     * Set by setMissionData and handed unchanged to submitVote; effectsDetail also supplies
     * taskName and effectList.
     */
    private MissionDetail missionDetail;
    private MissionEffectsDetail effectsDetail;
    private List<MissionEffectsDetail.EList> effectList;
    private String taskName;

    /**
     * Holds the id of the current pick. Choosing again replaces the earlier one, since the vote is
     * a single choice.
     */
    private LinkedList<String> selectedIds = new LinkedList<>(); // 存储被选择的列表项ID
    /**
     * Collects every title passed to addTitle, in order. submit reads it at index
     * selectedIds.size(), which is 0 when nothing is picked, so the prompt names the first title
     * added. Each renderContent call appends again, so the same title can appear more than once.
     */
    private LinkedList<String> selectedTexts = new LinkedList<>(); // 存储列表标题

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with the application context and no parent rather than the given inflater and
        // container. The three calls after it must keep this order, because renderContent and
        // bindListeners use the views that bindViews looks up.
        contentView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_investigate, null);
        bindViews();
        renderContent();
        bindListeners();
        return contentView;
    }

    /* 更新界面显示 */
    private void renderContent() {
        // Clearing first lets a repeat call rebuild the screen instead of stacking a second title
        // and option row under the first.
        if (container != null)
            container.removeAllViews();
        addTitle(taskName);
        addEffectOptions();
    }

    /* 设置数据 */
    public void setMissionData(MissionDetail missionDetail, MissionEffectsDetail effectsDetail) {
        // Must run before onCreateView, since renderContent reads taskName and effectList.
        // effectsDetail must not be null, because getTask_name and getList are called on it here.
        this.missionDetail = missionDetail;
        this.effectsDetail = effectsDetail;
        taskName = effectsDetail.getTask_name();
        effectList = effectsDetail.getList();
    }

    /**
     * @param name 列表标题
     */
    public void addTitle(String name) {
        // Needs container from bindViews, so it can only be called once the view exists. Margins
        // are plain pixel values (15 left, 25 top, 5 bottom), and the text size 20 is in sp, which
        // is the unit setTextSize(float) uses.
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = 15;
        layoutParams.topMargin = 25;
        layoutParams.bottomMargin = 5;
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.rgb(88, 89, 91));
        textView.setTextSize(20);
        textView.setText(name);
        container.addView(textView);
        selectedTexts.add(name);
    }

    /* 添加体验列表 */
    private void addEffectOptions() {
        // A null effectList adds no option row, leaving only the title.
        if (effectList != null) {
            addOptions(effectList);
        }
    }

    /* 添加调查列表 */
    public void addOptions(List<MissionEffectsDetail.EList> list) {
        if (list != null) {
            // One row stands for the whole answer list. It starts with the selection prompt on a
            // yellow background until a pick replaces both.
            final TextView textView = new TextView(getActivity());
            textView.setText(StringUtils.getResString(R.string.mission_selected));
            textView.setTag(list);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(params);

            textView.setPadding(20, 20, 0, 20);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(18);
            textView.setBackgroundColor(Color.rgb(253, 212, 124));

            // The loop copies each answer's id and text into a DirectionalCrowdData so the dialog
            // can read them from the row's tag. setId runs on every pass, so the object's own id
            // ends as "key" plus the last answer's id; for answer ids 3 and 8 it is key8.
            DirectionalCrowdData directionalCrowdData = new DirectionalCrowdData();
            directionalCrowdData.data = new LinkedList<>();

            for (MissionEffectsDetail.EList eList : list) {
                directionalCrowdData.setId("key" + eList.getId());
                DirectionalCrowdData.Data option = directionalCrowdData.new Data();
                option.setId(eList.getId());
                option.setText(eList.getAnswer());
                directionalCrowdData.data.add(option);
            }
            // showOptionDialog casts the tag to DirectionalCrowdData, so this setTag must stay
            // after the earlier one that stored the raw list.
            textView.setTag(directionalCrowdData);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOptionDialog(textView);
                }
            });
            container.addView(textView);
        }
    }

    /* 显示调查列表选择框 */
    public void showOptionDialog(TextView textView) {
        if (textView != null) {
            final TextView finalTextView = textView;
            DirectionalCrowdData directionalCrowdData = (DirectionalCrowdData) finalTextView.getTag();
            if (directionalCrowdData != null) {
                directionalCrowdData.getId();
                final List<DirectionalCrowdData.Data> list = directionalCrowdData.data;
                if (list != null) {
                    // items and values are parallel arrays built in list order, so the tapped
                    // index maps a shown answer text back to its id.
                    final String[] items = new String[list.size()];
                    final String[] values = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        DirectionalCrowdData.Data data = list.get(i);
                        items[i] = data.getText();
                        values[i] = data.getId();
                    }

                    // Index 0 is drawn as checked when the dialog opens, but nothing is stored
                    // until the user taps an entry. Cancelling leaves the earlier pick and the row
                    // text as they were.
                    new AlertDialog.Builder(getActivity())
                            .setTitle(StringUtils.getResString(R.string.mission_selected))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing before adding keeps at most one id. Example: with
                                    // answers A (id 7) and B (id 9), tapping B gives selectedIds
                                    // [9], and the row reads B on grey, the colour that marks a
                                    // made pick.
                                    selectedIds.clear();
                                    selectedIds.add(values[which]);
                                    finalTextView.setText(items[which]);
                                    finalTextView.setBackgroundColor(Color.rgb(242, 242, 242));
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(StringUtils.getResString(R.string.cancel), null)
                            .show();
                }
            }
        }
    }

    /* 绑定界面元素的监听事件 */
    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /* 绑定界面元素 */
    private void bindViews() {
        container = (LinearLayout) contentView.findViewById(R.id.ll_main);
        submitButton = (Button) contentView.findViewById(R.id.btn_submit);
    }

    /* 提交调查 */
    public void submit() {
        // 尚未选择时提示选择，否则提交数据
        if (selectedIds != null && selectedIds.size() < 1) {
            // selectedIds is private, created with the field and never reassigned, so the size
            // test decides the branch. With nothing picked the size is 0, so the message reads the
            // prompt text, a colon and the first title in selectedTexts, such as the task name.
            DialogUtil.showMessageDialog(MissionDetailActivity.instance, StringUtils.getResString(R.string.mission_selected) + ":" + selectedTexts.get(selectedIds.size()), StringUtils.getResString(R.string.known), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.dismissDialog();
                }
            });
        } else {
            // The wait dialog stays up until one of the two callbacks dismisses it.
            DialogUtil.showWaitDialog(MissionDetailActivity.instance);
            ApiService.getInstance(MyApplication.getAppContext()).submitVote(missionDetail, effectsDetail, selectedIds, new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // 成功处理
                    DialogUtil.dismissDialog();
                    // On success the host activity handles the reward; this fragment changes none
                    // of its own state.
                    MissionDetailActivity.instance.onRewardReturned();
                }

                @Override
                public void onError(final Object result) {
                    // 失败处理
                    DialogUtil.dismissDialog();
                    // The error result is cast to ErrorMessage, so submitVote's error path must
                    // hand over that type.
                    final ErrorMessage error = (ErrorMessage) result;
                    DialogManager.showMessageDialog(MissionDetailActivity.instance, StringUtils.getNoticeField(getActivity(), error.getMessage()), StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.dismissDialog();
                            // After the user confirms, error code 2 finishes both
                            // MissionDetailActivity and MissionActivity. Each is null-checked
                            // because either may already be gone. Other codes only close the
                            // dialog.
                            if (error.getCode() == 2) {
                                if (MissionDetailActivity.instance != null) {
                                    MissionDetailActivity.instance.finish();
                                }
                                if (MissionActivity.instance != null) {
                                    MissionActivity.instance.finish();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
