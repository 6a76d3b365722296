/*
 * Holds flags shared across the whole process: SplashActivity sets loaded when a splash button is
 * used, and uses enterMain so the main screen is started only once.
 */
package com.garbenia.app.ui

object SplashContext {

    var loaded = false

    /** 是否进入了主界面 */
    var enterMain = false

}
