/*
 * Runs a search screen with two panels. One panel is shown while the query is empty and lists hot
 * keywords plus saved history. The other shows results in a two-page pager that stays linked to a
 * tab bar. A query can come from the keyboard's search action, a history tag or a hot keyword row.
 * Each path sets or reads the input text, passes it to SearchUtils.notifyKeyword, and then calls
 * showContentView to switch panels. Emptying the input switches back to the keyword panel and
 * reloads history. mFragments must be filled before the pager adapter is created, because the
 * adapter reads its pages from that list.
 */
package com.garbenia.app.ui.search

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.garbenia.addKeywordHistory
import com.garbenia.clearKeywordHistory
import com.garbenia.getKeywordHistory
import com.garbenia.hideInput
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.bean.Keyword
import com.garbenia.app.extension.hideSoftKeyBoard
import com.garbenia.app.model.TabEntity
import com.garbenia.app.model.resp.HotKeywords
import com.garbenia.app.service.BaseSubscriber
import com.garbenia.app.service.ServiceGenerator

import me.gujun.android.taggroup.TagGroup

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SearchActivity : BaseActivity() {

    /**
     * Holds the pager's pages in tab order: index 0 is the all-results course search and index 1
     * is user search. The order must match getTabEntities.
     */
    val mFragments: ArrayList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews looks up views in this layout, so it has to run after the content view is set
        // here.
        setContentView(R.layout.activity_search)
    }


    override fun findViews() {

    }

    override fun initViews() {

        // The pages are added before the adapter is attached, so getCount already reports 2 when
        // the pager first asks.
        mFragments.add(SearchCourseFragment.create(SearchCourseFragment.FragmentType.ALL))
        mFragments.add(SearchUsersFragment())


        findViewById<FrameLayout>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<EditText>(R.id.et_input).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is handled here. Returning false for any other action
                // leaves it to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val text = findViewById<EditText>(R.id.et_input).text
                    // Whitespace-only input is ignored, yet the action is still consumed by
                    // returning true. When text is present, history and notifyKeyword both receive
                    // it untrimmed.
                    if (!TextUtils.isEmpty(text.trim().toString())) {
                        addKeywordHistory(mContext, findViewById<EditText>(R.id.et_input).text.toString())
                        SearchUtils.notifyKeyword(findViewById<EditText>(R.id.et_input).text.toString())
                        hideInput(mContext)
                        hideSoftKeyBoard(this@SearchActivity)
                        showContentView()
                    }
                    return true
                }
                return false
            }
        })

        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This only reacts when the field becomes empty. Typing new text does not show
                // results; that waits for a search action, a tag click or a keyword click.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_input).text.toString())) {
                    findViewById<LinearLayout>(R.id.ll_search_result).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_keyword_empty).visibility = View.VISIBLE
                    updateTagView()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { finish() }

        findViewById<ViewPager>(R.id.vp_result).setAdapter(MyPagerAdapter(getSupportFragmentManager()))
        findViewById<ViewPager>(R.id.vp_result).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the tab bar in step when the user swipes the pager. onTabSelect below does the
            // reverse, so either control moves the other.
            override fun onPageSelected(position: Int) {
                findViewById<CommonTabLayout>(R.id.tab_layout).setCurrentTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        findViewById<ViewPager>(R.id.vp_result).setCurrentItem(0)

        findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(getTabEntities())
        findViewById<CommonTabLayout>(R.id.tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                findViewById<ViewPager>(R.id.vp_result).setCurrentItem(position, true)
            }

            override fun onTabReselect(position: Int) {
            }
        })
        findViewById<CommonTabLayout>(R.id.tab_layout).setCurrentTab(0)

        // 热搜
        getHotKeywords()

        // 历史记录
        updateTagView()
        findViewById<TagGroup>(R.id.tg_history).setOnTagClickListener(object : TagGroup.OnTagClickListener {
            override fun onTagClick(s: String?) {
                // Setting a non-empty tag text does not trigger the empty-field reset in
                // afterTextChanged, so the results panel stays shown.
                findViewById<EditText>(R.id.et_input).setText(s)
                hideSoftKeyBoard(this@SearchActivity)
                SearchUtils.notifyKeyword(findViewById<EditText>(R.id.et_input).text.toString())
                showContentView()
            }
        })
        findViewById<ImageView>(R.id.iv_clear_history).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Once history is cleared, updateTagView finds no entries and hides the history
                // section.
                clearKeywordHistory(mContext)
                updateTagView()
            }
        })



    }

    /**
     * Panels switch on the raw input text without trimming. The search-action path filters out
     * whitespace-only input before calling this.
     */
    private fun showContentView() {
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_input).text.toString())) {
            findViewById<LinearLayout>(R.id.ll_search_result).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_keyword_empty).visibility = View.VISIBLE
            updateTagView()
        } else {
            findViewById<LinearLayout>(R.id.ll_search_result).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_keyword_empty).visibility = View.GONE
        }
    }

    override fun initData(savedInstanceState: Bundle?) {}


    /**
     * The request runs on the IO scheduler and is delivered on the main thread, so
     * updateHotKeywords can touch views directly. Only a response with code 0 is applied; any
     * other code leaves the current lists as they are. Failures go to BaseSubscriber's onError.
     */
    fun getHotKeywords() {
        ServiceGenerator.webApi().getHotKeywords()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscriber<HotKeywords>(mContext, false) {
                    public override fun onNext(hotKeywords: HotKeywords) {

                        if (hotKeywords.code == 0) {
                            updateHotKeywords(hotKeywords.data)
                        }
                    }

                    public override fun onError(e: Throwable?) {
                        super.onError(e)
                    }
                })
    }


    /**
     * Builds one keyword row: the text, plus a hot icon when isHot is true. Clicking the row
     * searches for that keyword with the same steps as a history tag click.
     */
    fun createKeywordView(keyword: String, isHot: Boolean): View {
        val itemLayout = LinearLayout(mContext)
        itemLayout.orientation = LinearLayout.HORIZONTAL
        val linearParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        // LayoutParams margins are in pixels, so this 10 and the icon's 10 left margin do not
        // scale with screen density.
        linearParams.topMargin = 10
        linearParams.gravity = Gravity.CENTER_VERTICAL

        val textView = TextView(mContext)
        textView.text = keyword
        textView.setTextColor(Color.parseColor("#000000"))
        textView.textSize = 13.0f
        itemLayout.addView(textView)
        if (isHot) {
            val imgView = ImageView(mContext)
            imgView.setImageResource(R.drawable.ic_keyword_hot)
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = 10
            imgView.layoutParams = layoutParams
            itemLayout.addView(imgView)

        }

        itemLayout.layoutParams = linearParams
        itemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<EditText>(R.id.et_input).setText(keyword)
                hideSoftKeyBoard(this@SearchActivity)
                SearchUtils.notifyKeyword(findViewById<EditText>(R.id.et_input).text.toString())
                showContentView()
            }
        })
        return itemLayout
    }

    /**
     * Deals keywords alternately into two columns: even indices go to the first column and odd
     * indices to the second. For example, 5 keywords put indices 0, 2 and 4 in the first column
     * and 1 and 3 in the second. Both columns are cleared first, so repeated calls do not stack
     * rows. An empty list gives the empty range 0..-1 and leaves both columns empty.
     */
    fun updateHotKeywords(keywords: List<Keyword>) {
        findViewById<LinearLayout>(R.id.ll_top_keywords1).removeAllViews()
        findViewById<LinearLayout>(R.id.ll_top_keywords2).removeAllViews()
        val linearParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        linearParams.topMargin = 10
        val size = keywords.size
        for (i in 0..size - 1) {
            if (i % 2 == 0) {
                val textView = TextView(mContext)
                textView.text = keywords[i].keyword
                // A keyword counts as hot only when its hot field equals 1.
                findViewById<LinearLayout>(R.id.ll_top_keywords1).addView(
                        createKeywordView(keywords[i].keyword, keywords[i].hot == 1))

            } else {
                val textView = TextView(mContext)
                textView.text = keywords[i].keyword
                findViewById<LinearLayout>(R.id.ll_top_keywords2).addView(
                        createKeywordView(keywords[i].keyword, keywords[i].hot == 1))
            }


        }

    }


    /**
     * Reloads saved history into the tag group, showing the section only when at least one keyword
     * is stored and hiding it otherwise.
     */
    fun updateTagView() {
        val history = getKeywordHistory(mContext)
        if (history?.size!! > 0) {
            findViewById<LinearLayout>(R.id.ll_history).visibility = View.VISIBLE
            findViewById<TagGroup>(R.id.tg_history).setTags(history!!.toList())
        } else {
            findViewById<LinearLayout>(R.id.ll_history).visibility = View.GONE
        }
    }

    /**
     * The labels here, "全部" and "用户", are in the same order as mFragments, so tab position equals
     * page position.
     */
    private fun getTabEntities(): ArrayList<CustomTabEntity> {
        val result = ArrayList<CustomTabEntity>()
        result.add(TabEntity("全部"))
        result.add(TabEntity("用户"))
        return result
    }


    /**
     * An inner class so it can read the activity's mFragments; getItem hands back those pre-built
     * fragment instances rather than creating new ones.
     */
    inner class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }
    }

}
