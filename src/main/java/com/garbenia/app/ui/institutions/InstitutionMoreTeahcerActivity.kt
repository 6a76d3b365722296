/*
 * Shows the full list of teachers for an institution: it reads a user id from the launching
 * intent, requests the teacher list in the background, converts each returned item into a
 * MoreTeachersMsg and hands the result to a RecyclerView adapter. The base-class hooks split the
 * setup: initData sets the layout, findViews looks up views from it, and initViews wires the title
 * bar, builds the list and starts the request, so the layout must be in place before the lookups
 * run.
 */
package com.garbenia.app.ui.institutions

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.InstitutionTeachersListJson
import com.garbenia.app.model.MoreTeachersMsg
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.adapter.InstitutionMoreTeacherAdapter
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionMoreTeahcerActivity : BaseActivity() {
    /**
     * Both lookups depend on the layout set in initData; without it these lookups find nothing.
     */
    override fun findViews() {
        freshlayout = findViewById(R.id.institution_moreteacher_freshlayout)
        recyclerview = findViewById(R.id.institution_moreteacher_recyclerview)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "全部老师"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this@InstitutionMoreTeahcerActivity.finish()

        }

        // The adapter is created before the request starts, since onNext writes the converted list
        // into madapter.
        initRecyclerview()
        // If the intent carries no "userid" extra, 1 is passed as the id.
        getTeacherList(intent.getIntExtra("userid", 1))

        freshlayout.setOnRefreshListener {
            freshlayout.finishRefresh()
        }
        freshlayout.setOnLoadMoreListener {
            freshlayout.finishLoadMore()
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_more_teahcer)
        setStateBar(R.color.white)
    }

    lateinit var freshlayout: SmartRefreshLayout
    lateinit var recyclerview: RecyclerView
    lateinit var madapter: InstitutionMoreTeacherAdapter

    fun initRecyclerview() {

        madapter = InstitutionMoreTeacherAdapter(this)
        recyclerview?.layoutManager = LinearLayoutManager(this)
        recyclerview?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerview?.adapter = madapter

    }

    //获取机构入驻老师列表
    private fun getTeacherList(user_id: Int) {

        // The request runs on the io scheduler and its result is observed on the main thread, so
        // onNext can update the adapter and show toasts directly.
        ServiceGenerator.webApi().getInstitutionTeacherList(user_id, 0)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<InstitutionTeachersListJson>(this, true) {
                    override fun onNext(teacherjson: InstitutionTeachersListJson) {
                        // Only code 0 counts as success; any other code shows an error toast and
                        // leaves the list as it was. An empty data array gives an empty list,
                        // which is still passed to the adapter.
                        if (teacherjson.code == 0) {
                            // Each response item is copied field by field into a fresh
                            // MoreTeachersMsg in the same order, so three items give a list of
                            // three. A field added to either type is not carried over unless it is
                            // also copied here.
                            val list = ArrayList<MoreTeachersMsg>()
                            for (data in teacherjson.data) {
                                val MoreTeachersMsg = MoreTeachersMsg()
                                MoreTeachersMsg.id = data.id
                                MoreTeachersMsg.user_id = data.user_id
                                MoreTeachersMsg.location = data.location
                                MoreTeachersMsg.avatar = data.avatar
                                MoreTeachersMsg.checking = data.checking
                                MoreTeachersMsg.created_at = data.created_at
                                MoreTeachersMsg.detail_thumbnail = data.detail_thumbnail
                                MoreTeachersMsg.fans_num = data.fans_num
                                MoreTeachersMsg.is_follow = data.is_follow
                                MoreTeachersMsg.is_invited = data.is_invited
                                MoreTeachersMsg.is_top = data.is_top
                                MoreTeachersMsg.list_thumbnail = data.list_thumbnail
                                MoreTeachersMsg.name = data.name
                                MoreTeachersMsg.note_num = data.note_num
                                MoreTeachersMsg.profile = data.profile

                                list.add(MoreTeachersMsg)
                            }
                            madapter?.setlist(list)
                        } else {
                            ToastUtils.show("数据获取出错")
                        }
                    }

                    // Network and parse errors are logged after the base handling, and the list
                    // keeps whatever it showed before.
                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // For a null throwable, toString logs the text "null", and the safe call
                        // skips printStackTrace.
                        LogUtil.e("service", e.toString())
                        e?.printStackTrace()
                    }
                })
    }
}
