/*
 * Builds a themed message dialog from the common_dialog layout with an optional title, a message,
 * a text box and two buttons. Builder setters only store values, and a later call replaces an
 * earlier one. create reads them all at once, fills the views and decides how each button reacts.
 * A button is shown only when its text is set, and its click goes to the stored callback or, if
 * there is none, just dismisses. Callbacks get the dialog and leave it open, so they dismiss it
 * when they are done.
 */
package com.garbenia.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenia.app.R;

public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * Called on confirm with the text box content as a string, read at click time, together with
     * the dialog.
     */
    public interface EditClickListener {
        void click(String string, CommonDialog dialog);
    }

    /**
     * Package-private, and the Builder uses it to pass the custom theme id.
     */
    CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private String message;
        private String title;
        private String confirm_btnText;
        /**
         * When true, confirm always passes the text box content to the edit callback; when false
         * the same happens whenever an edit callback is set.
         */
        private boolean isEdit = false;
        private String cancel_btnText;
        private String hint;
        private View contentView;
        private DialogInterface.OnClickListener confirm_btnClickListener;
        private EditClickListener editConfirm_btnClickListener;
        private DialogInterface.OnClickListener cancel_btnClickListener;
        private Context context;

        /**
         * 构造方法
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置Dialog显示的message
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置Dialog显示的message
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * 设置编辑框的提示、按钮文本和点击事件
         */
        public Builder setEdit(String hint, String confirm_btnText,
                               String cancel_btnText,
                               EditClickListener confirm_btnClickListener,
                               android.content.DialogInterface.OnClickListener cancel_btnClickListener) {
            // Sets both button texts and callbacks in one call. It leaves isEdit unchanged, yet
            // confirm still reaches the edit callback because create checks for that callback when
            // isEdit is false.
            this.confirm_btnText = confirm_btnText;
            this.editConfirm_btnClickListener = confirm_btnClickListener;
            this.cancel_btnClickListener = cancel_btnClickListener;
            this.hint = hint;
            this.confirm_btnText = confirm_btnText;
            this.cancel_btnText = cancel_btnText;
            return this;
        }

        /**
         * 设置窗口标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 确定按钮是否把编辑框内容交给编辑回调
         */
        public Builder setEdit(boolean isEdit) {
            this.isEdit = isEdit;
            return this;
        }

        /**
         * 设置窗口要显示的自定义的布局
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * 设置Button文本
         */
        public Builder setPositiveButton(int btnText1,
                                         android.content.DialogInterface.OnClickListener cancel_btnClickListener) {
            // Resolves the text from a resource id at call time and replaces any confirm text set
            // earlier, including by setEdit.
            this.confirm_btnText = (String) context.getText(btnText1);
            this.confirm_btnClickListener = cancel_btnClickListener;
            return this;
        }

        /**
         * 设置Button文本和点击事件
         */
        public Builder setPositiveButton(String btnText1,
                                         android.content.DialogInterface.OnClickListener confirm_btnClickListener) {
            this.confirm_btnText = btnText1;
            this.confirm_btnClickListener = confirm_btnClickListener;
            return this;
        }

        /**
         * 取消Button和点击事件
         */
        public Builder setNegativeButton(int btnText1,
                                         android.content.DialogInterface.OnClickListener cancel_btnClickListener) {
            this.cancel_btnText = (String) context.getText(btnText1);
            this.cancel_btnClickListener = cancel_btnClickListener;
            return this;
        }

        /**
         * 设置取消Button文本和点击事件
         */
        public Builder setNegativeButton(String btnText1,
                                         android.content.DialogInterface.OnClickListener cancel_btnClickListener) {
            this.cancel_btnText = btnText1;
            this.cancel_btnClickListener = cancel_btnClickListener;
            return this;
        }

        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CommonDialog dialog = new CommonDialog(context, R.style.IOSDialogStyle);
            // Inflated without a parent; the dialog content becomes its parent below.
            View layout = inflater.inflate(R.layout.common_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            /**
             * 标题
             */
            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_title)).getPaint().setFakeBoldText(true);
            /**
             * 布局
             */
            layout.findViewById(R.id.iv_info).setVisibility(View.VISIBLE);
            // The info icon and the text box are made visible for every dialog, whether or not an
            // edit callback exists.
            layout.findViewById(R.id.edt).setVisibility(View.VISIBLE);
            // A title that is null or only whitespace hides the title view; for example "  " trims
            // to length 0.
            if (title == null || title.trim().length() == 0) {
                layout.findViewById(R.id.tv_title).setVisibility(View.GONE);
            }
            /**
             * 确定
             */
            if (confirm_btnText != null) {
                ((TextView) layout.findViewById(R.id.tv_sure)).setText(confirm_btnText);
                if (isEdit) {
                    layout.findViewById(R.id.tv_sure).setOnClickListener(v -> {
                        editConfirm_btnClickListener.click(((EditText) layout.findViewById(R.id.edt)).getText().toString(), dialog);
                    });
                } else {
                    // Example: setEdit("hint", "OK", "Cancel", cb, null) leaves isEdit false, but
                    // cb is set, so this branch still sends the typed text to cb.
                    if (editConfirm_btnClickListener != null) {
                        layout.findViewById(R.id.tv_sure).setOnClickListener(v -> {
                            editConfirm_btnClickListener.click(((EditText) layout.findViewById(R.id.edt)).getText().toString(), dialog);
                        });
                    } else {
                        // With no edit callback, confirm only closes the dialog.
                        layout.findViewById(R.id.tv_sure).setOnClickListener(v -> {
                            dialog.dismiss();
                        });
                    }
                }
            } else {
                // Without confirm text the button is set to GONE, so it takes no space in the row.
                layout.findViewById(R.id.tv_sure).setVisibility(View.GONE);
            }
            //取消
            if (cancel_btnText != null) {
                ((TextView) layout.findViewById(R.id.tv_cancel)).setText(cancel_btnText);
                // The negative callback receives BUTTON_NEGATIVE, and the dialog stays open unless
                // that callback dismisses it.
                if (cancel_btnClickListener != null) {
                    layout.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                        cancel_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    });
                } else {
                    layout.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
                        dialog.dismiss();
                    });
                }
            } else {
                layout.findViewById(R.id.tv_cancel).setVisibility(View.GONE);
            }
            /**
             * 显示内容
             */
            if (message != null) {
                ((TextView) layout.findViewById(R.id.tv_content)).setText(message);
            }
            // setContentView clears the dialog content and adds the layout again, so the layout
            // ends up attached once, with this call's params replacing those passed to
            // addContentView above.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
