// Stands in for Baidu's auto-update SDK callback interface.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    void onCheckComplete();
}
