// Stands in for the ID-card recognition SDK's Common helper: only the storage path is used.
package com.dalbelia.lisence;

import android.os.Environment;

public class Common {
    /** The external storage directory, or "" when it is not mounted. */
    public String getSDPath() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getPath();
    }
}
