/*
 * Shows one message's title, time and content, taken as ready-made strings from the launching
 * intent's "title", "time" and "content" extras, as put by the message list; it does no lookup of
 * its own, and the return icon finishes the screen.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlemex.funmoney.R;

/**
 * 消息详情
 */
public class MessageDetailActivity extends Activity {

    private ImageView imageReturn;
    private TextView titleView;
    private TextView timeView;
    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagedetail);

        imageReturn = (ImageView) findViewById(R.id.iv_message_return);
        titleView = (TextView) findViewById(R.id.tv_title);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentView = (TextView) findViewById(R.id.tv_content);

        // An absent extra gives null, which setText shows as empty text.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String time = intent.getStringExtra("time");
        String content = intent.getStringExtra("content");

        titleView.setText(title);
        timeView.setText(time);
        contentView.setText(content);

        imageReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
