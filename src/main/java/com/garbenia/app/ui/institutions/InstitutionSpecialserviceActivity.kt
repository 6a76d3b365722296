/*
 * Lists an institution's special services and lets the user add more, up to a limit. Each time the
 * activity starts, onStart reads the current user's institution id and requests the service list
 * on a background thread, and the response sets the adapter contents on the main thread. The right
 * title-bar button checks the adapter's current count. Below the limit it opens
 * InstitutionAddserviceActivity; at or above it, it shows a limit dialog whose button dismisses
 * it. Because the reload sits in onStart, returning from the add screen fetches the list again.
 */
package com.garbenia.app.ui.institutions

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.getUser
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.InstitutionServiceListJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.ui.institutions.adapter.InstitutionSpecialServiceRecyclerviewAdapter
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionSpecialserviceActivity : BaseActivity() {

    override fun findViews() {
        mrecyclerView = findViewById(R.id.institutionspecialservice_my_recyclerview)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_right).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text = "添加"

        findViewById<TextView>(R.id.tv_title).text = "特色服务"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            var list = minstitutionspecailadapter?.getlist()

            // With 6 or more services shown, the dialog appears instead. For example, 5 items
            // opens the add screen and 6 does not. The !! requires the adapter to return a list,
            // or the tap throws.
            if (list?.size!! >= 6) {
                dialog.show()
            } else {
                val intent = Intent(this@InstitutionSpecialserviceActivity, InstitutionAddserviceActivity::class.java)
                startActivity(intent)
            }
        }
        // Built once here and reused on every tap, and ServiceOnlick closes it. The click handler
        // above reads it only when a tap arrives, which happens after this assignment.
        dialog = applystateDialog(mContext, "已达到特色服务添加上线", R.mipmap.ic_institution_invite_checkbox_checked, ServiceOnlick())
        initrecyclerview()
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_specialservice)
        setStateBar(R.color.white)
    }

    private lateinit var dialog: Dialog
    private var mrecyclerView: RecyclerView? = null
    private var minstitutionspecailadapter: InstitutionSpecialServiceRecyclerviewAdapter? = null
    override fun onStart() {
        super.onStart()

        // The !! below throws if no user is stored or the user has no institution, so this screen
        // assumes an institution account.
        val user = getUser(mContext)
        val user_id = user?.institution?.user_id
        getServiceList(user_id!!)
    }


    fun initrecyclerview() {
        minstitutionspecailadapter = InstitutionSpecialServiceRecyclerviewAdapter(this)
        mrecyclerView?.layoutManager = LinearLayoutManager(this)
        mrecyclerView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        mrecyclerView?.adapter = minstitutionspecailadapter
    }


    //获取服务列表
    private fun getServiceList(user_id: Int) {
        ServiceGenerator.webApi().getInstitutionSpecialServiceList(user_id)
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<InstitutionServiceListJson>(mContext, true) {
                    override fun onNext(servicejson: InstitutionServiceListJson) {
                        if (servicejson.code == 0) {

                            // A successful response (code 0) passes data straight to the adapter.
                            // Otherwise the server's message is shown as a toast and the list
                            // stays as it was.
                            minstitutionspecailadapter?.setlist(servicejson.data)

                        } else {
                            ToastUtils.show(servicejson.message)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        LogUtil.e("service", e.toString())
                        e?.printStackTrace()
                    }
                })
    }


    inner class ServiceOnlick : View.OnClickListener {

        override fun onClick(v: View?) {
            if (dialog.isShowing){
                dialog?.dismiss()
            }

        }

    }
}
