// Stands in for Baidu's location SDK options; the stand-in client only keeps them.
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only Hight_Accuracy is declared here; Baidu's SDK enum also has Battery_Saving and
     * Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    private boolean needDeviceDirect;
    private boolean needAddress;
    private String coorType;
    private LocationMode locationMode;
    private int scanSpan;

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
