/*
 * Replacement for BaseRecyclerViewAdapterHelper (not served): BaseQuickAdapter, a RecyclerView adapter
 * over a list whose rows (one layout) are bound by convert(). It shows the empty view while the list
 * is empty, the footer views after the rows, and asks its RequestLoadMoreListener for more when the
 * last row binds, until loadComplete() (setNewData enables it again). Only the members this app calls.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int ROW = 0, EMPTY = 1, FOOTER = 2;

    private final int layoutResId;
    private List<T> data;
    private View emptyView;
    private final List<View> footerViews = new ArrayList<>();
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadMoreEnabled = loadMoreListener != null;
        loading = false;
        notifyDataSetChanged();
    }

    public void addData(List<T> newData) {
        data.addAll(newData);
        // An empty page brings no new last row, so no further page is asked for.
        loading = newData.isEmpty();
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
        loadMoreEnabled = true;
    }

    public void loadComplete() {
        loadMoreEnabled = false;
        loading = false;
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        footerViews.clear();
        notifyDataSetChanged();
    }

    public void setLoadMoreFailedView(View view) {
        // Shown only by showLoadMoreFailedView, which this app never calls.
    }

    private boolean showsEmpty() {
        return data.isEmpty() && emptyView != null;
    }

    @Override
    public int getItemCount() {
        return showsEmpty() ? 1 : data.size() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmpty() ? EMPTY : position < data.size() ? ROW : FOOTER;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ROW) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        }
        // Empty and footer views are the caller's own views, moved into a holder's frame on bind.
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                viewType == EMPTY ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(frame);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == ROW) {
            convert(holder, data.get(position));
            if (position == data.size() - 1 && loadMoreEnabled && !loading) {
                loading = true;
                // Asked after this layout pass, as the answer may change the data.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreListener.onLoadMoreRequested();
                    }
                });
            }
            return;
        }
        View view = viewType == EMPTY ? emptyView : footerViews.get(position - data.size());
        ViewGroup frame = (ViewGroup) holder.itemView;
        frame.removeAllViews();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        frame.addView(view);
    }
}
