/*
 * Popup listing report reasons; choosing one opens InformActivity with that reason and the note
 * id, then closes the popup. setData and setNoteId must be called before the view is built,
 * because callbackView hands the current list to the adapter and the click handler reads both
 * fields. show does nothing but show a toast when no user is logged in.
 */
package com.garbenia.app.ui.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.garbenia.UtilExtensionKt;
import com.garbenia.app.R;
import com.garbenia.app.model.resp.ReasonsJson;
import com.garbenia.app.ui.activity.InformActivity;
import com.garbenia.app.ui.adapter.InformAdapter;
import com.garbenia.app.utils.ToastUtils;
import com.lorvilia.popup.BasePopupWindow;

import java.io.Serializable;
import java.util.ArrayList;

public class InformPop extends BasePopupWindow {
    /**
     * setData replaces this list rather than filling it, so callbackView hands the adapter
     * whatever list is current at that point.
     */
    private ArrayList<ReasonsJson.ReasonsData> list = new ArrayList<>();
    private InformAdapter informAdapter;
    private long noteId;

    public InformPop(Activity activity) {
        super(activity, R.layout.pop_inform, false);
        if (informAdapter == null) {
            informAdapter = new InformAdapter(R.layout.item_inform, list);
        }
    }

    @Override
    protected void callbackView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_inform);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(informAdapter);
        informAdapter.setNewData(list);
        informAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(activity, InformActivity.class);
                // The chosen reason goes as a Serializable extra under "type_data", and the note
                // id goes under "inform_id".
                intent.putExtra("type_data", (Serializable) list.get(position));
                intent.putExtra("inform_id", noteId);
                activity.startActivity(intent);
                dismiss();
            }
        });
        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show() {
        // Without a logged-in user, a login prompt toast is shown and the popup is not built.
        if (UtilExtensionKt.getUser(activity) == null) {
            ToastUtils.show("请先登录账号");
            return;
        }
        initView();
    }

    public void setData(ArrayList<ReasonsJson.ReasonsData> _list) {
        this.list = _list;
    }

    public void setNoteId(long id) {
        noteId = id;
    }
}
