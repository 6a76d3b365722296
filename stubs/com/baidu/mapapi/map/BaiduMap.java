// Stands in for the Baidu map SDK's BaiduMap (com.baidu.mapapi.map): the map is a renderer, so this keeps
// what is put on it (status, markers, location layer) and draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    private final List<MarkerOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus;
    private MyLocationData locationData;
    private boolean myLocationEnabled;

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public void addOverlay(MarkerOptions options) {
        overlays.add(options);
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }
}
