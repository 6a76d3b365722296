package com.lorvilia.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 描述：PopupWindow基类。The content is inflated from layoutId each time initView() runs, handed to
 * callbackView, and shown across the activity's width: at the bottom, or in the middle when
 * showAtCenter is true.
 */
public abstract class BasePopupWindow extends PopupWindow {

    protected Activity activity;
    private final int layoutId;
    private final boolean showAtCenter;

    public BasePopupWindow(Activity activity, int layoutId, boolean showAtCenter) {
        super(activity);
        this.activity = activity;
        this.layoutId = layoutId;
        this.showAtCenter = showAtCenter;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Binds the freshly inflated content view.
     */
    protected abstract void callbackView(View view);

    protected void initView() {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        setContentView(view);
        callbackView(view);
        showAtLocation(activity.getWindow().getDecorView(), showAtCenter ? Gravity.CENTER : Gravity.BOTTOM, 0, 0);
    }

    public void popDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }
}
