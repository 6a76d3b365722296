/*
 * Lets the user type an institution address, shows Baidu place suggestions for the typed text, and
 * returns the final text to the screen that opened it. initData sets the layout, findViews looks
 * up the views, and initViews wires the title bar, the text watcher, the suggestion listener and
 * the list. Every non-empty edit sends a suggestion request, and the results come back through the
 * listener into the adapter. Pressing the right-hand button sends the field's text back under the
 * "address" extra with RESULT_OK and closes the screen.
 */
package com.garbenia.app.ui.institutions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener
import com.baidu.mapapi.search.sug.SuggestionResult
import com.baidu.mapapi.search.sug.SuggestionSearch
import com.baidu.mapapi.search.sug.SuggestionSearchOption
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.ui.institutions.adapter.InstitutionDetailAddressRecyclerviewAdapter
import com.garbenia.app.utils.ToastUtils

class InstitutionApplyaddressActivity:BaseActivity(){
    lateinit var recyclerview:RecyclerView
    lateinit var addressedit:EditText

    lateinit var madapter:InstitutionDetailAddressRecyclerviewAdapter

    /**
     * Created along with the activity and released in onDestroy; this one instance serves every
     * request.
     */
    var mSuggestionSearch: SuggestionSearch = SuggestionSearch.newInstance();

    /**
     * These lookups only find the views after initData has set the content view.
     */
    override fun findViews() {
        recyclerview=findViewById(R.id.institution_apply_addaddress_recyclerview)
        addressedit=findViewById(R.id.institution_apply_addaddress_edit)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_right).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text="确定"
        findViewById<TextView>(R.id.tv_title).text="机构地址"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_right).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // An empty field shows a toast and keeps the screen open, so nothing is returned.
                if (addressedit.text.toString()==null||addressedit.text.toString().length==0)
                {
                    ToastUtils.show("地址不能为空")
                }else{
                    val intent=Intent()
                    intent.putExtra("address",addressedit.text.toString())
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }
            }
        })

        // Each change to non-empty text sends one request limited to the city given below, so
        // typing five characters one at a time sends five requests.
        addressedit.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s.toString()!=null&&s.toString().length!=0){
                    mSuggestionSearch.requestSuggestion(SuggestionSearchOption()
                        .city("成都")
                        .keyword(s.toString()))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        mSuggestionSearch.setOnGetSuggestionResultListener(object :OnGetSuggestionResultListener{
            override fun onGetSuggestionResult(p0: SuggestionResult?) {
                // A result with no suggestion list is dropped, and the previous list stays on
                // screen.
                if (p0?.getAllSuggestions()!=null)
                madapter.setlist(p0!!.getAllSuggestions())
            }

        })

        // Must run here because madapter is lateinit and the listener above writes to it as soon
        // as a result arrives.
        initrecyclerview()

    }

    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_institution_applyaddress)
        setStateBar(R.color.white)
    }

    fun initrecyclerview(){
        // The adapter gets the address field as well as the context.
        madapter=InstitutionDetailAddressRecyclerviewAdapter(this@InstitutionApplyaddressActivity,addressedit)
        recyclerview.layoutManager=LinearLayoutManager(this@InstitutionApplyaddressActivity)
        recyclerview.addItemDecoration(DividerItemDecoration(this@InstitutionApplyaddressActivity,DividerItemDecoration.VERTICAL))
        recyclerview.adapter=madapter
    }

    override fun onDestroy() {
        // Releases the search instance that was created with the activity, before the superclass
        // teardown runs.
        mSuggestionSearch.destroy()
        super.onDestroy()
    }


}
