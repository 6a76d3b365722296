/*
 * Status overlay that inflates layout_prompt into itself and switches between loading, error and
 * empty states by changing its own visibility and the visibility of a text line and a button. Each
 * state method returns this, so calls can be chained. showSuccess hides the whole overlay.
 */
package com.garbenia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbenia.app.R;

public class PromptView extends RelativeLayout {


    private View mRootView;
    private TextView mLoadingText;
    private TextView mLoadingBtn;

    public PromptView(Context context) {
        super(context);
        init();
    }

    public PromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public PromptView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With this as the root, the layout's children are attached here and the returned root is
        // this view itself.
        mRootView = View.inflate(getContext(), R.layout.layout_prompt, this);
        mLoadingText = mRootView.findViewById(R.id.common_loading_text);
        mLoadingBtn = mRootView.findViewById(R.id.common_loading_button);
    }

    /**
     * 加载中
     */
    public PromptView showLoading() {
        // The view is made visible first because showSuccess may have hidden it earlier.
        setVisibility(View.VISIBLE);
        mLoadingText.setText("加载中");
        hideBtnText();
        return this;
    }

    public PromptView hideBtnText() {
        mLoadingBtn.setVisibility(GONE);
        return this;
    }

    /**
     * 加载成功
     */
    public PromptView showSuccess() {
        setVisibility(View.GONE);
        return this;
    }

    /**
     * 加载失败
     */
    public PromptView showError() {
        // The error state alone shows the button as well as the text.
        mLoadingText.setText("加载失败");
        setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingBtn.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 加载成功空数据
     */
    public PromptView showEmpty() {
        // The empty state shows the text with the button hidden, unlike showError.
        mLoadingText.setText("暂无数据");
        setVisibility(View.VISIBLE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingBtn.setVisibility(View.GONE);
        return this;
    }

}
