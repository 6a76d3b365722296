package com.garbenia.app.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.garbenia.app.base.BaseApplication
import com.garbenia.app.model.base.BaseResult
import com.garbenia.isLogin

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LocationService : Service() {


    var mLocationClient: LocationClient? = null
    private val locationListener = LocationListener()


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            mLocationClient = LocationClient(applicationContext)
            mLocationClient!!.registerLocationListener(locationListener)
            val option = LocationClientOption()
            option.setIsNeedAddress(true)
            option.setNeedNewVersionRgc(true)
            option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
            option.setScanSpan(60 * 1000)
            mLocationClient!!.locOption = option
            mLocationClient!!.start()
        } catch (e: java.lang.Exception) {
            Log.e("LocationService", e.message)
        } finally {
            // 无论定位是否启动成功，都按默认方式返回
            return super.onStartCommand(intent, flags, startId)
        }
    }

    class LocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            val isLogin = isLogin(BaseApplication.getInstance())
            if (isLogin) {

                ServiceGenerator.webApi().uploadLocation(location.longitude, location.latitude)
                        .subscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseSubscriber<BaseResult>(BaseApplication.getInstance(), false) {
                            override fun onNext(myFollowInfoJson: BaseResult) {
                            }
                        })
            }

        }
    }


}
