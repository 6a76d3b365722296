/*
 * Runs a four-step onboarding flow in one activity: role, then sex, then followed grades, then
 * followed subjects. Each step is a new fragment placed in fl_content. currentFragmentPosition
 * records the step, and the back and next header buttons switch on it. Role and sex are kept in
 * fields. Grade and subject choices live as isSelect flags on the NoteFIlterDataUtil singleton's
 * lists, so they survive fragment replacement. Submitting first updates the profile, then follows
 * the chosen categories, and only after both succeed opens MainActivity.
 */
package com.garbenia.app.ui.profile

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.CategoryInfoJson
import com.garbenia.app.model.req.PostCategoryIds
import com.garbenia.app.model.req.PutUserProfileInfo
import com.garbenia.app.model.resp.FollowCategoryJson
import com.garbenia.app.model.resp.PutUserProfileJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.home.MainActivity
import com.garbenia.app.utils.NoteFIlterDataUtil
import com.garbenia.app.utils.ToastUtils
import com.garbenia.saveIsCollect
import org.jetbrains.anko.startActivity
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 收集用户信息
 */
class CollectUserInfoActivity : BaseActivity() {

    /**
     * 角色：0学生；1家长；2老师
     */
    var intRole: Int = 0
    /**
     * Set by selectSex from the sex fragment's position and sent unchanged as payload.sex; it
     * stays 1 until a sex is chosen.
     */
    var intSex: Int = 1
    /**
     * Step index: 0 role, 1 sex, 2 grade, 3 subject. Every navigation path must update it together
     * with the fragment and title, because both header buttons branch on it.
     */
    var currentFragmentPosition = 0

    override fun findViews() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        // The grade and subject steps read and write their selections in this singleton's collect
        // data, which is reset here.
        NoteFIlterDataUtil.getInstance().resetCollectData()
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "选择角色"
        findViewById<TextView>(R.id.tv_back).visibility = View.INVISIBLE
        // The flow always opens on the role step, with back hidden since step 0 has nothing before
        // it.
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, CollectUserInfoRoleFragment()).commit()

        currentFragmentPosition = 0

        // Steps one page backward by building a new fragment, so the page's views are recreated
        // while grade and subject flags persist in the singleton; at step 0 it does nothing.
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            when(currentFragmentPosition){
                1 -> {
                    supportFragmentManager.beginTransaction().replace(R.id.fl_content, CollectUserInfoRoleFragment()).commit()
                    currentFragmentPosition = 0
                    findViewById<TextView>(R.id.tv_title).text = "选择角色"
                    // Returning to the role step hides back again.
                    findViewById<TextView>(R.id.tv_back).visibility = View.GONE
                }
                2 -> {
                    currentFragmentPosition = 1
                    supportFragmentManager.beginTransaction().replace(R.id.fl_content, CollectUserInfoSexFragment()).commit()
                    findViewById<TextView>(R.id.tv_title).text = "选择性别"
                    // Next is hidden on the sex step because steps 0 and 1 advance by tapping an
                    // option, not through next.
                    findViewById<TextView>(R.id.tv_nex).visibility = View.GONE
                }
                3 -> {
                    currentFragmentPosition = 2
                    supportFragmentManager.beginTransaction().replace(R.id.fl_content, CollectUserInfoAgeFragment()).commit()
                    findViewById<TextView>(R.id.tv_title).text = "选择年级"
                    // Restores the label that was changed to submit on entering step 3.
                    findViewById<TextView>(R.id.tv_nex).text = "下一步"
                }

            }

        }

        // Only steps 2 and 3 react to next; at 0 and 1 a tap does nothing.
        findViewById<TextView>(R.id.tv_nex).setOnClickListener {
            when(currentFragmentPosition){
                2 -> {
                    val arrData = NoteFIlterDataUtil.getInstance().collectGrades
                    // An empty list or one with nothing selected makes isAdd false, so only the
                    // toast appears and the step stays.
                    if (isAdd(arrData).not()) {
                        ToastUtils.show("请选择您关注的年级")
                    }else{
                        currentFragmentPosition = 3
                        supportFragmentManager.beginTransaction().replace(R.id.fl_content, CollectUserInfoClassesFragment()).commit()
                        findViewById<TextView>(R.id.tv_title).text = "选择学科"
                        findViewById<TextView>(R.id.tv_nex).text = "提交"
                    }
                }
                3 -> {
                    val arrData = NoteFIlterDataUtil.getInstance().collectSubjects
                    if (isAdd(arrData).not()) {
                        ToastUtils.show("请选择您关注的学科")
                    }else{
                        // Submission starts only once at least one subject is selected.
                        submmit()
                    }
                }
            }
        }

        NoteFIlterDataUtil.getInstance().initData()
    }

    /**
     * Returns true at the first item with isSelect set, and false for an empty list or no
     * selection; for flags [false, true, false] it returns at the second item.
     */
    private fun isAdd(grades: List<CategoryInfoJson.CategoryInfo>): Boolean {
        for (item in grades) {
            if (item.isSelect) {
                return true
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collect_user_info)
    }

    /**
     * Called by the role fragment with 0, 1 or 2; stores the role, moves to step 1 and makes back
     * visible.
     */
    fun selectRole(position: Int) {
        intRole = position
        currentFragmentPosition = 1
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, CollectUserInfoSexFragment()).commit()
        findViewById<TextView>(R.id.tv_title).text = "选择性别"
        findViewById<TextView>(R.id.tv_back).visibility = View.VISIBLE
    }

    /**
     * Stores the sex fragment's position, moves to step 2 and shows next labelled for advancing.
     */
    fun selectSex(position: Int) {
        intSex = position
        currentFragmentPosition = 2
        supportFragmentManager.beginTransaction().replace(R.id.fl_content, CollectUserInfoAgeFragment()).commit()
        findViewById<TextView>(R.id.tv_title).text = "选择年级"
        findViewById<TextView>(R.id.tv_nex).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_nex).text = "下一步"
    }

    /**
     * First of two chained requests; followCategory runs only after this profile update returns
     * code 0.
     */
    fun submmit(){
        val payload = PutUserProfileInfo()
        payload.sex = intSex
        // Any intRole outside 0 to 2 leaves payload.role at the default PutUserProfileInfo gives
        // it.
        when (intRole) {
            0 -> payload.role = "user"
            1 -> payload.role = "parent"
            2 -> payload.role = "teacher"
        }

        // Work runs on the io scheduler and results on the main thread, so the toasts and
        // navigation below touch views on the main thread.
        ServiceGenerator.webApi().updateProfileInfo(payload)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<PutUserProfileJson>(mContext, true){
                    override fun onNext(data: PutUserProfileJson?) {
                        // A null response is ignored: no toast, no navigation, and the user stays
                        // on the subject step.
                        if (data != null) {
                            if (data.code == 0) {
                                followCategory()
                            }else{
                                ToastUtils.show(data.message)
                            }
                        }
                    }

                    override fun onError(e: Throwable?) {
                        // After the base handling a generic toast shows; pressing submit again
                        // repeats the profile update before following.
                        super.onError(e)
                        ToastUtils.show("服务器异常")
                    }

                })

    }

    /**
     * Collects the ids of selected grades and then selected subjects into one list. For example,
     * grades 3 and 5 plus subject 12 give [3, 5, 12], posted as one PostCategoryIds.
     */
    private fun followCategory(){
        val newArr = ArrayList<Long>()
        for (item in NoteFIlterDataUtil.getInstance().collectGrades) {
            if (item.isSelect) {
                newArr.add(item.id)
            }
        }
        for (item in NoteFIlterDataUtil.getInstance().collectSubjects) {
            if (item.isSelect) {
                newArr.add(item.id)
            }
        }
        ServiceGenerator.webApi().followCategories(PostCategoryIds(newArr))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<FollowCategoryJson>(mContext, true){
                    override fun onNext(data: FollowCategoryJson?) {
                        if (data != null) {
                            if (data.code == 0) {
                                // Marks collection as done only after both requests succeed, then
                                // finishes this activity so back does not return into the flow.
                                saveIsCollect(this@CollectUserInfoActivity,1)
                                startActivity<MainActivity>()
                                finish()
                            }else{
                                ToastUtils.show(data.message)
                            }
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ToastUtils.show("服务器异常")
                    }

                })
    }

}
