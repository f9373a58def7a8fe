/*
 * Drives a RecyclerView of left-side home filter rows, each with a label and a selection icon, and
 * keeps each row's selection keyed by its filter text. Call setItems before the first bind: it
 * stores the list and the listener and seeds selectedStates with only "全部" set to true. bindItem
 * styles each row from that map. It also wires a click that reports the state from before the
 * click to the listener and then flips the stored flag. deselectAll and unselectAllOption change
 * only the map.
 */
package com.fenlemex.funmoney.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.application.MyApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 首页左侧筛选条件
 */

public class LeftFilterAdapter extends RecyclerView.Adapter {
    /**
     * Filter texts in display order. The field is null until setItems runs, and getItemCount
     * treats null as zero rows.
     */
    private List<String> items;
    /**
     * This is the listener the click handlers call. bindItem overwrites it with initialListener on
     * every bind, so a value passed to setListener lasts only until the next row binds.
     */
    private OnLeftFilterClickListener listener;
    private OnLeftFilterClickListener initialListener;
    /**
     * Holds one flag per filter text, so rows with equal text share a single flag. bindItem
     * unboxes the flag, so every listed text needs an entry, which setItems provides.
     */
    private Map<String, Boolean> selectedStates = new HashMap<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LeftFilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Entries left in the map from an earlier list are not removed here. They are only overwritten
     * where the new list repeats a text.
     */
    public void setItems(List<String> items, OnLeftFilterClickListener listener) {
        this.items = items;
        this.initialListener = listener;
        for (int i = 0; i < items.size(); i++) {
            //初始情况下选中"全部"
            if (items.get(i).equals("全部"))
                selectedStates.put(items.get(i), true);
            else
                selectedStates.put(items.get(i), false);
        }
    }

    public void deselectAll() {
        // Putting to keys that already exist is not a structural change, so iterating the key set
        // while writing causes no ConcurrentModificationException. The rows show the cleared state
        // only after they are rebound.
        Iterator<String> iterator = selectedStates.keySet().iterator();
        while (iterator.hasNext()) {
            selectedStates.put(iterator.next(), false);
        }
    }

    /**
     * 未选中全部选项
     */
    public void unselectAllOption() {
        //未选中-false
        selectedStates.put("全部", false);
    }

    public LeftFilterViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_ attributes in the XML are not applied to the row.
        View convertView = View.inflate(MyApplication.getAppContext(), R.layout.view_homefilter_left, null);
        return new LeftFilterViewHolder(convertView);
    }

    public void bindItem(final LeftFilterViewHolder holder, int position) {
        final String item = items.get(position);
        holder.label.setText(item);
        // Both branches set the container, the label colour and the icon, because a recycled
        // holder may still carry another filter's styling.
        if (!selectedStates.get(item)) {
            holder.container.setSelected(false);
            holder.label.setTextColor(Color.parseColor("#949597"));
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.container.setSelected(true);
            holder.label.setTextColor(Color.WHITE);
            holder.icon.setVisibility(View.VISIBLE);
        }
        //绑定初始化listener
        listener = initialListener;
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time, so a deselectAll run after binding is seen here.
                // For example, "全部" starts true: the first tap passes true and stores false, and
                // the second tap passes false and stores true.
                Boolean isSelected = selectedStates.get(item);
                // The adapter does not restyle the row on a click. The listener receives the
                // container, icon and label so that it can restyle them itself.
                listener.onItemClick(v, holder.container, holder.icon, holder.label, item, isSelected);
                selectedStates.put(item, !isSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the three child views once per inflated row so that bindItem can reuse them.
     */
    public class LeftFilterViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView label;
        private ImageView icon;

        public LeftFilterViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl);
            label = (TextView) itemView.findViewById(R.id.tv);
            icon = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    public void setListener(OnLeftFilterClickListener listener) {
        this.listener = listener;
    }

    /**
     * isSelected is the row's state before the click that triggers the call.
     */
    public interface OnLeftFilterClickListener {
        void onItemClick(View view, RelativeLayout container, ImageView icon, TextView label, String item, Boolean isSelected);
    }
}
