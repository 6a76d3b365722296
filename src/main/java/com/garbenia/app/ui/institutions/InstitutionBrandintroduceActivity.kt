/*
 * Edits and submits an institution's brand introduction, capped at 200 characters. initViews loads
 * the stored user profile, fills the field from it, keeps a remaining-character counter in step
 * with the text and wires the confirm button. doSubmit sends the text to the server. On success
 * the returned institution replaces the one in the profile, and the profile is saved locally
 * before the screen closes.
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
import com.garbenia.app.bean.Profile
import com.garbenia.app.model.InstitutionApplyFileJson
import com.garbenia.app.model.req.InstitutionProfileInfo
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.garbenia.getUser
import com.garbenia.saveUser

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class InstitutionBrandintroduceActivity : BaseActivity() {
    private lateinit var brandintroduceEdit: EditText
    private lateinit var numberText: TextView
    /**
     * Loaded in initViews and updated in doSubmit so that the saved user matches the server's
     * reply.
     */
    private lateinit var profile: Profile

    override fun findViews() {
        brandintroduceEdit = findViewById(R.id.institution_brandintroduce_edit)
        numberText = findViewById(R.id.institution_brandintroduce_numbertext)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text = "确定"
        findViewById<TextView>(R.id.tv_title).text = "品牌介绍"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Throws if no user is stored, so this screen needs a logged-in user.
        profile= getUser(this)!!

        // The placeholder text counts as no introduction, so the field stays empty and the counter
        // keeps its layout value.
        if (!profile.institution.profile.equals("该用户尚未品牌描述...")) {
            brandintroduceEdit.setText(profile.institution.profile)
            brandintroduceEdit.setSelection(brandintroduceEdit.text.toString().length)
            // For example, a 150-character introduction sets the counter to 50.
            numberText.setText((200 - brandintroduceEdit.text.toString().length).toString())
        }

        findViewById<TextView>(R.id.tv_right).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empty text shows a toast instead of sending anything.
                if (brandintroduceEdit.text.toString() != null && brandintroduceEdit.text.toString()
                        .length != 0
                ) {
                    doSubmit()
                } else {
                    ToastUtils.show("请填写品牌介绍")
                }
            }
        })

        brandintroduceEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                numberText.text = (200 - s.toString().length).toString()
                // Pasting text that brings the field to 205 characters briefly shows -5. setText
                // then cuts the text to 200, which runs this method again and sets the counter to
                // 0.
                if (s.toString().length > 200) {
                    brandintroduceEdit.setText(s.toString().subSequence(0, 200))
                    // setText moves the cursor back to the start, so it is put at the end again
                    // here.
                    brandintroduceEdit.setSelection(brandintroduceEdit.text.toString().length)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })


    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_brandintroduce)
        setStateBar(R.color.white)
    }

    private fun doSubmit() {
        var request = InstitutionProfileInfo()
        request.profile = brandintroduceEdit.text.toString()
        ServiceGenerator.webApi().addinstitutionprofile(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscriber<InstitutionApplyFileJson>(mContext, true) {
                override fun onNext(t: InstitutionApplyFileJson?) {
                    if (null != t) {
                        // Code 0 means success. Any other code shows the server's message and
                        // keeps the screen open, and a null reply does nothing.
                        if (t!!.code == 0) {
                            // The institution from the server replaces the local one before
                            // saving, so the stored user matches the server's reply.
                            profile.institution = t.data
                            saveUser(this@InstitutionBrandintroduceActivity, profile!!)
                            ToastUtils.show("品牌介绍提交成功")
                            finish()
                        } else {
                            ToastUtils.show(t.message)
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    // The superclass handler runs first, then the error is logged and a failure
                    // toast is shown, and the screen stays open.
                    super.onError(e)
                    LogUtil.e("profile",e.toString())
                    ToastUtils.show("品牌介绍提交失败")
                }
            })
    }
}
