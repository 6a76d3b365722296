/*
 * Shows a full-width drop-down popup with two side-by-side lists for picking a filter value.
 * setDatas fills the left list with categories. Tapping a category that has children loads them
 * into the right list, while tapping one without children reports it to the listener and closes
 * the popup. setALlDatas instead fills only the left list with flat options, and each of those
 * reports and closes. Both lists use BaseTextAdapter, which keeps its own copy of the items,
 * highlights one selected index and hands label text and click handling to the caller's subclass.
 */
package com.garbenia.app.ui.home;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenia.app.R;
import com.garbenia.app.bean.SearchMediaBean;
import com.garbenia.app.model.CategoryInfoJson;

import java.util.ArrayList;
import java.util.List;

public class NoteFilterPopupWindow extends PopupWindow {
    private Activity activity;
    private RecyclerView recyclerParent;
    private RecyclerView recyclerChild;
    private BaseTextAdapter<CategoryInfoJson.CategoryInfo> parentAdapter;
    private BaseTextAdapter<CategoryInfoJson.CategoryInfo>  childAdapter;

    private BaseTextAdapter<SearchMediaBean> parentMediaAdapter;



    /**
     * The height argument sizes both lists, not the window; the window's own height is set later
     * in showAsDropDown. Outside-touchable plus focusable with a transparent background lets a tap
     * outside the popup close it.
     */
    public NoteFilterPopupWindow(Activity context, int width, int height) {
        super(context);
        activity = context;
        popupWindow = this;
        setWidth(width);//设置宽度
        setOutsideTouchable(true);//设置外部可点击
        setFocusable(true);//设置可获取焦点
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(context).inflate(R.layout.popu_recycler, null,false);
        recyclerParent = (RecyclerView) view.findViewById(R.id.recycler1);
        recyclerParent.setLayoutManager(new LinearLayoutManager(context));
        recyclerParent.getLayoutParams().height = height;
        recyclerChild = (RecyclerView) view.findViewById(R.id.recycler2);
        recyclerChild.setLayoutManager(new LinearLayoutManager(context));
        recyclerChild.getLayoutParams().height = height;
        view.findViewById(R.id.btn_dimiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
    }

    @Override
    public void showAsDropDown(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        //location[1]只要y轴
        int y = location[1];
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(outMetrics);
        int screenHeight = outMetrics.heightPixels; //获取屏幕高度
        this.setHeight(screenHeight-y - anchor.getHeight());   //这样popupWindow身高就不会包括顶部了
        super.showAsDropDown(anchor);
    }

    /**
     * Builds both adapters fresh on every call, replacing any earlier ones. childContent is passed
     * as the selection to both lists, so it is highlighted in whichever list holds an equal item.
     * The right list starts empty and only gets rows when a parent with children is tapped.
     */
    public void setDatas(final List<CategoryInfoJson.CategoryInfo> parentContent, CategoryInfoJson.CategoryInfo childContent, Activity context,  int parentLeftMargin ,int childLeftMargin,final   OnSelectCategoryListener onSelectCategoryListener ){
        if(recyclerParent!=null) {
            parentAdapter = new BaseTextAdapter<CategoryInfoJson.CategoryInfo>(parentContent, context,parentLeftMargin) {
                @Override
                protected void onItemClick(CategoryInfoJson.CategoryInfo item) {
                    // A parent with children only fills the right list and leaves the popup open;
                    // a parent whose children are null or empty is itself the final choice. The
                    // childAdapter field is read at click time, by which point it has been
                    // assigned further down in this method.
                    if(item.children!=null&&item.children.size()>0) {
                        childAdapter.refreshData(item.children);// 设置 子列表
                    }else{
                        if(onSelectCategoryListener!=null&&item!=null){
                            onSelectCategoryListener.onSelectCateGory(item);
                        }
                        dismiss();
                    }
                }

                @Override
                protected String getStringFromBean(CategoryInfoJson.CategoryInfo bean) {
                    return bean.name;
                }
            };
            parentAdapter.setSelectText(childContent);
            recyclerParent.setAdapter(parentAdapter);
        }
        if(recyclerChild!=null){
            childAdapter = new BaseTextAdapter<CategoryInfoJson.CategoryInfo>(new ArrayList<CategoryInfoJson.CategoryInfo>(),context,childLeftMargin) {
                @Override
                protected String getStringFromBean(CategoryInfoJson.CategoryInfo bean) {
                    return bean.name;
                }

                @Override
                protected void onItemClick(CategoryInfoJson.CategoryInfo item) {
                    if(onSelectCategoryListener!=null&&item!=null){
                        onSelectCategoryListener.onSelectCateGory(item);
                    }
                    dismiss();
                }

            };
            childAdapter.setSelectText(childContent);
            recyclerChild.setAdapter(childAdapter);
        }
    }

    /**
     * Single-level variant: only the left list gets an adapter, and the margin given here is
     * applied to its rows. Every item tap reports the item and dismisses.
     */
    public void setALlDatas(final List<SearchMediaBean> parentContent, SearchMediaBean childContent,  Activity context,   int childLeftMargin ,final   OnSelectMeidaListener onSelectMeidaListener ){
        if(recyclerParent!=null) {
            parentMediaAdapter = new BaseTextAdapter<SearchMediaBean>(parentContent, context,childLeftMargin) {
                @Override
                protected void onItemClick(SearchMediaBean item) {
                        if(onSelectMeidaListener!=null&&item!=null){
                            onSelectMeidaListener.onSelectMedia(item);
                        }
                        dismiss();
                }

                @Override
                protected String getStringFromBean(SearchMediaBean bean) {
                    return bean.name;
                }


            };
            // Highlighting depends on the bean's equals, so a selection taken from an earlier list
            // instance only matches if equality compares values.
            parentMediaAdapter.setSelectText(childContent);
            recyclerParent.setAdapter(parentMediaAdapter);
        }

    }

    /**
     * Holds the single label view of a row inflated from the text layout.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;

        public TextViewHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.text);
        }

    }

    /**
     * Adapter for a one-line text list with at most one highlighted row. It keeps its own copy of
     * the items, so later changes to the caller's list do not show until refreshData.
     * normalSelectText is the highlighted index, and -1 means none.
     */
    public abstract class BaseTextAdapter<T> extends RecyclerView.Adapter<TextViewHolder>{
        private List<T> data = new ArrayList<>();
        private int normalSelectText = -1;
        private Activity activity;
        private int leftMargin = 0;

        /**
         * Copies the given items; a null list throws on addAll.
         */
        public BaseTextAdapter(List<T> data,Activity context,int leftMargin1) {
            this.activity = context;
            leftMargin = leftMargin1;
            this.data.addAll(data);
        }

        public void resetNormalSelect(){
            normalSelectText = -1;
            notifyDataSetChanged();
        }

        /**
         * Finds the index of an item equal to text and highlights it. The loop does not stop at
         * the first match, so with duplicates the last equal item wins. A null or unmatched text
         * leaves the previous selection in place.
         */
        public void setSelectText(T text){
            if(text!=null){
                for(int i = 0; i < data.size();i ++ ){
                    if(data.get(i).equals(text)){
                        normalSelectText = i;
                        notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(activity).inflate(R.layout.text, parent, false);
            return new TextViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, final int position) {
            // Both branches are needed because recycled holders keep the selected state of the row
            // they showed before.
            if(position == normalSelectText){
                holder.text.setSelected(true);
            }else{
                holder.text.setSelected(false);
            }

            ((LinearLayout.LayoutParams)holder.text.getLayoutParams()).leftMargin = leftMargin;

            holder.text.setText(getStringFromBean(data.get(position)));
            // The click handler captures the position at bind time and reads the item from the
            // current data list when tapped.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(data.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Replaces all items and redraws. The highlighted index is kept as is, so it now points at
         * whatever row sits at that position in the new data.
         */
        protected void refreshData(ArrayList<T> data1){
            data.clear();
            data.addAll(data1);
            notifyDataSetChanged();
        }

        protected abstract String getStringFromBean(T bean);

        protected abstract void onItemClick(T item);
    }

    private NoteFilterPopupWindow popupWindow;

    /**
     * Called with the chosen item, either a parent with no children or a row from the child list.
     */
    public interface OnSelectCategoryListener{
        void onSelectCateGory(CategoryInfoJson.CategoryInfo childContent);
    }


    /**
     * Called with the chosen option from a single-level list.
     */
    public interface OnSelectMeidaListener{
        void onSelectMedia(SearchMediaBean childContent);
    }
}
