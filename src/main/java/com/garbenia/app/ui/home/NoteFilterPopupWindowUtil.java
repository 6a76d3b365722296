/*
 * Builds the option lists for the note filters and shows each one in a NoteFilterPopupWindow below
 * the tapped view. The category filters take their entries from NoteFIlterDataUtil, put a leading
 * entry with id 0 at the front and go through showPopu, which sizes the lists from the screen
 * width. The media-type and sort filters build fixed option lists and use the single-level mode.
 * Every show call creates a new window and stores it in filterPopupWindow, replacing the earlier
 * reference.
 */
package com.garbenia.app.ui.home;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.garbenia.app.bean.SearchMediaBean;
import com.garbenia.app.model.CategoryInfoJson;
import com.garbenia.app.utils.NoteFIlterDataUtil;
import com.lorvilia.cameralibrary.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteFilterPopupWindowUtil {
    private static NoteFilterPopupWindowUtil instance = null;

    /**
     * Lazily creates the one shared instance. The second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static NoteFilterPopupWindowUtil getInstance() {
        if (instance == null) {
            synchronized (NoteFilterPopupWindowUtil.class) {
                if (instance == null) {
                    instance = new NoteFilterPopupWindowUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only the most recently shown popup is held here.
     */
    NoteFilterPopupWindow filterPopupWindow = null;

    /**
     * Shows grades as two-level categories. The list is one entry with id 0 and isCanSelected
     * false, followed by getGrades() in order.
     */
    public  void showSelectAge(Activity activity, View ageTv, CategoryInfoJson.CategoryInfo selectAge, final NoteFilterPopupWindow.OnSelectCategoryListener listener, boolean isRootOfNode, int parentLeftMargin, int childLeftMargin) {
        ArrayList<CategoryInfoJson.CategoryInfo> strAges = new ArrayList<>();


        List<CategoryInfoJson.CategoryInfo> strAge = NoteFIlterDataUtil.getInstance().getGrades();

        CategoryInfoJson.CategoryInfo pCategoryInfo = new CategoryInfoJson.CategoryInfo();
        pCategoryInfo.id = 0;
        pCategoryInfo.name = "全部学龄";
        pCategoryInfo.isCanSelected = false;
        strAges.add(pCategoryInfo);


        strAges.addAll(strAge);
        showPopu(strAges, activity, ageTv, selectAge,listener, isRootOfNode, parentLeftMargin, childLeftMargin);
    }


    /**
     * Same as showSelectAge but with subjects from getSubjects().
     */
    public  void showSelectClasses(final FragmentActivity context, View classTv, CategoryInfoJson.CategoryInfo classes, final NoteFilterPopupWindow.OnSelectCategoryListener listener, boolean isRootOfNode, int parentLeftMargin ,int childLeftMargin) {
        ArrayList<CategoryInfoJson.CategoryInfo> data =new ArrayList<>();

        List<CategoryInfoJson.CategoryInfo> strAge = NoteFIlterDataUtil.getInstance().getSubjects();

        CategoryInfoJson.CategoryInfo pCategoryInfo = new CategoryInfoJson.CategoryInfo();
        pCategoryInfo.id = 0;
        pCategoryInfo.isCanSelected = false;
        pCategoryInfo.name = "全部学科";
        data.add(pCategoryInfo);
        data.addAll(strAge);
        showPopu(data, context, classTv, classes,listener,isRootOfNode,parentLeftMargin,childLeftMargin);
    }


    private  void showPopu(List<CategoryInfoJson.CategoryInfo> strAge, Activity context, View classTv, CategoryInfoJson.CategoryInfo classes, final NoteFilterPopupWindow.OnSelectCategoryListener listener, boolean isRootOfNode, int parentLeftMargin , int childLeftMargin) {
        final int SCREEN_WIDTH = ScreenUtils.getScreenWidth(context);
        int popWidth = SCREEN_WIDTH;
        // List height scales with screen width. On a 1080 px wide screen it is 1080 / 1.25 = 864
        // when isRootOfNode is true and 1080 / 1.875 = 576 otherwise; the casts drop any fraction.
        int popHeight = isRootOfNode ? (int) (SCREEN_WIDTH / 1.25) : (int) (SCREEN_WIDTH / 1.875);
        filterPopupWindow = new NoteFilterPopupWindow(context,popWidth,popHeight);
        // Data is set before showing so the lists have adapters when the window appears; the
        // window height itself is set inside showAsDropDown.
        filterPopupWindow.setDatas(strAge,classes,context,parentLeftMargin,childLeftMargin,listener);

        filterPopupWindow.showAsDropDown(classTv);
    }

    public  void showSelectNodeType(Activity context, View tv, SearchMediaBean type, int leftMargin , final NoteFilterPopupWindow.OnSelectMeidaListener listener) {
        final int SCREEN_WIDTH = ScreenUtils.getScreenWidth(context);

        // A list height of -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so each list
        // fills the space the popup gives it.
        filterPopupWindow = new NoteFilterPopupWindow(context,SCREEN_WIDTH,-1);
        List<SearchMediaBean> data  = new ArrayList<>();

        // Entries get ids 0, 1 and 2 in list order along with a type key. The first is built
        // through the four-argument constructor with false as its last value.
        SearchMediaBean searchMediaBeanAll  = new SearchMediaBean("全部类型",0,"",false);
        data.add(searchMediaBeanAll);

        SearchMediaBean searchMediaBeanImg  = new SearchMediaBean("图文笔记",1,"image");
        data.add(searchMediaBeanImg);

        SearchMediaBean searchMediaBeanVideo  = new SearchMediaBean("视频笔记",2,"video");
        data.add(searchMediaBeanVideo);


        // type is highlighted only if it equals one of these freshly built beans.
        filterPopupWindow.setALlDatas(data,type,context,leftMargin,listener);

        filterPopupWindow.showAsDropDown(tv);
    }

    public  void showSelectSortType(Activity context, View tv, SearchMediaBean type, int leftMargin , final NoteFilterPopupWindow.OnSelectMeidaListener listener) {
        final int SCREEN_WIDTH = ScreenUtils.getScreenWidth(context);

        filterPopupWindow = new NoteFilterPopupWindow(context,SCREEN_WIDTH,-1);
        List<SearchMediaBean> data  = new ArrayList<>();

        // Four sort entries with ids 0 to 3. The first two share the same key, so they differ only
        // in id, label and the extra constructor flag on the first.
        SearchMediaBean searchMediaBeanAll  = new SearchMediaBean("默认排序",0,"default",false);
        data.add(searchMediaBeanAll);

        SearchMediaBean searchMediaBeanImg  = new SearchMediaBean("综合排序",1,"default");
        data.add(searchMediaBeanImg);

        SearchMediaBean searchMediaBeanVideo  = new SearchMediaBean("最新笔记",2,"new");
        data.add(searchMediaBeanVideo);

        SearchMediaBean searchMediaBeanVideo1  = new SearchMediaBean("最热笔记",3,"hot");
        data.add(searchMediaBeanVideo1);


        filterPopupWindow.setALlDatas(data,type,context,leftMargin,listener);

        filterPopupWindow.showAsDropDown(tv);
    }
}
