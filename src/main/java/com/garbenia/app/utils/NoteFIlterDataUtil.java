/*
 * A lazily created singleton that caches the subject and grade category trees fetched from the web
 * API, plus flat lists of their leaf categories. initData starts both requests on an IO thread and
 * applies the results on the main thread. A list is replaced only when the response code equals
 * the success code; otherwise its old contents stay. The leaf lists are built on first read and
 * cached, so after new trees arrive they stay stale until resetCollectData clears them.
 */
package com.garbenia.app.utils;

import com.garbenia.app.base.BaseApplication;
import com.garbenia.app.model.CategoryInfoJson;
import com.garbenia.app.service.BaseSubscriber;
import com.garbenia.app.service.ServiceGenerator;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoteFIlterDataUtil {
    private static NoteFIlterDataUtil instance;

    public List<CategoryInfoJson.CategoryInfo> getSubjects() {
        return subjects;
    }

    public List<CategoryInfoJson.CategoryInfo> getGrades() {
        return grades;
    }

    private List<CategoryInfoJson.CategoryInfo> subjects = new ArrayList<>();
    private List<CategoryInfoJson.CategoryInfo> grades = new ArrayList<>();
    private List<CategoryInfoJson.CategoryInfo> collectSubjects = new ArrayList<>();
    private List<CategoryInfoJson.CategoryInfo> collectGrades = new ArrayList<>();

    public static NoteFIlterDataUtil getInstance() {
        if (instance == null) {
            // Checks again under the class lock, so two threads that both saw null still create
            // only one instance.
            synchronized (NoteFIlterDataUtil.class) {
                if (instance == null)
                    instance = new NoteFIlterDataUtil();
            }
        }
        return instance;
    }

    public List<CategoryInfoJson.CategoryInfo> getCollectSubjects() {
        // Built only while empty, so a read before subjects arrive returns an empty list and the
        // next read tries again.
        if (collectSubjects.size() == 0) {
            addItemInToCollect(subjects, collectSubjects);
        }
        return collectSubjects;
    }

    private void addItemInToCollect(List<CategoryInfoJson.CategoryInfo> list, List<CategoryInfoJson.CategoryInfo> collect) {
        for (CategoryInfoJson.CategoryInfo item : list) {
            // A category with no children is a leaf; the others are walked depth-first in order,
            // so Math{Algebra, Geometry{Plane}} yields [Algebra, Plane].
            if (item.children == null || item.children.size() <= 0) {
                collect.add(item);
            } else {
                addItemInToCollect(item.children, collect);
            }
        }
    }

    public List<CategoryInfoJson.CategoryInfo> getCollectGrades() {
        if (collectGrades.size() == 0) {
            addItemInToCollect(grades, collectGrades);
        }
        return collectGrades;
    }

    //重置收集的数据
    public void resetCollectData() {
        collectSubjects.clear();
        collectGrades.clear();
    }

    public void initData() {
        //获取科目
        ServiceGenerator.INSTANCE.webApi()
                .getSubjects()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CategoryInfoJson>(BaseApplication.getInstance(), false) {
                    @Override
                    public void onNext(CategoryInfoJson response) {
                        if (response.getCode() == Constants.SUCCESS_CODE) {
                            // Clears before adding, so a repeat call replaces the list instead of
                            // appending to it.
                            subjects.clear();
                            subjects.addAll(response.data);
                        }
                    }
                });
        //获取年级
        ServiceGenerator.INSTANCE.webApi()
                .getGrades()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CategoryInfoJson>(BaseApplication.getInstance(), false) {
                    @Override
                    public void onNext(CategoryInfoJson response) {
                        if (response.getCode() == Constants.SUCCESS_CODE) {
                            grades.clear();
                            grades.addAll(response.data);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }
                });
    }
}
