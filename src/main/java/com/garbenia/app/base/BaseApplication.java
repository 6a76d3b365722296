package com.garbenia.app.base;

import android.app.Application;

import com.garbenia.app.model.CategorysInfoJson;
import com.garbenia.app.service.BaseSubscriber;
import com.garbenia.app.service.ServiceGenerator;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's Application: gives the app context to code without one and holds the category tree
 * that the note editor offers.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * The root of the category tree; its list holds the top-level categories. Empty until
     * loadCategoryData has an answer.
     */
    public CategorysInfoJson.CategoryInfo categoryData = new CategorysInfoJson.CategoryInfo();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        categoryData.name = "";
        categoryData.list = new ArrayList<>();
        loadCategoryData();
    }

    /**
     * Fetches the category tree; a failed answer keeps the tree held so far.
     */
    public void loadCategoryData() {
        ServiceGenerator.INSTANCE.webApi().getCategory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<CategorysInfoJson>(this, false) {
                    @Override
                    public void onNext(CategorysInfoJson response) {
                        if (response.getCode() == 0 && response.data != null) {
                            categoryData = response.data;
                        }
                    }
                });
    }
}
