/*
 * Shows an error message in a dialog built from dialog_view_error on a transparent window
 * background; callers supply the text through setMsg.
 */
package com.garbenia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garbenia.app.R;

public class ErrorDialog extends Dialog implements
        View.OnClickListener {
    private TextView tvMsg;
    protected ErrorDialog(Context context, boolean cancelable,
                          OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public ErrorDialog(Context context, boolean cancelable) {
        super(context, cancelable, (OnCancelListener) null);
    }

    /**
     * tvMsg is looked up only in onCreate, so this works only once the dialog has been created,
     * for example after show().
     */
    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view_error);
        // A ColorDrawable of color 0 is fully transparent, so only the layout's own background
        // shows.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
    }

    private void initView() {
        tvMsg = (TextView) findViewById(R.id.tv_msg);
    }

    @Override
    public void onClick(View v) {

    }



}
