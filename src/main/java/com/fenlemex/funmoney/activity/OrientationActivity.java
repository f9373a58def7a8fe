/*
 * Collects a birthday from a date picker and a sex from a radio group, and posts both through
 * ApiService.updateProfile. Only on success are they passed to the loyalty reporter and the screen
 * closed. onCreate binds both views before it sets the submit button's listener, and submit reads
 * them. On failure the error's message is turned into notice text by StringUtils and shown as a
 * toast, and the screen stays open for another try.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dorvono.Loyalty.LoyaltyReporter;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.util.StringUtils;

import java.util.Locale;

/**
 * Asks for birthday and sex when a mission needs them (memberInfoFlag false), sends them to the
 * server and the loyalty reporter, then closes so the mission reloads.
 */
public class OrientationActivity extends Activity {

    private DatePicker birthdayPicker;
    private RadioGroup sexGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orientation);
        birthdayPicker = (DatePicker) findViewById(R.id.dp_birthday);
        sexGroup = (RadioGroup) findViewById(R.id.rg_sex);
        findViewById(R.id.btn_orientation_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    // Birthday as yyyy-MM-dd; sex 1 male, 2 female.
    private void submit() {
        // DatePicker months run 0 to 11, hence the +1: 5 March 1990 gives year 1990, month 2, so
        // "1990-03-05". Locale.US keeps the digits ASCII whatever the device locale is.
        final String birthday = String.format(Locale.US, "%04d-%02d-%02d", birthdayPicker.getYear(),
                birthdayPicker.getMonth() + 1, birthdayPicker.getDayOfMonth());
        // Any checked id other than the female button, including no selection (-1), counts as
        // male, 1.
        final int sex = sexGroup.getCheckedRadioButtonId() == R.id.rb_female ? 2 : 1;
        ApiService.getInstance(this).updateProfile(birthday, sex, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                // sex is sent as the string "1" or "2", and only after the server has accepted the
                // profile.
                LoyaltyReporter.getInstance().postAgeSex(sex + "", birthday);
                finish();
            }

            @Override
            public void onError(Object object) {
                // The cast expects the error object to be an ErrorMessage; any other object would
                // throw ClassCastException here.
                Toast.makeText(OrientationActivity.this, StringUtils.getNoticeField(OrientationActivity.this,
                        ((ErrorMessage) object).getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
