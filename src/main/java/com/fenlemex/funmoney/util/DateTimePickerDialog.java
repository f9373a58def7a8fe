package com.fenlemex.funmoney.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.widget.DatePicker;
import android.widget.TextView;

import com.fenlemex.funmoney.fragment.Mission_InvestigateFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date answer of a survey item: a date picker starting at the given date ("yyyy年MM月dd日…", today
 * when it does not parse). The picked date is shown in the answer row and kept in
 * Mission_InvestigateFragment.dateAnswers under the item id.
 */
public class DateTimePickerDialog {

    private final Activity activity;
    private final String initDate;

    public DateTimePickerDialog(Activity activity, String initDate) {
        this.activity = activity;
        this.initDate = initDate;
    }

    public void showTextDialog(final TextView target, final String itemId) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日", Locale.US).parse(initDate));
        } catch (ParseException e) {
            Logger.printLine("DateTimePickerDialog: " + e.getMessage());
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String date = String.format(Locale.US, "%d年%02d月%02d日", year, month + 1, dayOfMonth);
                Mission_InvestigateFragment.dateAnswers.put(itemId, date);
                target.setText(date);
                target.setBackgroundColor(Color.rgb(242, 242, 242));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
