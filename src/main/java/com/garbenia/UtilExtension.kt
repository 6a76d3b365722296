/*
 * Top-level helpers shared across the app: throttled click handling with an optional login gate, a
 * login state read from a Profile stored as JSON under "userinfo", thumbnail choice for notes,
 * network checks, a signed request envelope, number and unit formatting, video frame thumbnails,
 * and a search history kept as one comma-joined string. Every login check, including onClick's,
 * goes through getUser, so clearing "userinfo" logs the user out everywhere. The two click fields
 * are global and shared by every view that uses onClick.
 */
package com.garbenia

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.google.gson.Gson
import com.garbenia.app.bean.Note
import com.garbenia.app.bean.Profile
import com.garbenia.app.bean.Teacher
import com.garbenia.app.ui.LoginActivity
import com.garbenia.app.ui.institutions.InstitutionDetailActivity
import com.garbenia.app.ui.person.PersonalHomePageActivity
import com.garbenia.app.utils.SignUtil
import com.landetix.utils.SharedPreferencesUtil

import java.io.IOException
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Hashtable
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONObject

/**
 * util 工具方法
 */

var currentViewId = -2
/**
 * Shared by all throttled views. The start value -2 differs from View.NO_ID (-1), so the first
 * click on a view without an id is not dropped.
 */
var mLastClickTime = 0L

/**
 * 防重复点击：同一 View 1 秒内的重复点击被忽略；needLogin 为 true 且未登录时跳转登录页
 */
fun View.onClick(needLogin: Boolean = false, action: (View) -> Unit) {
    this.setOnClickListener {
        // A click is dropped only if it repeats the last clicked id within 1000 ms. For example,
        // clicks at 5000 and 5600 drop the second, while one at 6100 passes. A dropped click does
        // not move the window, and clicking another view resets it.
        if (it.id == currentViewId && SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return@setOnClickListener
        }
        currentViewId = it.id
        // The time is stored before the login check, so a click that redirects to login also
        // starts the 1 s window.
        mLastClickTime = SystemClock.elapsedRealtime()
        // isLogin is called with false, so it opens no page of its own; this branch opens the
        // login page with no redirect intent.
        if (needLogin && !(isLogin(it.context, false))) {
            it.context.startActivity(Intent(it.context, LoginActivity::class.java))
            return@setOnClickListener
        }
        action(it)
    }
}


/**
 * 个人详情
 */
fun startPersonDetailActivity(activity: Context, id: Int, type: String) {
    // Only the exact type "institution" opens the institution page with an "id" extra; any other
    // value goes to the personal home page.
    if ("institution" == type) {
        val mIntent = Intent(activity, InstitutionDetailActivity::class.java)
        mIntent.putExtra("id", id)
        activity.startActivity(mIntent)
    } else {
        PersonalHomePageActivity.start(activity, id)
    }
}

/**
 * Joins the tag names with "、", so A, B, C gives "A、B、C"; null tags give "".
 */
fun getUserTagsStr(teacher: Teacher) : String {
    var sb = StringBuffer("")
    if (teacher.tags != null){
        for (bean in teacher.tags!!) {
            if (sb.length == 0) {
                sb.append(bean.name)
            } else {
                sb.append("、" + bean.name)
            }
        }
    }

    return sb.toString()
}

fun getUser(mContext: Context): Profile? {
    // A missing or empty value means logged out. Each call parses the JSON again.
    val userInfo = SharedPreferencesUtil(mContext).getSP("userinfo", null)
    return if (!TextUtils.isEmpty(userInfo)) {
        Gson().fromJson(userInfo, Profile::class.java)
    } else {
        null
    }
}

fun clearUser(mContext: Context) {
    SharedPreferencesUtil(mContext).removeSP("userinfo")
}

/**
 * Returns height/width as a display scale, so 400x300 gives 0.75 and 300x400 gives 1.33. A
 * non-positive ratio, such as a height of 0, falls back to 0.75 or 4/3. A null item or width
 * throws.
 */
fun getShowHeightScale(item: Note?): Double {
    val width = item!!.list_thumbnail_width!!
    val height = item.list_thumbnail_height
    return if (width > height) {
        val scale = (height * 1.0 / width).toDouble()
        if (scale > 0) {
            scale
        } else {
            0.75
        }
    } else if (width == height) {
        1.0
    } else {
        val scale = (height * 1.0 / width).toDouble()
        if (scale > 0) {
            scale
        } else {
            4.0 / 3
        }
    }
}

fun getShowUrl(mContext: Context, item: Note?): String {
    var showUrl = ""
    // A video on Wi-Fi tries the Wi-Fi list thumbnail, then the Wi-Fi detail one, then the list
    // and detail ones. Off Wi-Fi the Wi-Fi thumbnails are skipped. An image tries list, Wi-Fi
    // list, then detail.
    showUrl = if (isVideo(item)) {
        if (isWifiStatus(mContext)) {
            showUrl = item!!.wifi_list_thumbnail
            if (showUrl.isEmpty()) {
                showUrl = item.wifi_detail_thumbnail.toString()
            }
        }

        if (showUrl.isEmpty()) {
            showUrl = item?.list_thumbnail.toString()
        }
        if (showUrl.isEmpty()) {
            showUrl = item?.detail_thumbnail.toString()
        }
        showUrl
    } else {
        showUrl = item?.list_thumbnail.toString()
        if (showUrl.isEmpty()) {
            showUrl = item?.wifi_list_thumbnail.toString()
        }
        if (showUrl.isEmpty()) {
            showUrl = item?.detail_thumbnail.toString()
        }
        showUrl
    }
    return showUrl
}


fun isVideo(item: Note?): Boolean {
    // Any type other than exactly "image", and a null item, counts as video.
    return "image" != item?.type
}


fun isWifiStatus(mContext: Context): Boolean {
    val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetInfo = connectivityManager.activeNetworkInfo
    // Only the active network is checked, so being on mobile data or offline gives false.
    if (activeNetInfo != null && activeNetInfo.type == ConnectivityManager.TYPE_WIFI) {
        return true
    }
    return false
}

/**
 * Stays false until saveIsFirst has run once.
 */
fun isFirst(context: Context): Boolean {
    return SharedPreferencesUtil(context).getBoolean("isFirst", false)!!
}


fun saveIsFirst(context: Context) {
    SharedPreferencesUtil(context).putBoolean("isFirst", true)
}


fun isEmpty(data: String?): Boolean {
    return data == null || data.length == 0
}

/**
 * 是否收藏
 */

fun isCollectInfo(context: Context): Boolean {
    // Logged-out users always get true.
    return if (isLogin(context, false)) {
        SharedPreferencesUtil(context).getBoolean("isCollect", false)!!
    } else {
        true
    }
}

/**
 * 保存是否收藏，便于显示
 */
fun saveIsCollect(context: Context, isCollect: Int) {
    // Only 1 is stored as true; any other value is stored as false.
    SharedPreferencesUtil(context).putBoolean("isCollect", isCollect == 1)
}




fun saveUser(mContext: Context, user: Profile) {
    val mUserSP = SharedPreferencesUtil(mContext)
    var temp: String
    val gson = Gson()
    // The tokens already stored replace those on the incoming profile, so saving a profile that
    // lacks tokens keeps the session. On the first save the user's own tokens are kept.
    if (getUser(mContext) != null) {
        user.access_token = getUser(mContext)?.access_token ?: ""
        user.refresh_token = getUser(mContext)?.refresh_token ?: ""
    }
    temp = gson.toJson(user, Profile::class.java)
    mUserSP.putSP("userinfo", temp)
}



fun deletInstitutino(mContext: Context) {
    val mInitutionSP = SharedPreferencesUtil(mContext)
    mInitutionSP.removeSP("institutioninfo")
}


fun hideInput(context: Activity) {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // peekDecorView is null before the window has a decor view, and then nothing is hidden.
    val v = context.window.peekDecorView()
    if (null != v) {
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }
}


fun deleteUser(mContext: Context) {
    val mUserSP = SharedPreferencesUtil(mContext)
    mUserSP.removeSP("userinfo")
}

fun isLogin(mContext: Context, isToLogin: Boolean = false): Boolean {
    return if (getUser(mContext) == null) {
        if (isToLogin) {
            // The redirect targets the caller's own class with CLEAR_TOP|SINGLE_TOP, so after
            // login an existing instance is brought back. It is passed to the login page as
            // "redirectIntent".
            val mIntent = Intent(mContext.applicationContext, mContext.javaClass)
            mIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            mContext.startActivity(Intent(mContext, LoginActivity::class.java).putExtra("redirectIntent", mIntent))

        }
        false
    } else {
        true
    }
}


fun getBaseParams(reqData: String, apiName: String): String {
    val jsonObject = JSONObject()
    try {
        // reqTime uses the device's default locale and time zone.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        jsonObject.put("channel", "1")
        val calendar = Calendar.getInstance()
        val currentDate = dateFormat.format(calendar.time)
        jsonObject.put("reqTime", currentDate)
        jsonObject.put("reqData", reqData)
        jsonObject.put("apiVersion", "1.0.22")
        if (!TextUtils.isEmpty(apiName)) {
            jsonObject.put("apiName", apiName)
        }
        // The signature is computed over the object before "sign" is added, so only fields put
        // earlier are covered by it. On an exception the fields added so far are returned
        // unsigned.
        val sign = SignUtil.generateSignPlain(jsonObject.toString())
        val md5 = SignUtil.md5(sign)
        jsonObject.put("sign", md5)
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return jsonObject.toString()
}


fun isNetworkAvalible(context: Context): Boolean {
    //得到网络连接信息
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            ?: return false

    //去进行判断网络是否连接
    val info = manager.allNetworkInfo?:return false

    // True if any network reports CONNECTED, not just the active one.
    info.forEach {
        if (it.state == NetworkInfo.State.CONNECTED) {
            return true
        }
    }
    return false
}


fun format(num: Float): String {
    // Always two decimals and at least one integer digit, so 0.5 gives "0.50". The default locale
    // may use a comma as the separator.
    val fNum = DecimalFormat("##0.00")
    return fNum.format(num)
}

fun format(num: Double): Double {
    val fNum = DecimalFormat("##0.00", DecimalFormatSymbols(Locale.US))
    return fNum.format(num).toDouble()
}

fun dp2px(context: Context, dpValue: Float): Int {
    return dp2px(context.resources, dpValue)
}

fun dp2px(res: Resources, dipValue: Float): Int {
    val result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue,
            res.displayMetrics)
    // Rounds half up instead of truncating. At density 1.5, 3dp is 4.5px, which gives 5.
    return BigDecimal(result.toDouble()).setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
}


fun isMobileNO(tel: String): Boolean {
    // Matches exactly 11 digits: a three-digit prefix from the listed ranges, then 8 digits.
    // "13912345678" passes, while "154…" and any 16 prefix fail.
    val num = "^(13[0-9]|15([0-3]|[5-9])|14[579]|17[135678]|18[0-9]|19[0-9])\\d{8}$"
    val p = Pattern.compile(num)   //新建一个模式器
    val m = p.matcher(tel)        //获取一个匹配器
    return m.matches()
}


/**
 * 取视频截图
 * @param filePath  视频路径(本地路径或 http/https/widevine 地址)
 * @param kind  类型(MINI_KIND 最长边缩放到 512，MICRO_KIND 压缩成 96*96)
 */
@Throws(IOException::class)
fun createVideoThumbnail(filePath: String, kind: Int): Bitmap? {
    var bitmap: Bitmap? = null
    val retriever = MediaMetadataRetriever()
    try {
        if (filePath.startsWith("http://")
                || filePath.startsWith("https://")
                || filePath.startsWith("widevine://")) {
            // Network schemes use the overload that takes headers, here an empty map; local paths
            // use the path-only overload.
            retriever.setDataSource(filePath, Hashtable())
        } else {
            retriever.setDataSource(filePath)
        }
        // Takes the sync frame closest to time 0. If anything fails, bitmap stays null and null is
        // returned, while the finally block still releases the retriever.
        bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
    } catch (ex: IllegalArgumentException) {
        ex.printStackTrace()
    } catch (ex: RuntimeException) {
        ex.printStackTrace()
    } finally {
        try {
            retriever.release()
        } catch (ex: RuntimeException) {
            ex.printStackTrace()
        }

    }


    if (bitmap == null) return null

    if (kind == android.provider.MediaStore.Images.Thumbnails.MINI_KIND) {
        // Scale down the bitmap if it's too large (longest side at most 512).
        val width = bitmap.width
        val height = bitmap.height
        val max = Math.max(width, height)
        if (max > 512) {
            // For example, 1920x1080 scales by 512/1920 to 512x288. Smaller frames are kept as
            // they are.
            val scale = 512f / max
            val w = Math.round(scale * width)
            val h = Math.round(scale * height)
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true)
        }
    } else if (kind == android.provider.MediaStore.Images.Thumbnails.MICRO_KIND) {
        // The video thumbnail size is 96 x 96 pixels
        bitmap = ThumbnailUtils.extractThumbnail(bitmap,
                96,
                96,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
    }
    return bitmap
}


fun addKeywordHistory(mContext: Context, keyword: String) {
    val prefs = SharedPreferencesUtil(mContext)
    // Using a set drops duplicates. A keyword that contains a comma is read back as separate
    // entries.
    val currentMap = getKeywordHistory(mContext)
    currentMap?.add(keyword)
    prefs.putSP("history", currentMap!!.joinToString(","))
}

fun getKeywordHistory(mContext: Context): MutableSet<String>? {
    val prefs = SharedPreferencesUtil(mContext)
    val historyStr = prefs.getSP("history", "")
    // A null or empty stored value gives an empty set; otherwise the entries come back in stored
    // order.
    return when {
        TextUtils.isEmpty(historyStr) -> mutableSetOf()
        historyStr != null -> historyStr.split(",").toMutableSet()
        else -> null
    }
}


fun clearKeywordHistory(mContext: Context) {
    val prefs = SharedPreferencesUtil(mContext)
    // Stores "" instead of removing the key, and getKeywordHistory reads that as empty.
    prefs.putSP("history", "")
}
