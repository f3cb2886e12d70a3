/*
 * Wraps a styled Dialog inflated from dialog_update, with a title, cancel and confirm labels and a
 * number progress bar, for an update prompt. Callers set the texts and listeners, call setShow,
 * and while downloading call setCanceledOutside to hide cancel and show a waiting text. setpBarMax
 * and setProgress then feed the bar, each dividing its value by 1000 so the bar counts in
 * thousands of the caller's units.
 */
package com.example.lwd.uniapp;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

/**
 * 更新弹窗
 */
public class MyUpdateDialog {
    //宿主
    private Context context;
    //窗口
    private Dialog dialog;
    //标题
    private TextView tvDialogTitle;
    //窗口 - 取消
    private TextView tvDialogCancel;
    //窗口 - 确定
    private TextView tvDialogConfirm;
    //窗口 - 进度条
    private NumberProgressBar progressBarUpData;

    /**
     * 构造器
     * @param context
     */
    public MyUpdateDialog(Context context) {
        this.context = context;
        // The layout must contain the four ids looked up below; a missing id leaves its field
        // null.
        dialog = new Dialog(context, R.style.UpdateDialog);
        View inflate = View.inflate(context, R.layout.dialog_update, null);
        tvDialogTitle = inflate.findViewById(R.id.tv_updataDialog_title);
        tvDialogCancel = inflate.findViewById(R.id.tv_updataDialog_cancel);
        tvDialogConfirm = inflate.findViewById(R.id.tv_updataDialog_confirm);
        progressBarUpData = inflate.findViewById(R.id.progressBar_upData);
        dialog.setContentView(inflate);
    }

    /**
     * 设置 - 标题
     * @param title
     */
    public void setTitle(String title) {
        tvDialogTitle.setText(title);
    }

    /**
     * 设置 - 窗口 - 确定
     * @param text
     * @param listener
     */
    public void setConfirm(String text, ConfirmListener listener) {
        tvDialogConfirm.setText(text);
        // ConfirmListener is itself a View.OnClickListener, so it is set as the label's click
        // listener directly.
        tvDialogConfirm.setOnClickListener(listener);
    }

    /**
     * 设置 - 是否强制更新
     * @param isForceUpdate
     */
    public void setIsForceUpdate(boolean isForceUpdate) {
        // Only hides cancel; passing false never makes it visible again.
        if (isForceUpdate) {
            tvDialogCancel.setVisibility(View.GONE);
        }
    }

    /**
     * 设置 - 窗口 - 取消
     * @param text
     * @param listener
     */
    public void setCancel(String text, CancelListener listener) {
        tvDialogCancel.setText(text);
        tvDialogCancel.setOnClickListener(listener);
    }

    /**
     * 关闭弹框
     */
    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 开启弹框
     */
    public void setShow() {
        dialog.show();
    }

    /**
     * 设置 - 空白处是否可触摸（下载中赋值false）
     * @param canceledOutside
     */
    public void setCanceledOutside(boolean canceledOutside) {
        // Whatever value is passed, this also hides cancel and replaces the confirm text with the
        // downloading notice.
        dialog.setCanceledOnTouchOutside(canceledOutside);
        tvDialogCancel.setVisibility(View.GONE);
        tvDialogConfirm.setText("正在下载中，请稍后");
    }

    /**
     * 设置 - 显示隐藏 - 进度条
     * @param flag
     */
    public void setpBarVisible(boolean flag) {
        if (flag) {
            progressBarUpData.setVisibility(View.VISIBLE);
        } else {
            progressBarUpData.setVisibility(View.GONE);
        }
    }

    /**
     * 设置 - 进度条 - 进度
     * @param progress
     */
    public void setProgress(int progress) {
        // Integer division: progress 2,500,000 with max 5,000,000 shows 2,500 of 5,000, and any
        // progress under 1000 shows 0.
        progressBarUpData.setProgress(progress / 1000);
    }

    /**
     * 设置 - 进度条 - 最大值
     * @param max
     */
    public void setpBarMax(int max) {
        progressBarUpData.setMax(max / 1000);
    }

    /**
     * 确定接口
     */
    public interface ConfirmListener extends View.OnClickListener {
        /**
         * Both listener interfaces only narrow View.OnClickListener, adding no methods of their
         * own.
         */
        void onClick(View v);
    }

    /**
     * 取消接口
     */
    public interface CancelListener extends View.OnClickListener {
        void onClick(View v);
    }
}
