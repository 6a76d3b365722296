/*
 * Builds a popup that lists strings and reports the tapped position to a caller-supplied callback.
 * setData and setTitle only store state, so both must be called before show. show hands off to the
 * base class's initView, and callbackView then wires the adapter, the cancel button and the
 * optional title header. Each chainable setter returns this.
 */
package com.lorvilia.popup;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvilia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 描述：自定义PopupWindow
 */
public class SelectPop extends BasePopupWindow {

    private RecyclerView recycler;
    private PopAdapter adapter;
    private ICallBackSelect iCallBackSelect;
    private String title;

    public interface ICallBackSelect {
        void onSelect(int position);
    }

    /**
     * The layout is pop_select; the false flag is passed to the base class unchanged.
     */
    public SelectPop(Activity act, ICallBackSelect iCallBackSelect) {
        super(act, R.layout.pop_select, false);
        this.iCallBackSelect = iCallBackSelect;
    }


    @Override
    protected void callbackView(View view) {
        // Cancel closes the popup without invoking the selection callback.
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popDismiss();
            }
        });
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(adapter);
        // Only the index is passed on, so position 0 maps to the first string given to setData.
        adapter.setItemClickListener(new PopAdapter.ItemClickListener() {
            @Override
            public void onClick(String title, int position) {
                iCallBackSelect.onSelect(position);
                popDismiss();
            }
        });
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_title);
        TextView tv = (TextView) view.findViewById(R.id.tv_title);
        // TextUtils.isEmpty treats null and "" alike, so either value hides the header and gives
        // the list the round_white background.
        if (TextUtils.isEmpty(title)) {
            ll.setVisibility(View.GONE);
            recycler.setBackgroundResource(R.drawable.round_white);
        } else {
            ll.setVisibility(View.VISIBLE);
            tv.setText(title);
            recycler.setBackgroundResource(R.drawable.round_white_bottom);
        }
    }

    /**
     * Each call builds a new adapter from a copy of the varargs, replacing any earlier list.
     */
    public SelectPop setData(String... titles) {
        List<String> list = new ArrayList<>();
        Collections.addAll(list, titles);
        adapter = new PopAdapter(activity, list);
        return this;
    }


    /**
     * The title is read only when callbackView runs.
     */
    public SelectPop setTitle(String title) {
        this.title = title;
        return this;
    }


    public void show() {
        initView();
    }

}
