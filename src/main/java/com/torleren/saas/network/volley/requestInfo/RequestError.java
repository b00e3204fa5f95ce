/*
 * Error listener for each JSON and string request that VolleyRequest sends; it only logs the
 * failure message.
 */
package com.torleren.saas.network.volley.requestInfo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torleren.saas.utils.LogUtil;

public class RequestError implements Response.ErrorListener{


	@Override
	public void onErrorResponse(VolleyError volleyError) {
		LogUtil.LogE("数据请求异常 ："+volleyError.getMessage());
	}
	
}
