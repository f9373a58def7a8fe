/*
 * Shows one app-styled dialog at a time, keeping the current AlertDialog in a static field. Each
 * show method first calls dismissDialog to close and forget the previous dialog. It then creates
 * an empty AlertDialog, shows it, and only after that inflates a layout into it with
 * setContentView. showUploadDialog also keeps the progress TextView, so updateProgress can write
 * percentages into it later. Calls touch views and must come from the UI thread; non-cancelable
 * dialogs stay up until the caller calls dismissDialog.
 */
package com.fenlemex.funmoney.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenlemex.funmoney.R;

public class DialogManager {

    /**
     * The only open dialog this class knows of. Each show method replaces it, and dismissDialog
     * sets it to null.
     */
    static AlertDialog dialog;
    private static String text;
    /**
     * Set only by showUploadDialog and never cleared by dismissDialog, so it keeps pointing at the
     * last upload dialog's text view.
     */
    static TextView progressText;

    public static void showConfirmDialog(Context mContext, String msg, View.OnClickListener onClickListener) {
        // Closing first keeps a single dialog on screen. Without it, the earlier dialog would stay
        // up with no reference left to dismiss it.
        dismissDialog();
        dialog = new AlertDialog.Builder(mContext).create();
        // show() comes before setContentView because an AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_dialog, null);
        TextView tv_dialog_msg = (TextView) view.findViewById(R.id.tv_dialog_msg);
        Button b_confirm = (Button) view.findViewById(R.id.b_confirm);
        Button b_cancel = (Button) view.findViewById(R.id.b_cancel);
        tv_dialog_msg.setText(msg);
        // The confirm listener belongs to the caller; the dialog stays open unless that listener
        // calls dismissDialog.
        b_confirm.setOnClickListener(onClickListener);
        b_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static field at click time, so it closes whichever dialog is current
                // then, and it leaves the field set.
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
    }

    public static void dismissDialog() {
        // Any exception from dismiss, such as the window already being detached, is swallowed. The
        // field then stays non-null because the assignment is skipped.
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
        dialog = new AlertDialog.Builder(mContext).create();
        // Left cancelable, so back or an outside touch can close it; the field is still set
        // afterwards.
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_wait, null);
        dialog.setContentView(view);
    }

    public static void showAnimationWaitDialog(Context mContext) {
        dismissDialog();
        dialog = new AlertDialog.Builder(mContext).create();
        // With both flags off, neither back nor outside touches close this dialog; it goes away
        // only through dismissDialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_animationwait, null);
        dialog.setContentView(view);

        //设置背景为透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    public static void showMessageDialog(Context mContext, String msg, String btn_msg ,View.OnClickListener onClickListener) {
        dismissDialog();

        dialog = new AlertDialog.Builder(mContext).create();
        // Not cancelable, so it closes only when the caller's listener or other code calls
        // dismissDialog.
        dialog.setCancelable(false);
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

    public static void showStepMapDialog(Context mContext, String msg) {
        dismissDialog();

        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(false);
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_stepmapshow, null);
        TextView tv_messsage_content = (TextView) view.findViewById(R.id.tv_messsage_content);
        Button btn = (Button) view.findViewById(R.id.btn);
        tv_messsage_content.setText(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls dismissDialog rather than dialog.dismiss, so the field is cleared as well.
                dismissDialog();
            }
        });
        dialog.setContentView(view);
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void showUploadDialog(Context mContext) {
        dismissDialog();

        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        View view = View.inflate(mContext, R.layout.view_upload_animationwait, null);
        // Kept so updateProgress can reach this view after the method returns.
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        dialog.setContentView(view);

        //设置背景为透明
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * 更新上传进度显示（百分比）
     */
    public static void updateProgress(long completed) {
        if (progressText != null) {
            // Example: completed 42 shows "42%". The value is printed as given, with no clamping
            // to 0..100.
            progressText.setText( completed + "%");
        }
    }

}
