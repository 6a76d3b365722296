/*
 * Upload progress dialog that replaces ProgressDialog's content with upload_progress_view and
 * shows an integer percentage in a bar and a text label. show() must run first, because init()
 * inflates the layout and finds both views only after super.show(). Updates arrive either through
 * setInt on the thread that owns the views, or by writing progress and sending message 1 to
 * mHandler.
 */
package com.garbenia.app.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenia.app.R;

/**
 * 文件上传进度对话框
 */


public class ProgressUploadDialog extends ProgressDialog
{

    public Context mContext;

    /**
     * Read by init and by the handler, so a value set before show appears once the dialog opens.
     */
    public float progress;

    TextView tvProgress;

    ProgressBar progressBar;

    public ProgressUploadDialog(Context mContext)
    {
        super(mContext);
        this.mContext = mContext;
    }

    public ProgressUploadDialog(Context mContext, int theme)
    {
        super(mContext, theme);
        this.mContext = mContext;
    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that constructed the
     * dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if(message.what == 1){
                progressBar.setProgress((int)progress);
                // The cast drops the fraction, so a progress of 42.9 shows as 42%.
                tvProgress.setText((int)progress+"%");
            }
        }
    };

    /**
     * Throws if called before show(), since progressBar and tvProgress are still null then.
     */
    public void setInt(int i)
    {
        progress = i;
        progressBar.setProgress(i);
        tvProgress.setText(i+"%");
    }


    public void init()
    {
        setContentView(R.layout.upload_progress_view);
        setCanceledOnTouchOutside(false);
        tvProgress = (TextView) findViewById(R.id.tv_progress);

        progressBar = (ProgressBar) findViewById(R.id.color_progressBar);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        progressBar.setProgress((int)progress);
        getWindow().setAttributes(params);
        progressBar.setMax(100);
    }

    @Override
    public void show() {
        super.show();
        init();
    }
}
