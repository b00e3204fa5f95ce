/*
 * Forwards Volley's error callback to errorResponse with no arguments, dropping the VolleyError;
 * subclasses must share this package.
 */
package com.torleren.saas.network.volley.requestInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class ImageRequestErrorInfo implements
		Response.ErrorListener {

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		errorResponse();
	}

	abstract void errorResponse(Object... paras);
}
