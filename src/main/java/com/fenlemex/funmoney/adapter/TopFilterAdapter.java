/*
 * Drives a RecyclerView of top filter labels and keeps each label's selection keyed by its text.
 * setItems resets the map and marks only "系統排序" as selected. bindItem colours each label from the
 * map, tags it with its text and wires a click that reports the state from before the click and
 * then flips it. deselectOthers lets the caller clear every other filter, and the rows show the
 * change once they are rebound.
 */
package com.fenlemex.funmoney.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.application.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 顶部筛选条件Adapter
 */
public class TopFilterAdapter extends RecyclerView.Adapter {
    /**
     * Null until setItems runs, and getItemCount reports zero rows until then.
     */
    private List<String> items;
    //筛选选中事件监听
    private OnFilterClickListener listener;
    //初始化选中事件监听
    private OnFilterClickListener initialListener;
    //记录选中状态
    private Map<String, Boolean> selectedStates = new HashMap<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TopFilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * 填充列表数据
     *
     * @param items    数据
     * @param listener listener
     */
    public void setItems(List<String> items, OnFilterClickListener listener) {
        //首先清除就的数据
        selectedStates.clear();
        // The map was cleared just above, so only this list's texts have flags. Texts that appear
        // twice share one flag.
        this.items = items;
        this.initialListener = listener;
        for (int i = 0; i < items.size(); i++) {
            //初始情况下选中"系統排序"
            if (items.get(i).equals("系統排序"))
                selectedStates.put(items.get(i), true);
            else
                selectedStates.put(items.get(i), false);
        }
    }

    /**
     * 外界反选其他条件
     */
    public void deselectOthers(String currentTitle) {
        // The current title's flag is left as it was and is not forced to true. For example, from
        // {系統排序: true, A: false}, calling deselectOthers("A") gives {系統排序: false, A: false}.
        Iterator<String> iterator = selectedStates.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!key.equals(currentTitle)) {
                selectedStates.put(key, false);
            }
        }
    }

    public TopFilterViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View convertView = View.inflate(MyApplication.getAppContext(), R.layout.view_homefilter, null);
        return new TopFilterViewHolder(convertView);
    }

    public void bindItem(final TopFilterViewHolder holder, int position) {
        final String item = items.get(position);
        holder.label.setText(item);
        //设置text用于记录条件
        holder.label.setTag(item);
        // A text with no flag unboxes null here, so items must come through setItems. Both
        // branches set the selection and the colour, because holders are recycled.
        if (!selectedStates.get(item)) {
            holder.label.setSelected(false);
            holder.label.setTextColor(Color.parseColor("#949597"));
        } else {
            holder.label.setSelected(true);
            holder.label.setTextColor(Color.WHITE);
        }
        //绑定初始化listener
        listener = initialListener;
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read when the label is tapped, so a deselectOthers that ran after
                // binding is reflected. The listener receives the old value, and the opposite
                // value is stored afterwards.
                Boolean isSelected = selectedStates.get(item);
                listener.onItemClick(v, holder.label, item, isSelected);
                selectedStates.put(item, !isSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Caches the label view looked up from the inflated row.
     */
    public class TopFilterViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public TopFilterViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.tv);
        }
    }

    /**
     * This value holds only until the next bind, which copies initialListener back into the field.
     */
    public void setListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    public interface OnFilterClickListener {
        /**
         * item点击事件
         *
         * @param v        当前view
         * @param tv       view_homefilter的标签tv
         * @param itemName filter的名称
         * @param isSelected filter的状态
         */
        void onItemClick(View v, TextView tv, String itemName, Boolean isSelected);
    }
}
