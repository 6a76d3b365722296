package com.garbenia.app.ui

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.garbenia.app.R
import com.garbenia.app.extension.click
import com.garbenia.app.ui.home.MainActivity
import com.garbenia.isLogin
import org.jetbrains.anko.startActivity
import android.app.Activity

/**
 * 启动屏界面
 */
class SplashActivity : Activity() {
    private var counter = 5
    /**
     * Fires once, 2000 ms after initViews queues it for a logged-in user, then opens the main
     * screen and closes the splash. Closing the splash first drops it.
     */
    private val mCountHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            enterMain()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ImmersionBar.with(this).transparentBar().init()
        SplashContext.enterMain = false
        initViews()
    }

    fun initViews() {
        if (isLogin(this,false)) {
            findViewById<Button>(R.id.bt_login).visibility = View.GONE
            findViewById<TextView>(R.id.bt_youke).visibility = View.GONE
            // Only logged-in users advance on their own. Everyone else must tap login or guest,
            // which stay visible only for them.
            runOnUiThread { mCountHandler.sendEmptyMessageDelayed(0, 2000) }
        } else {
            findViewById<Button>(R.id.bt_login).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bt_youke).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.bt_login).click {
            // Set before leaving by either button.
            SplashContext.loaded = true
            startActivity<LoginActivity>("is_from_splash" to true)
            finish()
        }
        findViewById<TextView>(R.id.bt_youke).click {
            SplashContext.loaded = true
            enterMain()
            finish()
        }
    }

    fun initData(savedInstanceState: Bundle?) {

    }

    override fun onDestroy() {
        mCountHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun enterMain() {
        // The flag lives in a process-wide object and is cleared in onCreate, so once it is set,
        // later calls from the same splash skip starting MainActivity.
        if (!SplashContext.enterMain) {
            startActivity<MainActivity>()
            finish()
        }
        SplashContext.enterMain = true
    }
}
