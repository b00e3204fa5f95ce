/*
 * Keeps one shared instance holding two Volley request queues: one for JSON and string requests,
 * and one for images that also feeds an ImageLoader backed by the BitmapCache singleton. Callers
 * get it through getInstance(context) and then call a request method. Each method builds a request
 * around the caller's listener, adds it to a queue, and delivers the result asynchronously through
 * that listener. JSON and string failures go to a RequestError that only logs them. It also hands
 * out a shared Gson and a lazily created shared JSONObject.
 */
package com.torleren.saas.network.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torleren.saas.network.volley.requestInfo.BitmapCache;
import com.torleren.saas.network.volley.requestInfo.ImageRequestErrorInfo;
import com.torleren.saas.network.volley.requestInfo.ImageRequestInfo;
import com.torleren.saas.network.volley.requestInfo.RequestError;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.utils.LogUtil;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/*
 * one　does for Volley requested instance
 */
public class VolleyRequest {

    private RequestQueue jsonRequestQueue;
    private RequestQueue imageRequestQueue;
    private ImageLoader.ImageCache imageCache;
    private ImageLoader imageLoader;

    /**
     * Created on the first getInstance call and then kept for the life of the process, together
     * with the Context passed on that first call.
     */
    private static VolleyRequest instance = null;
    private Context context;
    private static Gson mGson = new Gson();
    /**
     * Volley.newRequestQueue starts each queue, so image requests and JSON or string requests each
     * run on their own dispatchers.
     */
    private VolleyRequest(Context context) {
        this.context = context;
        jsonRequestQueue = Volley.newRequestQueue(context);
        imageRequestQueue = Volley.newRequestQueue(context);
        imageCache = BitmapCache.getInstance();
        imageLoader = new ImageLoader(imageRequestQueue, imageCache);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context passed on
     * any later call is ignored.
     */
    public static synchronized VolleyRequest getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequest(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getJsonRequestQueue() {
        return jsonRequestQueue;
    }

    //gson 解析
	public  static Gson getGsonInstance(){
		return mGson;
	}

    /*
     * sencod　does for string、json requested instance 
     */
    private static  JSONObject jsonObject;
    /**
     * The object is static, so every caller gets the same JSONObject, and a key put by one caller
     * is seen by all the others.
     */
    public JSONObject getJsonInstance(){
    	
    	if (jsonObject==null) {
    		jsonObject=new JSONObject();
		}
    	
    	return jsonObject;
    	
    }
    
    
    /**
     * The params are form-encoded into the body, for example {a=1, b=x y} becomes "a=1&b=x%20y",
     * and the response is parsed as a JSONObject for requestListener.
     */
    public void jsonPoastRequest(String url, final Map<String, String> params,
            RequestListenerInfo requestListener) {
    	// Built once, when the request is created. If both params and the URL's query are empty,
    	// this is null and getBody sends no body.
    	final String requestBody = appendParameter(url, params);
    	
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                url, null, requestListener, new RequestError()) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
            	
            	 for (int i = 0; i < params.size(); i++) {
					
            		 LogUtil.LogE(params.get("value"))  ;
				}
            	
                return params;
            }
            
            // Overridden because JsonObjectRequest would otherwise declare a JSON body, while this
            // body is form-encoded.
            public String getBodyContentType() {
					return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
			}
			
			// Sends the precomputed form string in place of the null JSON body passed to the
			// constructor.
			public byte[] getBody() {
				try {
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (UnsupportedEncodingException uee) {
					VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
					requestBody, "utf-8");
					return null;
				}
			}

        };
        jsonRequestQueue.add(jsonRequest);
    }
    
    
    private String appendParameter(String url, Map<String, String> params) {
	      Uri uri = Uri.parse(url);
	      Uri.Builder builder = uri.buildUpon();
	      for (Map.Entry<String, String> entry : params.entrySet()) {
	        builder.appendQueryParameter(entry.getKey(), entry.getValue());
	      }
       return builder.build().getEncodedQuery();
	    }
    
    
    
    
    /**
     * jsonRequset is passed as the JSONObject argument of JsonObjectRequest and may be null.
     */
    public void jsonGetRequest(String url, JSONObject jsonRequset,
            RequestListenerInfo requestListener) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                url, jsonRequset, requestListener, new RequestError());
        

        jsonRequestQueue.add(jsonRequest);
    }
    
    /**
     * Volley form-encodes the map returned by getParams into the POST body, and the raw response
     * text goes to requestListener.
     */
    public void stringPoastRequest(String url, final Map<String, String> map,
            RequestListenerInfo requestListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                requestListener, new RequestError()) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return map;
            }
        };
        jsonRequestQueue.add(stringRequest);
    }
    
    public void stringGetRequest(String url, final Map<String, String> map,
            RequestListenerInfo requestListener) {
        // Volley sends getParams only in a POST or PUT body, so a GET carries them in its URL.
        url = Uri.parse(url).buildUpon().encodedQuery(appendParameter(url, map)).build().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                requestListener, new RequestError()) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return map;
            }
        };
        jsonRequestQueue.add(stringRequest);
    }
    
    /*
     * third　does for image requested instance 
     */
    public void imageRequest(String url, ImageRequestInfo requestInfo,
            ImageRequestErrorInfo errorInfo) {
        // The image is decoded to fit within 720 by 300 pixels as ARGB_8888. It goes straight onto
        // the image queue, bypassing ImageLoader and BitmapCache.
        ImageRequest imageRequest = new ImageRequest(url, requestInfo, 720,
                300, Bitmap.Config.ARGB_8888, errorInfo);
        imageRequestQueue.add(imageRequest);
    }
    /**
     * defaultImageResId is shown while loading and errorImageResId if the load fails, as
     * ImageLoader.getImageListener orders them.
     */
    public void getImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId){
    	ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId);
        // ImageLoader looks in BitmapCache first and fetches only on a miss, then stores the
        // result. Volley requires this call on the main thread.
        imageLoader.get(url, listener);
    }
	/**
	 * maxWidth and maxHeight cap the decoded width and height. In Volley, 0 means no cap.
	 */
	public void getImage(String url,ImageView imageView,int defaultImageResId,int errorImageResId,int maxWidth,int maxHeight) {
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(
				imageView, defaultImageResId, errorImageResId);
		// Volley's ImageLoader puts the size limits into the cache key, so the same URL requested
		// at different sizes is cached separately.
		imageLoader.get(url, listener,maxWidth,maxHeight);
	}


}
