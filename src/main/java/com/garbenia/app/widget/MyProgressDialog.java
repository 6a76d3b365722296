/*
 * Shows a modal progress dialog from static methods, inflating progress_view into a Dialog styled
 * ProgressStyle with outside touches disabled. The plain and message variants, and the delayed and
 * status-image variants, keep their dialog in the shared static mDialog and dismiss the previous
 * one first, so at most one of them is tracked at a time. showDialogReturn stays outside that
 * shared slot. dismiss and isShowing act only on the dialog currently in mDialog.
 */
package com.garbenia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenia.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class MyProgressDialog {

    /**
     * Holds the single tracked dialog and is never cleared to null, so later calls always see the
     * last dialog created.
     */
    public static Dialog mDialog;

    public static void showDialog(Context mContext) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress_view, null);
        mDialog = new Dialog(mContext, R.style.ProgressStyle);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * This dialog is not stored in mDialog, so dismiss() and isShowing() ignore it and the caller
     * must dismiss the returned instance.
     */
    public static Dialog showDialogReturn(Context mContext,String message){
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress_view, null);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        tvDesc.setText(message);
        Dialog mDialog = new Dialog(mContext, R.style.ProgressStyle);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
        return mDialog;

    }



    public static void showDialog(Context mContext, String message) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress_view, null);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        tvDesc.setText(message);

        mDialog = new Dialog(mContext, R.style.ProgressStyle);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public static void showDialogDelay(Context mContext) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress_view, null);

        mDialog = new Dialog(mContext, R.style.ProgressStyle);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // The task keeps the dialog shown here, so after 1000 ms it dismisses this one, not
        // whichever dialog is current.
        final Dialog shown = mDialog;
        // A new Timer runs the task on its own background thread.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                shown.dismiss();
                // Cancelling after the one run ends that timer's thread.
                t.cancel();
            }
        }, 1000);
    }

    /**
     * Replaces the spinner with the given drawable resource as a status icon, and auto-closes
     * after 2000 ms in the same way as showDialogDelay.
     */
    public static void showDialog(Context mContext, String message, int drawable) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.progress_view, null);
        TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);
        tvDesc.setText(message);
        ProgressBar loading = (ProgressBar) view.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
        ImageView ivStatus = (ImageView) view.findViewById(R.id.iv_status);
        ivStatus.setImageResource(drawable);
        ivStatus.setVisibility(View.VISIBLE);
        Drawable dr = ContextCompat.getDrawable(mContext, drawable);
        ivStatus.setImageDrawable(dr);

        mDialog = new Dialog(mContext, R.style.ProgressStyle);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        final Dialog shown = mDialog;
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                shown.dismiss();
                t.cancel();
            }
        }, 2000);

    }

    /**
     * Leaves mDialog set after dismissing, so isShowing() then returns false rather than the field
     * becoming null.
     */
    public static void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public static boolean isShowing(){
        if (mDialog != null && mDialog.isShowing())
            return true;
        else return false;
    }

}
