// Stands in for the Baidu location SDK's LocationClientOption (com.baidu.location): how LocationClient
// asks for fixes. Address lookups (isNeedAddress, needNewVersionRgc) are kept but not made: no caller
// reads an address.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network. */
        Hight_Accuracy
    }

    boolean openGps;
    /** Milliseconds between fixes; below 1000 a single fix. */
    int scanSpan;
    String coorType = "gcj02";
    boolean isNeedAddress;
    boolean needNewVersionRgc;
    private LocationMode locationMode;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Android gives WGS84 fixes; the type is kept, no conversion is made. */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
        this.needNewVersionRgc = needNewVersionRgc;
    }

    public LocationMode getLocationMode() {
        return locationMode;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
