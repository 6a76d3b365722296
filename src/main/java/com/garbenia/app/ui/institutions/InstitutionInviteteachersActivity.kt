/*
 * Shows a searchable list of teachers to invite. Views are bound, the list is set up, and then an
 * unfiltered first page is requested. A successful response is handed to the adapter on the main
 * thread. Searching from the keyboard, or clearing a non-empty search box, requests page 1 again
 * with the current text and is_recommend 0. Pull-to-refresh and load-more only stop their
 * animations and fetch nothing.
 */
package com.garbenia.app.ui.institutions

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.MoreTeachersJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.adapter.InstitutionInvateRcyclerviewAdapter
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionInviteteachersActivity : BaseActivity() {
    lateinit var freshlayout:SmartRefreshLayout
    lateinit var recyclerview:RecyclerView
    lateinit var serchdeletimg:ImageView
    lateinit var serchedit:EditText
    var page:Int=1
    lateinit var madapter: InstitutionInvateRcyclerviewAdapter
    /**
     * These lateinit views must be bound before initViews attaches listeners to them; reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun findViews() {
        freshlayout=findViewById(R.id.institution_inviteteachers_freshlayout)
        recyclerview=findViewById(R.id.institution_inviteteachers_recyclerview)
        serchdeletimg=findViewById(R.id.institution_inviteteachers_serchdeletimg)
        serchedit=findViewById(R.id.institution_inviteteachers_serchedit)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text="邀请老师"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this@InstitutionInviteteachersActivity.finish()
        }

        // The adapter has to exist before the first request, because onNext writes to madapter.
        initRecyclerview()

        // An empty keyword with is_recommend 0 and page 1 loads the first page with no search
        // filter.
        getTeacherList("",0,1)


        // This only ends the refresh indicator; the list is not reloaded.
        freshlayout.setOnRefreshListener {
            freshlayout.finishRefresh()
        }

        freshlayout.setOnLoadMoreListener {
            freshlayout.finishLoadMore()
        }

        serchdeletimg.setOnClickListener {
            // Acts only when the box has text, so tapping it on an empty box sends no request;
            // after clearing, the refetch uses an empty keyword, giving the unfiltered list.
            if (serchedit.text.toString()!=null&&serchedit.text.toString().length!=0){
                serchedit.setText("")
                getTeacherList(serchedit.text.toString(),0,1)
            }
        }

        serchedit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only actionId 0 triggers the search; any other editor action is ignored.
                if (actionId == KeyEvent.KEYCODE_UNKNOWN) {
                    // 隐藏键盘
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        window.decorView.windowToken, 0
                    )
                    getTeacherList(serchedit.text.toString(),0,1)
                }
                // Returning false leaves the action unconsumed, so the system's default handling
                // still runs.
                return false
            }
        })

    }

    override fun initData(savedInstanceState: Bundle?) {
        // findViews looks up ids in this layout, so the content view must be set before the views
        // are bound.
        setContentView(R.layout.activity_institution_inviteteachers)
        setStateBar(R.color.white)
    }

    fun initRecyclerview(){
        madapter= InstitutionInvateRcyclerviewAdapter(this)
        recyclerview.layoutManager=LinearLayoutManager(this)
        recyclerview.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        recyclerview.adapter=madapter
    }

    /**
     * 邀请老师
     */
    private fun getTeacherList(keyword:String, is_recommend:Int, page:Int){
        // The request runs on an IO thread, and results come back on the main thread so the
        // adapter can be updated safely.
        ServiceGenerator.webApi()
            .getMoreTeachers(keyword, is_recommend, page)
            .subscribeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<MoreTeachersJson>(this, true) {
                override fun onNext(teacherjson: MoreTeachersJson) {
                    // Only code 0 updates the list; any other code shows an error toast and leaves
                    // the current items in place.
                    if (teacherjson.code==0){
                        madapter.setlist(teacherjson.data)
                    }else{
                        ToastUtils.show("数据获取出错")
                    }


                }

                // Failures are logged after the base handling, and the list stays as it was.
                override fun onError(e: Throwable?) {
                    super.onError(e)
                    LogUtil.e("service","$e")
                    e?.printStackTrace()
                }

            })
    }
}
