/*
 * Shows the user's institution list screen: initData sets the layout, findViews looks up the
 * RecyclerView, and initViews titles the bar, registers a broadcast receiver and attaches an
 * adapter built from this activity. The receiver listens for one custom action while the activity
 * lives and is unregistered in onDestroy. No data is loaded into the adapter in this class.
 */
package com.garbenia.app.ui.institutions

import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.ui.institutions.adapter.InstitutionMyRecyclerviewAdapter

class InstitutionMyActivity : BaseActivity() {
    override fun findViews() {
        mrecyclerView = findViewById<RecyclerView>(R.id.institution_my_recyclerview)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "我的机构"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        regist()
        initRecylcerView()

    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_my)
        setStateBar(R.color.white)
    }


    private var mrecyclerView: RecyclerView? = null
    private var minstitutionMyRecyclerviewAdapter: InstitutionMyRecyclerviewAdapter? = null
    /**
     * Built with the activity at construction time. The same instance has to be passed to both
     * registerReceiver and unregisterReceiver, or the unregister call throws
     * IllegalArgumentException.
     */
    private var reciever = MyFinishReciever(this)

    private fun regist() {
        var filter = IntentFilter();
        filter.addAction("android.guestcount.choice.action")
        registerReceiver(reciever, filter)

    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(reciever)
    }

    fun initRecylcerView() {
        minstitutionMyRecyclerviewAdapter = InstitutionMyRecyclerviewAdapter(this)
        mrecyclerView?.layoutManager = LinearLayoutManager(this)
        mrecyclerView?.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        mrecyclerView?.adapter = minstitutionMyRecyclerviewAdapter
    }
}
