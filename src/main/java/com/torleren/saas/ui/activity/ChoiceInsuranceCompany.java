/*
 * Shows the choice_insurance_company layout with setContentView and then, in init, looks up its
 * list view, which can only be found after the layout is set.
 */
package com.torleren.saas.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.torleren.saas.R;

public class ChoiceInsuranceCompany extends Activity {

	private ListView lv_choice_insurance_company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_insurance_company);
		init();
	}

	private void init() {
		lv_choice_insurance_company = (ListView) findViewById(R.id.lv_choice_insurance_company);

	}

}
