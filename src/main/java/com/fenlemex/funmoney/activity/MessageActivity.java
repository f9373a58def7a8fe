/*
 * Shows the signed-in user's push messages from the local PushBean table, fetches newer ones from
 * the server, and opens a detail screen for a tapped row. onCreate binds the views and then loads
 * messages. Loading reads the user's rows (highest id first) and asks the server for messages
 * after a start time. It saves each returned item as a local row, re-queries the table and
 * attaches the adapter. The adapter reads the shared messages field by position, so every re-query
 * reassigns that field before the adapter is notified. Tapping a row starts the detail screen and
 * rewrites that row with its read flag set.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.Message;
import com.fenlemex.funmoney.bean.PushBean;
import com.fenlemex.funmoney.bean.User;
import com.fenlemex.funmoney.dao.PushBeanDao;
import com.fenlemex.funmoney.util.DateUtils;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.StringUtils;
import com.dorvono.Loyalty.LoyaltyReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageActivity extends Activity {

    private ImageView imageReturn;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;

    private MessageAdapter adapter;
    /**
     * Shared between the query code and the adapter; each query replaces the list rather than
     * changing it, and the adapter always goes through this field, so it sees the newest list.
     */
    private List<PushBean> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        initViews();

        // The adapter is created only when the server call succeeds, so until then the
        // RecyclerView has no adapter and shows nothing.
        loadMessages();

        setListeners();

        LoyaltyReporter.getInstance().postBrowse("MessageActivity", "讯息中心", "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate as well, when adapter is still null, so the notify is skipped there;
        // on returning from the detail screen it re-reads the rows so the read flag set by a tap
        // shows up.
        messages = MyApplication.getDaoSession().getPushBeanDao().queryBuilder().where(PushBeanDao.Properties.userId.eq(User.getInstance(MyApplication.getAppContext()).getUser_id())).orderDesc(PushBeanDao.Properties.id).list();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        imageReturn = (ImageView) findViewById(R.id.iv_message_return);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_nodata);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void loadMessages() {

        messages = MyApplication.getDaoSession().getPushBeanDao().queryBuilder().where(PushBeanDao.Properties.userId.eq(User.getInstance(MyApplication.getAppContext()).getUser_id())).orderDesc(PushBeanDao.Properties.id).list();

        // Only request messages newer than the first stored one
        String startTime;
        // Index 0 is the row with the highest id, not necessarily the latest createTime; with no
        // stored rows the fixed start date is sent instead.
        if (messages == null) {
            startTime = "2016-01-01 00:00:00";
        } else if (!messages.isEmpty() && messages.get(0) != null) {
            // createTime is stored as a string of epoch milliseconds; a non-numeric value makes
            // parseLong throw NumberFormatException here.
            startTime = DateUtils.formatPattern(Long.parseLong(messages.get(0).getCreateTime()), "yyyy-MM-dd HH:mm:ss");
        } else {
            startTime = "2016-01-01 00:00:00";
        }
        // The wait dialog is dismissed in both the success and the error callback.
        DialogManager.showAnimationWaitDialog(MessageActivity.this);
        ApiService.getInstance(MessageActivity.this).loadMessages(startTime, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                DialogManager.dismissDialog();
                // Unchecked cast: the success result is taken to be a list of Message.
                List<Message> messageList = (List<Message>) object;

                for (int i = 0; i < messageList.size(); i++) {

                    // The id is null, so the DAO assigns a new key and each returned item becomes
                    // its own unread row.
                    PushBean messageBean = new PushBean(null, messageList.get(i).getTitle(),
                            messageList.get(i).getContent(), messageList.get(i).getMemberId(),
                            messageList.get(i).getDeviceToken(), messageList.get(i).getCreateTime(), false);

                    MyApplication.getDaoSession().getPushBeanDao().insertOrReplace(messageBean);
                }
                // Re-query so the list holds the new rows in the same user filter and id order as
                // the other queries.
                messages = MyApplication.getDaoSession().getPushBeanDao().queryBuilder().where(PushBeanDao.Properties.userId.eq(User.getInstance(MyApplication.getAppContext()).getUser_id())).orderDesc(PushBeanDao.Properties.id).list();

                recyclerView.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are attached on every successful load.
                recyclerView.setLayoutManager(new LinearLayoutManager(MessageActivity.this));
                adapter = new MessageAdapter();
                recyclerView.setAdapter(adapter);

                // Exactly one of the list and the empty-state layout is left visible.
                if (messages.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Object object) {
                DialogManager.dismissDialog();
                ErrorMessage errorMessage = (ErrorMessage) object;
                // Errors with code "111" only close the wait dialog; any other code shows its
                // message, and confirming closes this screen.
                if (!"111".equals(errorMessage.getCode())) {
                    DialogManager.showMessageDialog(MessageActivity.this, errorMessage.getMessage() + "", StringUtils.getResString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.dismissDialog();
                            MessageActivity.this.finish();
                        }
                    });
                }
            }
        });
    }

    private void setListeners() {
        imageReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Untyped adapter, so the holder from onCreateViewHolder is cast back to MessageViewHolder
     * when binding.
     */
    private class MessageAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindMessage((MessageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the application context and no parent view.
            View itemView = View.inflate(MyApplication.getAppContext(), R.layout.item_message, null);
            return new MessageViewHolder(itemView);
        }

        public void bindMessage(MessageViewHolder holder, int position) {
            final PushBean pushBean = messages.get(position);
            holder.titleView.setText(pushBean.getTitle() + "");
            // createTime is parsed as milliseconds for the list's time label; the detail screen
            // gets a separate yyyy-MM-dd HH:mm string.
            holder.timeView.setText(DateUtils.formatSmart(Long.parseLong(pushBean.getCreateTime())) + "");
            holder.contentView.setText(pushBean.getContent() + "");
            // The icon marks unread rows and is hidden once the row's read flag is true.
            if (pushBean.isRead()) {
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconView.setVisibility(View.VISIBLE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only display strings are passed, so the detail screen needs no database
                    // access.
                    Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                    intent.putExtra("title", pushBean.getTitle() + "");
                    intent.putExtra("time", DateUtils.formatDatePattern(Long.parseLong(pushBean.getCreateTime()), "yyyy-MM-dd HH:mm"));
                    intent.putExtra("content", pushBean.getContent() + "");
                    // The row is written back with the same id and read set to true; the in-memory
                    // list is not changed here and is refreshed by onStart.
                    startActivity(intent);

                    // Store the message as read
                    MyApplication.getDaoSession().getPushBeanDao().update(new PushBean(pushBean.getId(), pushBean.getTitle(), pushBean.getContent(), pushBean.getMemberId(), pushBean.getDeviceToken(), pushBean.getCreateTime() + "", true));
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (messages != null ? messages.size() : 0);
        }

        /**
         * Caches the row's views once so binding does not search the layout again.
         */
        public class MessageViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout itemLayout;
            private ImageView iconView;
            private TextView titleView;
            private TextView timeView;
            private TextView contentView;

            public MessageViewHolder(View view) {
                super(view);
                itemLayout = (RelativeLayout) view.findViewById(R.id.rl);
                iconView = (ImageView) view.findViewById(R.id.iv_icon);
                titleView = (TextView) view.findViewById(R.id.tv_title);
                timeView = (TextView) view.findViewById(R.id.tv_time);
                contentView = (TextView) view.findViewById(R.id.tv_content);
            }
        }
    }
}
