/*
 * Shows the institution-apply intro screen, whose button opens InstitutionApplydataActivity. While
 * the activity lives, it keeps a MyFinishReciever registered for one broadcast action, from
 * initViews until onDestroy.
 */
package com.garbenia.app.ui.institutions

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity

class InstitutionApplyActivity : BaseActivity() {

    override fun findViews() {
        applybutton = findViewById<Button>(R.id.institution_apply_openbutton) as Button
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "机构申请"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })

        regist()
        applybutton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                //申请
                var intent = Intent(this@InstitutionApplyActivity, InstitutionApplydataActivity::class.java)
                startActivity(intent)
            }

        })
    }

    lateinit var applybutton: Button

    private fun regist() {
        var filter = IntentFilter()
        filter.addAction("android.guestcount.choice.action")
        registerReceiver(reciever, filter)
    }


    /**
     * This is created along with the activity object, so it already exists when initViews calls
     * regist().
     */
    private val reciever = MyFinishReciever(this)

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here stops delivery to the receiver, which holds this activity. A receiver
        // left registered would leak it.
        unregisterReceiver(reciever)
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_apply)
        setStateBar(R.color.white)
    }

}
