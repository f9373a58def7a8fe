/*
 * Shows app dialogs one at a time through a static AlertDialog, and adds a download dialog whose
 * progress is written and read back by later calls. Most show methods dismiss the current dialog,
 * then return early if the Context is a finishing Activity; those methods therefore add nothing to
 * a closing screen, though the old dialog is gone either way. progressBar and progressText are set
 * together by showDownloadDialog and never reset. The progress methods therefore act only after
 * that method has run at least once.
 */
package com.fenlemex.funmoney.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlemex.funmoney.R;

public class DialogUtil {

    /**
     * The current dialog, shared by all show methods; showAlertDialog stores its builder-made
     * dialog here too.
     */
    static AlertDialog dialog;
    private static String text;
    /**
     * Set only by showDownloadDialog, and read by both updateProgress overloads and by
     * getDownloadProgress.
     */
    static TextView progressText;
    /**
     * Always assigned together with progressText, so the progress methods check only progressText
     * before using it.
     */
    static ProgressBar progressBar;

    public static void showConfirmDialog(Context mContext, String msg, View.OnClickListener onClickListener) {
        dismissDialog();

        // The check comes after dismissDialog, so an earlier dialog is closed even when no new one
        // is shown.
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }

        dialog = new AlertDialog.Builder(mContext).create();
        // Shown before setContentView so the inflated view replaces the alert's default layout
        // rather than being replaced by it.
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_dialog, null);
        TextView tv_dialog_msg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        Button b_confirm = (Button) view.findViewById(R.id.b_confirm);
        Button b_cancel = (Button) view.findViewById(R.id.b_cancel);
        tv_dialog_msg.setText(msg);
        b_confirm.setOnClickListener(onClickListener);
        b_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static field at click time and leaves it set after closing.
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
    }


    public static void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
        }
    }

    public static void showWaitDialog(Context mContext) {
        dismissDialog();

        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }

        dialog = new AlertDialog.Builder(mContext).create();
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_wait, null);
        dialog.setContentView(view);
    }

    public static void showMessageDialog(Context mContext, String msg, String btn_msg ,View.OnClickListener onClickListener) {
        dismissDialog();

        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }

        dialog = new AlertDialog.Builder(mContext).create();
        // Unlike the step dialog below, this message dialog stays cancelable, so back can close
        // it.
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_message, null);
        TextView tv_messsage_content = (TextView) view.findViewById(R.id.tv_messsage_content);
        TextView tv_messsage_confirm = (TextView) view.findViewById(R.id.tv_messsage_confirm);
        tv_messsage_content.setText(msg);
        tv_messsage_confirm.setText(btn_msg);
        tv_messsage_confirm.setOnClickListener(onClickListener);

        dialog.setContentView(view);
    }

    public static void showStepDialog(Context mContext, String msg, String btn_msg ,View.OnClickListener onClickListener) {
        dismissDialog();

        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }

        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_stepshow, null);
        TextView tv_messsage_content = (TextView) view.findViewById(R.id.tv_messsage_content);
        TextView tv_messsage_confirm = (TextView) view.findViewById(R.id.tv_messsage_confirm);
        tv_messsage_content.setText(msg);
        tv_messsage_confirm.setText(btn_msg);
        tv_messsage_confirm.setOnClickListener(onClickListener);

        dialog.setContentView(view);
    }

    public static void showAlertDialog(Context mContext, String msg, String btn_msg ,View.OnClickListener onClickListener) {
        dismissDialog();


        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setTitle("");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This dialog is the listener's parameter, which shadows the static field.
                // Dismissing it leaves the field pointing at the closed dialog.
                dialog.dismiss();
            }
        });
        // The message and positive button come from the builder, and no custom view is inflated.
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showDownloadDialog(Context mContext) {
        dismissDialog();

        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
                return;
            }
        }

        dialog = new AlertDialog.Builder(mContext).create();
        // Left cancelable; closing it with back leaves progressText and progressBar pointing at
        // its views.
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_downloading, null);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        dialog.setContentView(view);
    }

    /**
     * 更新下载进度显示
     */
    public static void updateProgress(long completed, long total) {
        if (progressText != null) {
            progressText.setText(completed + "/" + total);
            // The cast applies to the long product, so the division happens in double. Example:
            // 512 of 2048 gives 51200 / 2048 = 25.0, set as 25 against whatever maximum the bar
            // has. total 0 gives Infinity, which the int cast turns into Integer.MAX_VALUE, or NaN
            // for 0/0, which it turns into 0.
            double res = (double) (100 * completed) / total;
            progressBar.setProgress((int)res);
        }
    }

    /**
     * 更新下载进度显示
     */
    public static void updateProgress(int completed, int total) {
        if (progressText != null) {
            progressText.setText(completed + "/" + total);
            // Switches the bar to raw counts: max becomes total, so 3 of 10 shows 3 on a maximum
            // of 10 rather than a percentage.
            progressBar.setMax(total);
            progressBar.setProgress(completed);
        }
    }

    /**
     * 获取下载进度，已完成时返回 -1
     */
    public static int getDownloadProgress() {
        // 0 means no download dialog has been shown yet.
        if (progressText == null) {
            return 0;
        } else if (progressBar.getProgress() == progressBar.getMax()) {
            return -1;
        } else {
            // Otherwise returns the raw bar value: a percentage or a count, depending on which
            // updateProgress overload ran last.
            return progressBar.getProgress();
        }
    }


    /**
     * 显示欢迎画面
     */
    public static void showWelcomeDialog(Context mContext ,View.OnClickListener onPrivacyClick,View.OnClickListener onTermsClick,View.OnClickListener onAgreeClick) {
        dismissDialog();

        dialog = new AlertDialog.Builder(mContext).create();
        // With both flags off, the dialog leaves only when one of the caller's three listeners
        // calls dismissDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_welcomeuse, null);

        TextView privacyText = (TextView) view.findViewById(R.id.tv1);
        TextView termsText = (TextView) view.findViewById(R.id.tv2);
        TextView agreeText = (TextView) view.findViewById(R.id.tv3);
        privacyText.setOnClickListener(onPrivacyClick);
        termsText.setOnClickListener(onTermsClick);
        agreeText.setOnClickListener(onAgreeClick);
        dialog.setContentView(view);
        //设置背景为透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager windowManager = dialog.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        //对话框宽度为屏幕宽度的70%
        lp.width = (int) (display.getWidth() * 0.7);
        // Attributes are applied after show and setContentView, when the dialog window already
        // exists.
        dialog.getWindow().setAttributes(lp);
    }

}
