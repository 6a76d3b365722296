/*
 * Rounded white dialog at 60% of screen width that fades in and shows one line of text, which the
 * two setters fill with a download-progress or loading-progress label.
 */
package com.garbenia.app.utils.version;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.flyco.animation.FadeEnter.FadeEnter;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.garbenia.app.R;

public class CustomProgressDialog extends BaseDialog<CustomProgressDialog> {
    private TextView progressText;

    public CustomProgressDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateView() {
        widthScale(0.6f);
        showAnim(new FadeEnter());
        View inflate = View.inflate(getContext(), R.layout.dialog_progress, null);
        // The text view is assigned only here, so the setters must run after the dialog builds its
        // view or they throw NullPointerException.
        progressText = (TextView) inflate.findViewById(R.id.text_progress);
        inflate.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        return inflate;
    }

    @Override
    public void setUiBeforShow() {

    }

    public void setProgressText(String progress){
        // A null argument leaves the current text unchanged.
        if (progress!=null){
            progressText.setText("下载进度："+progress);
        }
    }
    public void setLoadingProgressText(String progress){
        if (progress!=null){
            progressText.setText("加载进度："+progress);
        }

    }
}
