package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.InCome;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.DisplayUtil;
import com.fenlemex.funmoney.util.Logger;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for displaying income and expense records with filtering and pagination.
 * This activity allows user to filter records by type and navigate through multiple pages of data.
 */
public class InComeRecordActivity extends Activity {

    private LinearLayout typeFilterContainer; // Container for all filter options
    private RelativeLayout typeFilterLayout;  // Filter entry point
    private ImageView backButton;
    private TextView typeFilterText;
    private ImageView typeFilterArrow;
    private RecyclerView recyclerView;

    // Data container for incomes
    private List<InCome> incomeList = new ArrayList<>();
    /**
     * Holds only the most recent page returned by the server, while incomeList accumulates every
     * page loaded under the current filter.
     */
    private List<InCome> pageData = new ArrayList<>();
    private IncomeRecordAdapter adapter;

    // Current page number
    private int page = 1;
    // Filter type: 0 ALL 1 IN  2OUT
    private int filterType;
    private View emptyView;
    private boolean filterChanged = false;

    private FrameLayout typeFilterPanel; // Background panel for filter options
    /**
     * Inflated once when the activity object is constructed, before onCreate, and reused for every
     * failed load. It may still be attached from an earlier failure, so it is detached before
     * being reused.
     */
    private View noDataView = View.inflate(MyApplication.getAppContext(), R.layout.layout_income_nodatas, null);
    private View errorView = View.inflate(MyApplication.getAppContext(), R.layout.layout_error, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomerecord);
        initViews();
        setupRecyclerView();
        setupListeners();
        LoyaltyReporter.getInstance().postBrowse("InComeRecordActivity", "收支記錄", "");
        AnalyticsTracker.trackScreen("收支記錄");
    }

    // Initialize all views
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_income_record_return);
        typeFilterLayout = (RelativeLayout) findViewById(R.id.rl_income_record_typelist);
        typeFilterText = (TextView) findViewById(R.id.tv_income_record_typelist);
        typeFilterArrow = (ImageView) findViewById(R.id.iv_income_record_typelist);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        typeFilterPanel = (FrameLayout) findViewById(R.id.fl_income_record_bg);
        typeFilterContainer = (LinearLayout) findViewById(R.id.ll_income_record_typelist);
    }

    // Setup RecyclerView with adapter and empty view
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(MainActivity.instance));
        adapter = new IncomeRecordAdapter(R.layout.item_income, incomeList);
        recyclerView.setAdapter(adapter);

        // Inflate the empty view
        emptyView = getLayoutInflater().inflate(R.layout.view_empty_income,
                (ViewGroup) recyclerView.getParent(), false);
        // Inflated with attachToRoot false, so it normally has no parent. The detach only matters
        // if it is already attached, because a view can have just one parent.
        if (emptyView != null && emptyView.getParent() != null) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        adapter.setEmptyView(emptyView); // Hand the empty view to the adapter

        // Load first page of records with no filter
        loadRecords(1, 0);
    }

    // Setup all event listeners
    private void setupListeners() {
        // Back button: close the activity
        backButton.setOnClickListener(v -> InComeRecordActivity.this.finish());

        // Filter dropdown toggle
        typeFilterLayout.setOnClickListener(v -> {
            // Tapping the entry point toggles the panel. Options are rebuilt on every opening, so
            // the container never keeps duplicates from an earlier opening.
            if (typeFilterPanel.isShown()) {
                typeFilterPanel.setVisibility(View.GONE);
            } else {
                typeFilterPanel.setVisibility(View.VISIBLE);
                typeFilterContainer.removeAllViews();  // Clear previous options

                // Add a divider line under the dropdown
                TextView separator = new TextView(MyApplication.getAppContext());
                // One dp high, for example 3 px on a screen with density 3.0.
                separator.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(MyApplication.getAppContext(), 1)));
                separator.setBackgroundColor(Color.rgb(119, 119, 119));
                typeFilterContainer.addView(separator);

                // Add filter options
                typeFilterContainer.addView(createFilterItem(StringUtils.getResString(R.string.all_record)));
                typeFilterContainer.addView(createFilterItem(StringUtils.getResString(R.string.income_in)));
                typeFilterContainer.addView(createFilterItem(StringUtils.getResString(R.string.income_out)));
            }
        });

        // Load the next page when more records are requested
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number is advanced before the request is sent. If the request fails,
                // onError resets it to 1.
                page++;
                loadRecords(page, filterType);
            }
        });
    }

    // Create a filter TextView item for each option
    private TextView createFilterItem(String itemText) {
        TextView item = new TextView(MyApplication.getAppContext());
        item.setText(itemText);
        item.setTextSize(16);
        item.setTextColor(Color.rgb(119, 119, 119));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        params.setMargins(0, 15, 0, 15);
        item.setLayoutParams(params);
        item.setGravity(Gravity.CENTER);

        // When option selected, update filter and reload records
        item.setOnClickListener(v -> {
            typeFilterPanel.setVisibility(View.GONE);
            typeFilterText.setText(itemText);

            // The filter is chosen by comparing the displayed label with the string resources, so
            // the three labels must differ. If none matches, filterType keeps its previous value.
            if (itemText.equals(StringUtils.getResString(R.string.income_in))) {
                filterType = 1;
            } else if (itemText.equals(StringUtils.getResString(R.string.income_out))) {
                filterType = 2;
            } else if (itemText.equals(StringUtils.getResString(R.string.all_record))) {
                filterType = 0;
            }

            filterChanged = true;
            // Paging starts again from the first page of the new filter
            page = 1;
            // The literal 1 routes the response through the first-page branch, which clears
            // records of the old filter before the new ones are added.
            loadRecords(1, filterType);
        });

        return item;
    }

    /**
     * Load income records from server for a given page and filter type.
     * Updates RecyclerView with new data and handles empty or error states.
     *
     * @param pageNum    The page number to load.
     * @param taskStatus The filter type for records (0=all, 1=income, 2=expense).
     */
    private void loadRecords(int pageNum, int taskStatus) {
        // taskStatus is passed to the server unchanged, using the same 0/1/2 codes as filterType.
        Logger.printBanner("task_status:" + taskStatus);

        // Show loading dialog while fetching data
        DialogManager.showAnimationWaitDialog(this);
        // Call API to load income records, pass the callback for success or error handling
        ApiService.getInstance(MyApplication.getAppContext()).loadIncomeRecords(pageNum, taskStatus, new ResultCallback() {

            /**
             * Called when the API returns data successfully.
             */
            @Override
            public void onSuccess(Object obj) {
                // Dismiss loading dialog
                DialogManager.dismissDialog();

                // Cast response object to a list of InCome objects
                pageData = (List<InCome>) obj;

                // If loading the first page, clear existing list and hand it to the adapter
                if (pageNum == 1) {
                    // Clearing before the page is added keeps page 1 from being appended after
                    // records of a previous filter or an earlier load.
                    incomeList.clear();
                    adapter.setNewData(incomeList);
                }

                // Add current page data to the record list
                incomeList.addAll(pageData);

                // Update adapter based on page number
                if (pageNum != 1) {
                    adapter.addData(pageData);
                } else {
                    adapter.setNewData(pageData);
                }

                adapter.removeAllFooterView();

                // Notify RecyclerView that the data has changed
                adapter.notifyDataSetChanged();
            }

            /**
             * Called when the API call returns an error.
             */
            @Override
            public void onError(Object obj) {
                // Dismiss loading dialog
                DialogManager.dismissDialog();

                // If error occurred on the first page, clear data
                if (pageNum == 1) {
                    // A failed first page leaves an empty list, so records from another filter are
                    // not shown next to the no-data view.
                    incomeList.clear();
                    adapter.setNewData(new ArrayList<InCome>());
                }

                // Cast error message
                ErrorMessage dataErrorResponse = (ErrorMessage) obj;

                // Error code 3 is shown to the user in a dialog
                if (dataErrorResponse.getCode() == 3) {
                    // Only code 3 shows the server message. Any other error code falls through to
                    // the no-data view without a dialog.
                    DialogManager.showMessageDialog(InComeRecordActivity.this, dataErrorResponse.getMessage(), StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.dismissDialog();
                        }
                    });
                }

                // Every error, whatever page failed, ends with page reset to 1 below, and
                // loadComplete stops load-more until a first page loads again.
                adapter.removeAllFooterView();

                // If "no data" view is currently attached, detach it from its parent
                if (noDataView.getParent() != null) {
                    ((ViewGroup) noDataView.getParent()).removeView(noDataView);
                }

                // Hand the "no data" view to the adapter
                adapter.addFooterView(noDataView);

                adapter.loadComplete();

                // Reset page counter to 1 for next request
                page = 1;
            }
        });
    }

    /**
     * RecyclerView adapter for displaying IncomeList items
     */
    private class IncomeRecordAdapter extends BaseQuickAdapter<InCome> {


        public IncomeRecordAdapter(int layoutResId, List<InCome> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, InCome item) {
            // Any type_id other than 1 renders as an expense: label, tab text and icon. The date
            // field keeps only the text before its first space, so "yyyy-MM-dd HH:mm:ss" shows as
            // "yyyy-MM-dd".
            String type = item.getType_id() + ""; // 1: income 2: expense

            // Set text fields
            helper.setText(R.id.tv_income_record_item_title, item.getTask_title())
                    .setText(R.id.tv_income_record_item_time, "日期：" + item.getTask_data().split(" ")[0])
                    .setText(R.id.tv_income_record_item_fun, item.getTask_integral() + "")
                    .setText(R.id.tv_income_record_item_type, type.equals("1") ? StringUtils.getResString(R.string.income_in) : StringUtils.getResString(R.string.income_out))
                    .setText(R.id.tv_income_record_item_tab, type.equals("1") ? StringUtils.getResString(R.string.gift_ex_fun) : StringUtils.getResString(R.string.gift_get_fun));

            // Load corresponding icon based on income type
            Glide.with(MyApplication.getAppContext())
                    .load(Integer.valueOf(type.equals("1") ? R.mipmap.income_in : R.mipmap.income_out))
                    .into((ImageView) helper.getView(R.id.iv_income_record_item_type));

            // Status 2 shows tv_status instead of the stauts view
            if (item.getStatus() == 2) {
                // Both views are set in each branch because rows are recycled. Setting only one
                // would leave the other in the state of the previous row.
                helper.getView(R.id.stauts).setVisibility(View.GONE);
                helper.getView(R.id.tv_status).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.stauts).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_status).setVisibility(View.GONE);
            }
        }
    }
}
