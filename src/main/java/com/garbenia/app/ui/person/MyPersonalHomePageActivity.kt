/*
 * Hosts ProfileNewFragment, created with false, in the fl_content container. Its BaseActivity
 * hooks are empty, so onCreate does all the setup.
 */
package com.garbenia.app.ui.person

import android.os.Bundle

import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.ui.fragment.ProfileNewFragment

class MyPersonalHomePageActivity : BaseActivity() {
    override fun findViews() {
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initViews() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_personal_home_page)
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            val profileNewFragment = ProfileNewFragment.newInstance(false)

            val transaction = supportFragmentManager.beginTransaction()
            // Unlike commit, this does not throw if the state has already been saved.
            transaction.add(R.id.fl_content, profileNewFragment).commitAllowingStateLoss()
        }
    }
}
