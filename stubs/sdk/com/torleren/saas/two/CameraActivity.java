// Stands in for the driving licence recognition camera screen: there is no camera or recognition engine
// here, so it finishes at once with RESULT_CANCELED and no data, the "nothing recognised" answer.
package com.torleren.saas.two;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
