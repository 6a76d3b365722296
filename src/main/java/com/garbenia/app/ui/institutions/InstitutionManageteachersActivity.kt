/*
 * Shows the institution's teacher list in a recycler view and fetches it once when the screen is
 * set up. initData sets the layout and status bar colour, and findViews binds the refresh layout
 * and recycler. initViews uses those lateinit fields, so it must run after both. The reply fills
 * the adapter on code 0 and otherwise shows an error toast.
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
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.adapter.InstitutionManageRecyclerviewAdapter
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionManageteachersActivity : BaseActivity()
{
    lateinit var recyclerview: RecyclerView
    lateinit var freshlayout: SmartRefreshLayout
    /**
     * Created in initRecyclerview; reading it earlier throws, as with any unset lateinit property.
     */
    lateinit var madapter: InstitutionManageRecyclerviewAdapter

    override fun findViews()
    {
        freshlayout = findViewById<SmartRefreshLayout>(R.id.institution_manageteachers_freshlayout)
        recyclerview = findViewById<RecyclerView>(R.id.institution_manageteachers_recyclerview)
    }

    override fun initViews()
    {
        findViewById<TextView>(R.id.tv_title).text = "老师管理"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The adapter must exist before the request is made, since the reply handler hands its
        // data to madapter.
        initRecyclerview()
        getTeacherList(0)
        // Pull-to-refresh and load-more only close their indicators; the list is never fetched
        // again, and there is no paging.
        freshlayout.setOnRefreshListener { freshlayout.finishRefresh() }
        freshlayout.setOnLoadMoreListener { freshlayout.finishLoadMore() }
    }

    override fun initData(savedInstanceState: Bundle?)
    {
        setContentView(R.layout.activity_institution_manageteachers)
        setStateBar(R.color.white)
    }

    fun initRecyclerview()
    {
        madapter = InstitutionManageRecyclerviewAdapter(this)
        recyclerview?.layoutManager = LinearLayoutManager(this)
        recyclerview?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerview?.adapter = madapter
    }

    // isTop 未传给接口，始终请求 0
    private fun getTeacherList(isTop: Int)
    {
        // The arguments are fixed at null and 0. The second subscribeOn has no effect in RxJava,
        // because the first one, nearest the source, decides the thread.
        ServiceGenerator.webApi().getInstitutionTeacherList(null, 0).subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<InstitutionTeachersListJson>(this@InstitutionManageteachersActivity, true)
                {
                    override fun onNext(teacherjson: InstitutionTeachersListJson)
                    {
                        if (teacherjson.code == 0)
                            // Any non-zero code gives the same generic toast, and the server's
                            // message is not shown.
                            madapter?.setlist(teacherjson.data)
                        else
                            ToastUtils.show("数据获取出错")
                    }

                    // Errors are logged after the base handling, which closes the loading dialog
                    // and tells of a lost network.
                    override fun onError(e: Throwable?)
                    {
                        super.onError(e)
                        LogUtil.e("service", e.toString())
                        e?.printStackTrace()
                    }
                })
    }
}
