/*
 * Shows the signed-in user's mission history as a paged list that can be filtered by mission state
 * through a drop-down of state names. onCreateView builds the view once and runs initViews,
 * initData and initListeners in that order, and the order matters: initData creates the adapter
 * that initListeners then wires. Every reload goes through loadRecords, which takes a state index
 * and a page number and either replaces the list (page 1) or appends to it. The page and typeIndex
 * fields carry the paging position and the filter between pull-to-refresh, load-more and filter
 * changes. When no user is logged in, the list area is hidden and a login prompt is shown instead.
 */
package com.fenlemex.funmoney.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.adapter.MissionRecordAdapter;
import com.fenlemex.funmoney.activity.MainActivity;
import com.fenlemex.funmoney.activity.TaskHistoryItemActivity;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DisplayUtil;
import com.fenlemex.funmoney.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecordFragment extends Fragment
{
    /**
     * Built once and kept while the fragment lives; onCreateView returns this same instance
     * whenever it is non-null.
     */
    private View rootView;
    private RelativeLayout typeLayout;//任务类型 select
    private TextView typeText;//选择的领取任务类型 select
    private ImageView typeArrow;//箭头 select
    private FrameLayout typeBgLayout;//下拉列表背景
    private LinearLayout typeList;//下拉列表
    /**
     * Display names for the state drop-down, filled once in initData; their order is the order the
     * items appear in.
     */
    private List<String> typeNames = new LinkedList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private FrameLayout dataLayout;
    private LinearLayout emptyLayout;
    private TextView loginTipText;
    private MissionRecordAdapter recordAdapter;
    /**
     * The slice returned by the latest successful request. By contrast, missions accumulates every
     * page loaded for the current filter, and item clicks index into missions.
     */
    private List<Missions> latestMissions = new ArrayList<>();
    private List<Missions> missions = new ArrayList<>();    // 已加载
    private View emptyView;

    /**
     * Tracks whether the drop-down is open, so a tap on the type header toggles it.
     */
    private boolean typeListShown = false;
    /**
     * State index sent to the server; 0 is the "all" filter, and it is kept across refresh and
     * load-more until a different type is picked.
     */
    private int typeIndex = 0;
    /**
     * Last page requested; starts at 1, is reset to 1 on refresh, on a filter change and on any
     * load error, and is incremented before each load-more.
     */
    private int page = 1;

    /**
     * Footer shown after a failed load; it is inflated once with the application context, so it is
     * detached from any earlier parent before being added again.
     */
    private View noDataView = View.inflate(MyApplication.getAppContext(), R.layout.view_nodatas_record, null);
    private View errorView = View.inflate(MyApplication.getAppContext(), R.layout.layout_error, null);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Only the first call inflates and initialises; later calls return the cached view with
        // its list and filter intact.
        if (null == rootView) {
            rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_record, null);
            initViews();
            initData();
            initListeners();
        }
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The cached root is still attached to the old container, and a view can have only one
        // parent, so it is removed here so that the next onCreateView can return it to a new
        // container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        parent.removeView(rootView);
    }

    private void initViews()
    {
        typeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_record_type);
        typeText = (TextView) rootView.findViewById(R.id.tv_record_type);
        typeArrow = (ImageView) rootView.findViewById(R.id.iv_record_type);
        typeBgLayout = (FrameLayout) rootView.findViewById(R.id.fl_record_bg);
        typeList = (LinearLayout) rootView.findViewById(R.id.ll_record_typelist);

        dataLayout = (FrameLayout) rootView.findViewById(R.id.fl_record_data);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_record_data);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#3FD9E5"));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        loginTipText = (TextView) rootView.findViewById(R.id.tv_nodata_tologin);
    }

    private void initData()
    {
        // Guarded so that repeated runs, for example through refresh, do not add the seven names
        // again.
        if (typeNames.isEmpty()) {
            typeNames.add(StringUtils.getResString(R.string.all));
            typeNames.add(StringUtils.getResString(R.string.not_finish));
            typeNames.add(StringUtils.getResString(R.string.through));
            typeNames.add(StringUtils.getResString(R.string.auditing));
            typeNames.add(StringUtils.getResString(R.string.not_through));
            typeNames.add(StringUtils.getResString(R.string.not_appropriate));
            typeNames.add(StringUtils.getResString(R.string.lose_efficacy));
        }

        // The adapter is created only on this branch, so while logged out recordAdapter stays
        // null.
        if (ApiService.getInstance(MainActivity.instance).isLoggedIn()) {
            dataLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getAppContext()));
            // The adapter starts out backed by the missions list; loadRecords later swaps its data
            // with setNewData.
            recordAdapter = new MissionRecordAdapter(R.layout.record_recycleview_item, missions);
            recordAdapter.removeAllFooterView();
            recyclerView.setAdapter(recordAdapter);
            // The first load is state 0, page 1, matching the typeIndex and page defaults.
            loadRecords(0, 1);  // 默认加载全部

            if (errorView.getParent() != null)
                ((ViewGroup) errorView.getParent()).removeView(errorView);
            recordAdapter.setLoadMoreFailedView(errorView);   // 设置错误view

            // Inflated against the RecyclerView's parent only for its layout parameters, with
            // attach set to false; the adapter shows it when its data is empty.
            emptyView = getActivity().getLayoutInflater().inflate(R.layout.view_empty_record, (ViewGroup) recyclerView.getParent(), false);
            if (emptyView != null) {
                if ( emptyView.getParent() != null)
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
            }
            recordAdapter.setEmptyView(emptyView);
        }
        else {
            dataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners()
    {
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if (typeListShown) {
                    typeListShown = false;
                    hideTypeList();
                } else {
                    typeListShown = true;
                    showTypeList();
                }
            }
        });

        loginTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Switches the main pager to its tab at index 3.
                MainActivity.instance.viewPager.setCurrentItem(3);
            }
        });

        // Uses the same login check as initData, so the refresh, load-more and item-click wiring
        // happens only when recordAdapter exists.
        if (!ApiService.getInstance(MainActivity.instance).isLoggedIn()) {
            dataLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pull-to-refresh restarts paging at page 1 under the current filter.
                    page = 1;
                    swipeRefreshLayout.setRefreshing(true);
                    loadRecords(typeIndex, 1);
                }
            });

            recordAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested()
                {
                    // Incremented before the request, so with pages 1 and 2 already shown the next
                    // request asks for page 3.
                    page += 1;
                    loadRecords(typeIndex, page);
                }
            });

            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void SimpleOnItemClick(BaseQuickAdapter adapter, View view, int position)
                {
                    // The position indexes missions, which holds every page loaded so far for the
                    // current filter.
                    Missions mission = missions.get(position);
                    Intent intent = new Intent(MyApplication.getAppContext(), TaskHistoryItemActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("RECORD_MISSION_KEY", mission);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * state is the filter index and pageNo the 1-based page. The result arrives asynchronously in
     * the callback below, which reads pageNo to choose between replacing and appending.
     */
    private void loadRecords(final int state, final int pageNo)
    {
        ApiService.getInstance(MyApplication.getAppContext()).loadMissionHistory(state, pageNo, new ResultCallback()
        {
            @Override
            public void onSuccess(Object o)
            {
                // 第一页clear数据
                latestMissions = (List<Missions>) o;
                DialogManager.dismissDialog();
                // A first page clears the accumulated list, so results from a previous filter are
                // dropped before the new page is added.
                if (pageNo == 1) {
                    missions.clear();
                    recordAdapter.setNewData(missions);
                }
                missions.addAll(latestMissions);
                // Later pages are appended to what the adapter already shows; a first page
                // replaces the adapter's data outright.
                if (pageNo != 1)
                    recordAdapter.addData(latestMissions);
                else
                    recordAdapter.setNewData(latestMissions);
                swipeRefreshLayout.setRefreshing(false);
                // Drops any failure footer left by an earlier error.
                recordAdapter.removeAllFooterView();
            }

            @Override
            public void onError(Object o)
            {
                swipeRefreshLayout.setRefreshing(false);
                DialogManager.dismissDialog();
                // On a failed first page the list is emptied, so the adapter shows its empty view
                // instead of stale rows.
                if (pageNo == 1) {
                    // 空界面
                    missions.clear();
                    recordAdapter.setNewData(new ArrayList<Missions>());
                }
                ErrorMessage errorMessage = (ErrorMessage) o;
                // Only error code 3 gets a dialog with the server's message; other codes get just
                // the footer.
                if (errorMessage.getCode() == 3) {
                    DialogManager.showMessageDialog(MainActivity.instance, errorMessage.getMessage(), StringUtils.getResString(R.string.confirm), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view) {
                            DialogManager.dismissDialog();
                        }
                    });
                }
                recordAdapter.removeAllFooterView();
                // The shared footer view is detached first, since it may still be attached from an
                // earlier failure.
                if (noDataView.getParent() != null)
                    ((ViewGroup) noDataView.getParent()).removeView(noDataView);
                recordAdapter.addFooterView(noDataView);    // 加载失败
                // Ends the adapter's load-more state so that a further load-more can be triggered
                // later.
                recordAdapter.loadComplete();
                // Paging restarts here. With pages 1 and 2 shown and page 3 failing, page becomes
                // 1, so the next load-more requests page 2 again.
                page = 1;
            }
        });
    }

    private void hideTypeList()
    {
        // Only changes visibility and the arrow icon; the built items stay in typeList until the
        // next showTypeList clears them.
        if (typeBgLayout != null) {
            typeBgLayout.setVisibility(View.GONE);
            typeArrow.setImageResource(R.mipmap.main_list1);
        }
    }

    private void showTypeList()
    {
        typeBgLayout.setVisibility(View.VISIBLE);
        typeArrow.setImageResource(R.mipmap.main_list2);
        // The list is rebuilt on each opening, so the old items are cleared first to avoid
        // duplicates.
        typeList.removeAllViews();

        // A 1dp grey TextView that serves as a divider above the items.
        TextView textView = new TextView(MyApplication.getAppContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(MyApplication.getAppContext(), 1));
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundColor(Color.rgb(119, 119, 119));
        typeList.addView(textView);

        for (String name : typeNames) {
            final TextView item = new TextView(MyApplication.getAppContext());
            item.setText(name);
            item.setTextSize(16);
            item.setTextColor(Color.rgb(119, 119, 119));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // These margins are in pixels, not dp.
            params.setMargins(0, 15, 0, 15);
            item.setLayoutParams(params);
            item.setGravity(Gravity.CENTER);
            // Choosing an item updates the header text, closes the list, reloads under the
            // matching state and records the choice for analytics.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    typeText.setText(item.getText().toString());
                    typeListShown = false;
                    hideTypeList();
                    filterByType(item.getText().toString());
                    AnalyticsTracker.trackSelectedCategory(item.getText().toString());
                }
            });
            typeList.addView(item);
        }
    }

    /**
     * 按任务的不同的状态加载(默认加载全部任务)
     */
    private void filterByType(String typeName)
    {
        // The state index comes from matching the visible text against the string resources, not
        // from the item's position in typeNames; text that matches none leaves typeIndex
        // unchanged.
        if (typeName.equals(StringUtils.getResString(R.string.all)))
            typeIndex = 0;
        else if (typeName.equals(StringUtils.getResString(R.string.not_finish)))
            typeIndex = 1;
        else if (typeName.equals(StringUtils.getResString(R.string.through)))
            typeIndex = 2;
        else if (typeName.equals(StringUtils.getResString(R.string.auditing)))
            typeIndex = 3;
        else if (typeName.equals(StringUtils.getResString(R.string.not_through)))
            typeIndex = 4;
        else if (typeName.equals(StringUtils.getResString(R.string.lose_efficacy)))
            typeIndex = 5;
        else if (typeName.equals(StringUtils.getResString(R.string.not_appropriate)))
            typeIndex = 6;

        // While logged out the chosen filter is only remembered, and no request is made.
        if (ApiService.getInstance(MainActivity.instance).isLoggedIn()) {
            page = 1;
            swipeRefreshLayout.setRefreshing(true);
            loadRecords(typeIndex, 1);
        }
    }

    /**
     * 刷新 - task history
     */
    public void refresh()
    {
        // Both fields are set only after initData has run while logged in. Otherwise the whole
        // init sequence runs again, which builds the adapter if a user has logged in since.
        if (swipeRefreshLayout != null && recordAdapter != null) {
            if (!ApiService.getInstance(MainActivity.instance).isLoggedIn()) {
                dataLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                dataLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                page = 1;
                swipeRefreshLayout.setRefreshing(true);
                loadRecords(typeIndex, 1);
            }
        } else {
            initViews();
            initData();
            initListeners();
        }
    }
}
