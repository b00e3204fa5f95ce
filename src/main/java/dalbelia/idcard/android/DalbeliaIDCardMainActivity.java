/*
 * Shows the ac_home layout as this activity's screen when it is created.
 */
package dalbelia.idcard.android;

import android.app.Activity;
import android.os.Bundle;

import com.torleren.saas.R;

public class DalbeliaIDCardMainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_home);
	}
}
