/*
 * Lets the user type a short special-service name and submits it to the web API. The right
 * title-bar action checks the field and calls addService, which sends the request off the main
 * thread and closes the screen when the server replies with code 0. A text watcher keeps the entry
 * to at most six characters.
 */
package com.garbenia.app.ui.institutions

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.model.InstitutionAddServiceJson
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.ToastUtils

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionAddserviceActivity : BaseActivity() {
    override fun findViews() {
        serviceEdit = findViewById<EditText>(R.id.institution_addservice_edit) as EditText

    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text = "确定"
        findViewById<TextView>(R.id.tv_title).text = "添加特色服务"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })

        findViewById<TextView>(R.id.tv_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Only an empty field is refused, so a name made only of spaces still goes
                // through.
                if (serviceEdit.text.toString().isNotEmpty()) {
                    addService(serviceEdit.text.toString())
                } else {
                    ToastUtils.show("请填写特色服务")
                }
            }

        })

        serviceEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // For example, pasting seven characters keeps the first six, moves the cursor to
                // the end at 6 and shows a toast. The setText call fires this method again, but
                // the length is then 6, so it does not loop.
                if (p0.toString().length > 6) {
                    serviceEdit.setText(p0.toString().subSequence(0, 6))
                    serviceEdit.setSelection(serviceEdit.text.toString().length)
                    ToastUtils.show("超过长度")
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_addservice)
        setStateBar(R.color.white)
    }

    lateinit var serviceEdit: EditText

    private fun addService(name: String) {
        // The request runs on an io thread and the reply is handled on the main thread, where the
        // toasts and finish() touch the UI.
        ServiceGenerator.webApi().addInstitutionSpecailService(name).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscriber<InstitutionAddServiceJson>(this, true) {
            override fun onNext(t: InstitutionAddServiceJson?) {
                if (t != null) {
                    // A null reply is ignored, and any code other than 0 shows the server's
                    // message and keeps the screen open.
                    if (t.code == 0) {
                        ToastUtils.show(" 添加成功")
                        finish()
                    } else {
                        ToastUtils.show(t.message)
                    }
                }
            }

        })
    }
}
