/*
 * Shows the address passed in the "address" intent extra on a Baidu map. Once location permission
 * is granted, getGeoPointBystr geocodes the address, moves the camera there at zoom 18 and adds a
 * marker. If the address gives no result or the lookup throws an IOException, startlocation runs
 * instead and the map follows the device's own position. The lifecycle overrides pass events on to
 * the MapView that initData assigns, and onDestroy also shuts down location tracking.
 */
package com.garbenia.app.ui.institutions

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.garbenia.app.R
import com.garbenia.app.base.BaseActivity
import com.garbenia.app.utils.LogUtil
import com.garbenia.app.utils.ToastUtils
import com.yanzhenjie.permission.AndPermission
import java.io.IOException
import java.util.Locale

class MapActivity: BaseActivity(){
    /**
     * Assigned in initData; onResume, onPause and onDestroy use it, so those calls depend on
     * initData having run first.
     */
    private lateinit var map:MapView
    private lateinit var locationclient: LocationClient
    private lateinit var locationoption: LocationClientOption

    override fun findViews() {
    }

    override fun onResume() {
        map.onResume()
        super.onResume()
    }
    override fun onPause() {
        map.onPause()
        super.onPause()
    }
    override fun onDestroy() {
        // Turns off the my-location layer before the view is destroyed; the client is then stopped
        // so the one-second fixes started by startlocation end.
        map.map.isMyLocationEnabled=false
        map.onDestroy()
       if(locationclient!=null&&locationclient.isStarted()){
           locationclient.stop()
       }
        super.onDestroy()
    }
    override fun initViews() {

    }
    @SuppressLint("SetTextI18n")
    override fun initData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_map)
        // Before the permission request: a permission already held is granted at once.
        map=findViewById(R.id.institution_map)
        findViewById<TextView>(R.id.tv_title).text="机构地址"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        setStateBar(R.color.white)
        // The client is only created here; startlocation configures and starts it, and that
        // happens only on the fallback paths of getGeoPointBystr.
        locationclient= LocationClient(this)

        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION)
                .onGranted {
                    getGeoPointBystr(this,intent.getStringExtra("address"))
                }.onDenied{
                    ToastUtils.show("获取权限失败")
                }.start()
    }
    /**
     * Turns on GPS and the my-location layer and asks for bd09ll coordinates, which the listener
     * passes straight to the map. The 1000 ms scan span gives a new fix every second rather than a
     * single one. Each call registers a new listener before the client starts.
     */
    fun startlocation(){
        map.map.isMyLocationEnabled=true
        locationoption= LocationClientOption()
        locationoption.setOpenGps(true)
        locationoption.setCoorType("bd09ll")
        locationoption.setScanSpan(1000)
        locationclient.setLocOption(locationoption)
        locationclient.registerLocationListener(MyLocationLisetn(map))
        locationclient.start()
    }
    /**
     * Keeps the MapView it is given, so every fix is drawn on the map that started tracking.
     */
    class MyLocationLisetn(map:MapView): BDAbstractLocationListener() {
        var maps = map
        override fun onReceiveLocation(bdLocation: BDLocation?) {
            if (bdLocation!=null&&maps!=null) {
                // Sends the fix's accuracy radius, direction and position to the my-location
                // layer, then moves the camera there. With a fix every second, the view keeps
                // following the device.
                maps.map.setMyLocationData(
                        MyLocationData.Builder()
                                .accuracy(bdLocation.radius)
                                .direction(bdLocation.direction)
                                .longitude(bdLocation.longitude)
                                .latitude(bdLocation.latitude)
                                .build()
                )
                val latLng =
                        LatLng(bdLocation.latitude, bdLocation.longitude)
                val builder =
                        MapStatus.Builder().target(latLng).zoom(18f)
                maps.map.animateMapStatus(
                        MapStatusUpdateFactory.newMapStatus(
                                builder.build()
                        )
                )
            }
        }
    }
    /**
     * getFromLocationName blocks the calling thread until it returns. Only the first of at most
     * one match is used. A usable match adds a marker. A null or empty result, a null first
     * element or an IOException all fall back to startlocation with a toast.
     */
    fun getGeoPointBystr(context: Context, str: String) {
        LogUtil.e("address",str+"")
        val code = Geocoder(context,Locale.CHINA)
        val latitude: Double
        val longitude: Double
        try {
            val latlngs = code.getFromLocationName(str, 1)
            if (latlngs != null && !latlngs.isEmpty()) {
                val add = latlngs!![0]
                if (add != null) {
                    longitude = add.longitude
                    latitude = add.latitude
                    LogUtil.e("address",longitude.toString()+"   "+latitude)
                    // Uses zoom 18, the same level the location listener uses, so both paths show
                    // the same scale.
                    map.map.animateMapStatus(
                        MapStatusUpdateFactory.newMapStatus(
                            MapStatus.Builder().target(LatLng(latitude, longitude)).zoom(18f).build()
                        )
                    )
                    val option = MarkerOptions()
                        .position(LatLng(latitude, longitude))
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_mine_location))
                        .zIndex(10)
                    map.map.addOverlay(option)
                }else{
                    // A null first element is handled like no match: show the device's position
                    // instead.
                    startlocation()
                    ToastUtils.show("未找到相关地址")
                }
            }
            else{
                // The address could not be geocoded: fall back to the device's own location
                startlocation()
                ToastUtils.show("地址无法解析")
            }
        } catch (e: IOException) {
            // On an IOException the address cannot be geocoded either: fall back to the device's
            // own location and tell the user.
            LogUtil.e("address",e.toString()+"")
            e.printStackTrace()
            startlocation()
            ToastUtils.show("地址无法解析")

        }

    }


}
