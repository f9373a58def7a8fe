/*
 * Home tab listing missions from ApiService in a paged list with pull-down refresh and load-more,
 * plus a slide-in panel of effect-type and sort tags. Tag taps edit selectedEffects and
 * selectedSorts; confirming joins their ids into effectIds and sortIds, which every later refresh
 * and load-more reuses. loadMissions is the single load path: it first obtains effect types, then
 * requests a page, replacing the list on page 1 and appending otherwise. isFilterOk marks loads
 * started by a confirm, whose result either collapses the panel or offers to reset an empty
 * filter. A recommendations dialog is fetched on first setup and from the news button.
 */
package com.fenlemex.funmoney.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.adapter.LeftFilterAdapter;
import com.fenlemex.funmoney.adapter.MissionAdapter;
import com.fenlemex.funmoney.adapter.TopFilterAdapter;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.activity.MissionActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.EffectType;
import com.fenlemex.funmoney.bean.EffectTypesManager;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DisplayUtil;
import com.fenlemex.funmoney.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {

    private View homeView;
    /**
     * Kept in a field so its own button handlers can dismiss it.
     */
    private AlertDialog emptyDialog;
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView missionRecycler;
    private MissionAdapter missionAdapter;
    private ImageView newsButton;
    private ImageView filterButton;
    private FrameLayout filterPanel;
    private View filterContainer;
    private Button filterConfirmButton;
    private RecyclerView typeRecycler;
    private RecyclerView sortRecycler;

    private NewDialogFragment newDialog;

    /**
     * Holds only the most recent page returned by loadMissions; it is reassigned on each success.
     */
    List<Missions> missions = new ArrayList();
    /**
     * Every mission loaded since the last page-1 load, in load order; item clicks index into it by
     * position.
     */
    List<Missions> filteredMissions = new ArrayList();

    /**
     * Parallel to sortValues by index, so "最多獎勵" at index 2 maps to value "2".
     */
    private String sortNames[] = {"系統排序", "最新任務", "最多獎勵"};
    private String sortValues[] = {"0", "1", "2"};

    /**
     * Filled from the fetched effect types and keyed by display name; while it is empty, opening
     * the panel fetches the types again.
     */
    private Map<String, String> effectNameToId = new HashMap<>();
    /**
     * Selected effect names mapped to their ids; applyFilter joins the ids into effectIds.
     */
    private Map<String, String> selectedEffects = new HashMap<>();

    private List<String> effectNames = new ArrayList<>();
    private LeftFilterAdapter effectAdapter = new LeftFilterAdapter();
    private GridLayoutManager typeLayoutManager = new GridLayoutManager(MyApplication.getAppContext(), 4);

    private Map<String, String> sortNameToValue = new HashMap<>();
    /**
     * After any tap that selects a sort it holds exactly one entry, because the sort click handler
     * keeps only the tapped item.
     */
    private Map<String, String> selectedSorts = new HashMap<>();
    private List<String> sortList = new ArrayList<>();
    private TopFilterAdapter sortAdapter = new TopFilterAdapter();
    private GridLayoutManager sortLayoutManager = new GridLayoutManager(MyApplication.getAppContext(), 4);

    /**
     * Comma-joined ids that only applyFilter rebuilds; pull-down, load-more and refresh pass their
     * current text, so a confirmed filter stays in effect until the next confirm.
     */
    private StringBuffer effectIds = new StringBuffer();
    private StringBuffer sortIds = new StringBuffer();

    private boolean isFilterHidden = true;
    /**
     * Set when a filter is confirmed or reapplied from the empty-result dialog;
     * showEmptyFilterDialog does nothing while it is false and clears it on the next load result.
     */
    private boolean isFilterOk = false;
    /**
     * 1-based page number; set back to 1 on pull-down, confirm, refresh and any failed load.
     */
    private int pageIndex = 1;

    /**
     * Inflated once per fragment instance with the application context and then reused; each use
     * first detaches it from any earlier parent, since a view can have only one parent.
     */
    private View noDataView = View.inflate(MyApplication.getAppContext(), R.layout.layout_nodatas, null);
    private View errorView = View.inflate(MyApplication.getAppContext(), R.layout.layout_error, null);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is built once and kept in homeView, so the list, filters and page state
        // survive when the fragment's view is destroyed and recreated.
        if (homeView == null) {
            homeView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_home, null);
            bindViews();
            setupRecyclers();
            setListeners();
        }

        AnalyticsTracker.trackScreen("首页");

        return homeView;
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
        super.onDestroyView();
        // Detaches the cached homeView from its container so onCreateView can return it again;
        // adding a view that still has a parent would throw.
        ViewGroup parent = (ViewGroup) homeView.getParent();
        parent.removeView(homeView);
    }

    private void bindViews() {
        refreshLayout = (SwipeRefreshLayout) homeView.findViewById(R.id.swiperefreshlayout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#3FD9E5"));
        missionRecycler = (RecyclerView) homeView.findViewById(R.id.home_recycleview);
        newsButton = (ImageView) homeView.findViewById(R.id.iv_home_news);
        filterButton = (ImageView) homeView.findViewById(R.id.iv_home_filter);
        filterPanel = (FrameLayout) homeView.findViewById(R.id.fl_home_fliter);
        filterContainer = homeView.findViewById(R.id.home_include_filter);
        typeRecycler = (RecyclerView) homeView.findViewById(R.id.recyclerview1);
        sortRecycler = (RecyclerView) homeView.findViewById(R.id.recyclerview2);
        filterConfirmButton = (Button) homeView.findViewById(R.id.btn_home_filter);
    }

    private void setupRecyclers() {
        // 任务
        missionRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.instance));
        missionAdapter = new MissionAdapter(R.layout.home_recycleview_item, missions);
        // 网络异常view
        if (errorView.getParent() != null) {
            ((ViewGroup) errorView.getParent()).removeView(errorView);
        }
        missionAdapter.setLoadMoreFailedView(errorView);



        // Inflated with the list's parent for layout params but not attached, so it can be handed
        // to the adapter as the empty view.
        emptyView = getActivity().getLayoutInflater().inflate(R.layout.layout_empty, (ViewGroup) missionRecycler.getParent(), false);

        // 数据为空view
        if(emptyView != null && emptyView.getParent() != null){
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        missionAdapter.setEmptyView(emptyView);

        missionRecycler.setAdapter(missionAdapter);
        // Moves the refresh spinner 24 dp down from the top.
        refreshLayout.setProgressViewOffset(false, 0, DisplayUtil.dpToPx(MyApplication.getAppContext(), 24));
        // The first load asks for page 1 with sort value "1" and no effect ids while sortIds is
        // still empty, so a later pull-down sends an empty sort string instead.
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        loadMissions(pageIndex, "1", null);
        // 类型筛选
        typeLayoutManager.setAutoMeasureEnabled(true);
        typeRecycler.setLayoutManager(typeLayoutManager);
        typeRecycler.setAdapter(effectAdapter);

        // 排序筛选
        sortLayoutManager.setAutoMeasureEnabled(true);
        sortRecycler.setLayoutManager(sortLayoutManager);
        sortRecycler.setAdapter(sortAdapter);

        // 进入页面的时候显示dialog
        showNewDialog();
    }

    private void setListeners() {
        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewDialog();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the panel is hidden, this tap opens it and loads the
                // filter options.
                if (isFilterHidden) {
                    expandFilter();
                    loadEffectTypes();
                } else {
                    collapseFilter();
                }
            }
        });
        // 外部点击隐藏筛选栏
        filterPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseFilter();
            }
        });
        // 筛选 确认按钮点击
        filterConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFilterOk = true;
                applyFilter();
            }
        });
        // 任务条目点击
        missionRecycler.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position) {
                // 点击获取 mission 任务model
                Missions mission = filteredMissions.get(position);

                // 跳转任务详情界面
                Intent intent = new Intent(MainActivity.instance, MissionActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("HOME_MISSION_KEY", mission);
                intent.putExtras(b);
                MainActivity.instance.startActivity(intent);

                //埋点,任务列表
                AnalyticsTracker.trackTaskList(mission.getTask_title());

            }
        });

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down reloads page 1 with the last confirmed filter strings.
                refreshLayout.setRefreshing(true);
                pageIndex = 1;
                loadMissions(pageIndex, sortIds.toString(), effectIds.toString());
            }
        });

        // 上拉加载更多
        missionAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; a failed load resets it to 1.
                pageIndex++;
                loadMissions(pageIndex, sortIds.toString(), effectIds.toString());

            }
        });
    }

    /**
     * Requests the mission page only after EffectTypesManager returns effect types; if that step
     * fails, no mission request is sent and the spinner and load-more state are ended in its error
     * callback.
     */
    private void loadMissions(final int page, final String sortIds, final String effectIds) {

        //获取任务效果类型列表
        EffectTypesManager.getInstance(MainActivity.instance).getEffectType(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<EffectType> effectTypes = (List<EffectType>) result;

                //请求对应数据列表
                ApiService.getInstance(MainActivity.instance).loadMissions(sortIds, effectIds, page, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        //加载成功回调
                        DialogManager.dismissDialog();
                        missions = (List<Missions>) result;
                        // Page 1 replaces the adapter data and restarts filteredMissions; later
                        // pages append, so page 3 adds its items after those of pages 1 and 2.
                        if (page == 1) {
                            filteredMissions.clear();
                            missionAdapter.setNewData(missions);
                        }else{
                            missionAdapter.addData(missions);
                        }

                        filteredMissions.addAll(missions);
                        refreshLayout.setRefreshing(false);

                        //加载完成
                        missionAdapter.removeAllFooterView();

                        //筛选结果处理
                        showEmptyFilterDialog();
                    }

                    @Override
                    public void onError(Object result) {
                        refreshLayout.setRefreshing(false);
                        DialogManager.dismissDialog();
                        // A failed first page shows an empty list; a failed later page keeps what
                        // is already shown.
                        if (page == 1) {
                            filteredMissions.clear();
                            missionAdapter.setNewData(new ArrayList<Missions>());
                        }

                        ErrorMessage errorMessage = (ErrorMessage) result;
                        // Error code 3 shows the server message in a dialog; other errors go to
                        // the empty-filter check, which shows its own dialog only when a confirmed
                        // filter is pending.
                        if (errorMessage.getCode() == 3) {
                            DialogManager.showMessageDialog(MainActivity.instance, errorMessage.getMessage(), StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogManager.dismissDialog();

                                }
                            });
                        } else {
                            showEmptyFilterDialog();
                        }

                        //加载失败
                        missionAdapter.removeAllFooterView();

                        if (noDataView.getParent() != null) {
                            ((ViewGroup) noDataView.getParent()).removeView(noDataView);
                        }
                        // All footers were removed just above, so only this no-data footer is
                        // present.
                        missionAdapter.addFooterView(noDataView);

                        missionAdapter.loadComplete();

                        // Paging restarts after a failure, so if page 3 fails, the next load-more
                        // requests page 2.
                        pageIndex = 1;
                    }
                });
            }

            @Override
            public void onError(Object result) {
                refreshLayout.setRefreshing(false);
                DialogManager.dismissDialog();
                // Ends a load-more as a failed mission load does.
                missionAdapter.loadComplete();
                pageIndex = 1;
                ErrorMessage errorMessage = (ErrorMessage) result;
                DialogManager.showMessageDialog(MainActivity.instance, errorMessage.getMessage() + "", StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogManager.dismissDialog();

                    }
                });
            }
        });
    }


    /**
     * Marks the panel hidden at once, but sets the views GONE only when the container's slide-out
     * animation ends, so the animation stays visible.
     */
    private void collapseFilter() {
        isFilterHidden = true;

        // 隐藏筛选栏
        Animation animInclude = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.home_include_filter_gone);
        filterContainer.startAnimation(animInclude);
        Animation animFl = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.fl_home_fliter_gone);
        filterPanel.startAnimation(animFl);

        //动画结束监听
        animInclude.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                //动画结束后隐藏
                filterPanel.setVisibility(View.GONE);
                filterContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    private void expandFilter() {
        isFilterHidden = false;
        // 显示筛选栏

        filterPanel.setVisibility(View.VISIBLE);
        filterContainer.setVisibility(View.VISIBLE);

        Animation animInclude = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.home_include_filter_visible);
        filterContainer.startAnimation(animInclude);
        Animation animFl = AnimationUtils.loadAnimation(MyApplication.getAppContext(), R.anim.fl_home_fliter_visible);
        filterPanel.startAnimation(animFl);
    }


    private void loadEffectTypes() {
        // Effect types and sort options are built only while effectNameToId is empty, so after one
        // successful fetch, reopening the panel reuses them and keeps the current selections;
        // after a failed fetch the next open tries again.
        if (effectNameToId.size() <= 0) {
            DialogManager.showAnimationWaitDialog(MainActivity.instance);
            ApiService.getInstance(MyApplication.getAppContext()).fetchEffectTypes(new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    DialogManager.dismissDialog();
                    List<EffectType> types = (List<EffectType>) result;
                    // Names serve both as tag labels and as map keys; if two types share a name,
                    // the later id wins in effectNameToId.
                    effectNameToId.clear();
                    effectNames.clear();
                    for (int i = 0; i < types.size(); i++) {
                        String name = types.get(i).getTask_effect_name_hk();
                        String id = types.get(i).getTask_effect_id();
                        effectNames.add(name);
                        effectNameToId.put(name, id);
                    }

                    refreshEffectTags();
                }

                @Override
                public void onError(Object result) {
                    DialogManager.dismissDialog();
                    ErrorMessage errorMessage = (ErrorMessage) result;
                    DialogManager.showMessageDialog(MainActivity.instance, errorMessage.getMessage() + "", StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.dismissDialog();
                        }
                    });
                }
            });

            // 初始化排序筛选
            initSortFilter();

        }
    }

    private void refreshEffectTags() {
        effectAdapter.setItems(effectNames, new LeftFilterAdapter.OnLeftFilterClickListener() {
            @Override
            public void onItemClick(View rootView, RelativeLayout layout, ImageView selIcon, TextView name, String txt, Boolean isSelected) {
                // 类别筛选项点击，更新已选类别
                if (isSelected) {
                    layout.setSelected(false);
                    name.setTextColor(Color.parseColor("#949597"));
                    selIcon.setVisibility(View.GONE);
                    if (selectedEffects.containsKey(txt)) {
                        selectedEffects.remove(txt);
                    }
                } else {
                    layout.setSelected(true);
                    name.setTextColor(Color.WHITE);
                    selIcon.setVisibility(View.VISIBLE);
                    String id = effectNameToId.get(txt);
                    selectedEffects.put(txt, id);
                }

                //选中了 "全部"
                if (name.getText().equals("全部") && !isSelected) {
                    effectAdapter.deselectAll();
                    selectedEffects.clear();
                    selectedEffects.put(txt, effectNameToId.get(txt));
                    effectAdapter.notifyDataSetChanged();

                    //选中了其他类别
                } else if (!isSelected) {
                    effectAdapter.unselectAllOption();
                    effectAdapter.notifyDataSetChanged();
                    //从已选类别中移除 "全部"
                    if (selectedEffects.containsKey("全部")) {
                        selectedEffects.remove("全部");
                    }
                }

                //埋点，任务分类
                AnalyticsTracker.trackTaskCategory();
            }
        });

        effectAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the sort name map and list from the parallel arrays and installs a single-choice
     * click handler; entries already in selectedSorts are not touched here.
     */
    private void initSortFilter() {
        sortNameToValue.clear();
        sortList.clear();
        for (int i = 0; i < sortNames.length; i++) {
            sortNameToValue.put(sortNames[i], sortValues[i]);
            sortList.add(sortNames[i]);
        }

        sortAdapter.setItems(sortList, new TopFilterAdapter.OnFilterClickListener() {
            @Override
            public void onItemClick(View main, TextView name, String txt, Boolean selected) {
                // 排序筛选项点击
                if (selected) {
                    name.setSelected(false);
                    name.setTextColor(Color.parseColor("#949597"));
                    if (selectedSorts.containsKey(txt)) {
                        selectedSorts.remove(txt);
                    }
                } else {
                    name.setSelected(true);
                    name.setTextColor(Color.WHITE);
                    String value = sortNameToValue.get(txt);
                    selectedSorts.put(txt, value);


                }

                // 排序只保留当前选中项
                if (!selected) {
                    sortAdapter.deselectOthers(name.getText().toString());
                    sortAdapter.notifyDataSetChanged();
                    selectedSorts.clear();

                    String value = sortNameToValue.get(txt);
                    selectedSorts.put(txt, value);

                }

                //埋点，任务排序
                AnalyticsTracker.trackTaskSort();
            }

        });
        sortAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only after a confirmed filter and clears the flag first, so the next ordinary load is
     * ignored here; a non-empty result closes the panel, and an empty one offers to reset to all
     * missions.
     */
    private void showEmptyFilterDialog() {
        if (isFilterOk) {
            isFilterOk = false;
            if (filteredMissions.size() != 0) {
                collapseFilter();
            } else {
                emptyDialog = new AlertDialog.Builder(MainActivity.instance)
                        .setTitle("篩選結果沒有任務")
                        .setMessage("你的篩選結果沒有任務,重新篩選條件為所有任務")
                        .setNegativeButton("確定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears both selections and their ticks and reapplies, so empty
                                // id strings request all missions. If that is still empty, this
                                // dialog shows again.
                                emptyDialog.dismiss();
                                selectedEffects.clear();
                                selectedSorts.clear();
                                refreshEffectTags();
                                initSortFilter();
                                isFilterOk = true;
                                applyFilter();
                            }
                        })
                        .setPositiveButton("現在不要", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                emptyDialog.dismiss();
                                // Declining keeps the empty list on screen and only closes the
                                // panel.
                                collapseFilter();
                            }
                        }).show();

            }
        }
    }

    private void applyFilter() {

        //清空任务类别的id集合，防止切换任务筛选项再次叠加
        if (effectIds.length() != 0) {
            effectIds.delete(0, effectIds.length());

        }
        //清空排序id集合
        if (sortIds.length() != 0) {
            sortIds.delete(0, sortIds.length());

        }

        //任务效果id
        for (Iterator<String> it = selectedEffects.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            String value = selectedEffects.get(key);
            if (effectIds.length() != 0) {
                effectIds.append("," + value);
            } else {
                effectIds.append(value);
            }
        }

        //排序id
        for (Iterator<String> it = selectedSorts.keySet().iterator(); it.hasNext(); ) {
            String key = it.next();
            String value = selectedSorts.get(key);
            if (sortIds.length() != 0) {
                sortIds.append("," + value);
            } else {
                sortIds.append(value);
            }
        }

        pageIndex = 1;

        // loadMissions dismisses this wait dialog in its success and error paths alike.
        DialogManager.showAnimationWaitDialog(MainActivity.instance);
        loadMissions(1, sortIds.toString(), effectIds.toString());

    }

    /**
     * 显示推荐弹框
     */
    private void showNewDialog(){

        // One dialog fragment is created and reused for every show.
        if (newDialog == null) {
            newDialog = new NewDialogFragment();
        }

        //弹框推荐网络请求
        DialogManager.showAnimationWaitDialog(MainActivity.instance);

        ApiService.getInstance(MyApplication.getAppContext()).fetchRecommended(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                //请求成功
                DialogManager.dismissDialog();
                List recommends = (List) result;
                // Data is set before show, so the dialog has its content when it is attached.
                newDialog.setData(true, recommends);
                newDialog.show(getChildFragmentManager(), "NewDialogFragment");

            }

            @Override
            public void onError(Object result) {
                DialogManager.dismissDialog();
                ErrorMessage errorMessage = (ErrorMessage) result;
                // On code 3 only the server message is shown and the recommendation dialog stays
                // closed; other errors still open it with no data.
                if (errorMessage.getCode() == 3) {
                    DialogManager.showMessageDialog(MainActivity.instance, errorMessage.getMessage() + "", StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.dismissDialog();
                        }
                    });

                } else {
                    //请求失败
                    newDialog.setData(false, null);
                    newDialog.show(getChildFragmentManager(), "NewDialogFragment");
                }

            }
        });
    }


    /**
     * 刷新页面
     */

    public void refresh() {
        // Public entry point; it does nothing until setupRecyclers has run, and after that it
        // reloads page 1 with the current filter strings.
        if (refreshLayout == null || missionAdapter == null) {
            return;
        }
        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        loadMissions(pageIndex, sortIds.toString(), effectIds.toString());
        missionAdapter.notifyDataSetChanged();
    }
}
