/*
 * Forwards Volley's decoded-bitmap callback to responseImage; its package-private abstract method
 * limits subclasses to this package.
 */
package com.torleren.saas.network.volley.requestInfo;

import android.graphics.Bitmap;

import com.android.volley.Response;

public abstract class  ImageRequestInfo implements Response.Listener<Bitmap> {
    
    @Override
    public void onResponse(Bitmap bitmap) {
        responseImage(bitmap);
    }
    
    abstract void responseImage(Bitmap bitmap);
}
