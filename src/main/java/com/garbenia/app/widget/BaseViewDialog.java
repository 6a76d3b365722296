/*
 * Wraps a caller-supplied view in a dialog with the IOSDialogStyle theme and wires up to two
 * buttons inside that view. The Builder stores the view and each button id with its listener.
 * create adds the view as content, attaches click handlers found by id, and turns off cancel on
 * outside touch. The confirm handler leaves the dialog open, while the cancel handler dismisses it
 * before calling back.
 */
package com.garbenia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garbenia.app.R;

public class BaseViewDialog extends Dialog {
    public BaseViewDialog(Context context) {
        super(context);
    }

    protected BaseViewDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public BaseViewDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {


        private Context context;
        /**
         * An id of 0 means no button; create wires a button only when both its id and its listener
         * are set.
         */
        private int buttonId = 0;
        private int cancelButtonId = 0;

        private DialogInterface.OnClickListener buttonClickListener;
        private DialogInterface.OnClickListener cancelButtonClickListener;

        /**
         * Added to the new dialog as is; a view can have only one parent, so calling create a
         * second time would try to attach this same view again.
         */
        private View layout;
        /**
         * 构造方法
         */
        public Builder(Context context, View layout) {
            this.context = context;
           this. layout = layout;
        }

        /**
         * 设置点击响应
         */
        public Builder setOnClick(int buttonId,
                                  DialogInterface.OnClickListener listener) {
            this.buttonClickListener = listener;
            this.buttonId = buttonId;
            return this;
        }
        public Builder setOnCancelClick(int buttonId,
                                  DialogInterface.OnClickListener listener) {
            this.cancelButtonClickListener = listener;
            this.cancelButtonId = buttonId;
            return this;
        }
        public BaseViewDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final BaseViewDialog dialog = new BaseViewDialog(context, R.style.IOSDialogStyle);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (buttonId != 0 && buttonClickListener != null) {
                // The listener receives BUTTON_POSITIVE and has to dismiss the dialog itself if it
                // should close.
                layout.findViewById(buttonId)
                        .setOnClickListener(
                                v -> buttonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE));
            }
            if (cancelButtonId != 0 && cancelButtonClickListener != null) {
                // If both ids point to the same view, this handler replaces the confirm handler
                // set above.
                layout.findViewById(cancelButtonId)
                        .setOnClickListener(v ->{
                            // Dismiss runs before the callback, so the listener is handed a dialog
                            // that is already dismissed.
                            dialog.dismiss();
                            cancelButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);});
            }
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
