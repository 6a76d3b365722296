/*
 * Stores and reads string, long and boolean values in one private preferences file named by mTAG,
 * through a shared instance. getInstance builds that instance on first call, and its init opens
 * the file and keeps one editor in the companion. Every write goes through that editor and commits
 * at once, while reads go straight to the preferences object.
 */
package com.landetix.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * @ClassName SharedPreferencesUtil
 * @Description 保存/读取已登录用户的信息工具类
 */
class SharedPreferencesUtil(context: Context) {

    companion object {
        //生成editor
        private lateinit var mEditor: SharedPreferences.Editor
        //生成存储文件对象
        private lateinit var mPreferences: SharedPreferences

        var mTAG =   "test"
            private set

        private var mSharedPreferencesUtil: SharedPreferencesUtil? = null

        /**
         * Returns the same instance on every later call, ignoring the context passed after the
         * first one.
         */
        fun getInstance(context: Context): SharedPreferencesUtil {
            if (mSharedPreferencesUtil == null) {
                mSharedPreferencesUtil = SharedPreferencesUtil(context)
            }
            return mSharedPreferencesUtil as SharedPreferencesUtil
        }
    }

    /**
     * Runs on each construction and replaces the companion's file and editor, which all methods
     * share.
     */
    init {
        mPreferences = context.getSharedPreferences(mTAG, Context.MODE_PRIVATE)
        mEditor = mPreferences.edit()
    }

    /**
     * 方法描述：putSP方法，向SharedPreferences中存入String类型的key-value
     *
     */
    fun putSP(key: String, value: String) {
        mEditor.putString(key, value)
        // commit saves the change synchronously before the method returns.
        mEditor.commit()
    }

    fun putBoolean(key: String, value: Boolean) {
        mEditor.putBoolean(key, value)
        mEditor.commit()
    }

    /**
     * 方法描述：getSP方法，从SharedPreferences中获取String类型值
     *
     */
    fun getSP(key: String, defValue: String?): String? {
        return mPreferences.getString(key, defValue)
    }

    fun getSP(key: String, defValue: Long): Long {
        return mPreferences.getLong(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        mEditor.putLong(key, value)
        mEditor.commit()
    }

    fun getBoolean(key: String, defValue: Boolean?): Boolean? {
        // A null default reads as false, so a missing key yields false, never null.
        return mPreferences.getBoolean(key, defValue ?: false)
    }

    /**
     * 方法描述：removeSP 方法 删除SharedPreferences文件中指定key对的数据项
     *
     */
    fun removeSP(key: String) {
        mEditor.remove(key)
        mEditor.commit()
    }

    /**
     * 方法描述：clear 方法请空SharePreferences文件
     */
    fun clear() {
        mEditor.clear().commit()
    }

}
