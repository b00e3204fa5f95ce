package com.torleren.saas.network.volley.requestInfo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.torleren.saas.SaasApplication;
import com.torleren.saas.network.volley.MD5;
import com.torleren.saas.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

public class BitmapCache implements ImageLoader.ImageCache {

	private static BitmapCache cache = null;

	private BitmapCache() {
		super();
	}

	public synchronized static BitmapCache getInstance() {

		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}
	/**     获得一个可视化的内存缓存（从内存中、外存中获取）
     * @param url
     * @return
     */
	@Override
	public Bitmap getBitmap(String url) {
		try {
			Bitmap bitmap = null;
			if (SaasApplication.memory.containsKey(url)) {
				bitmap = SaasApplication.memory.get(url);
				return bitmap;
			}
			File file = new File(SaasApplication.cacheDir + MD5.getMessageDigest(url));
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.toString());
				return bitmap;
			}
		} catch (Exception e) {
			LogUtil.LogE("BitmapCache类缓存图片出现异常");
		}
		return null;
	}
	/**
	 * put a new entry to the cache; when 30 entries are held in memory
	 * they are all written to disk and the memory cache is cleared
     * @param url
     * @param bitmap
	 */
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// When exactly 30 entries are held, each is written to disk as JPEG at quality 100, under
		// the MD5 of its key (the key is a URL with slashes). Then all are dropped, so the new
		// entry is the only one left in memory.
		if (SaasApplication.memory.size() == 30) {

			@SuppressWarnings("unchecked")
			Iterator<String> it = SaasApplication.memory.keySet().iterator();
			while (it.hasNext()) {
				String key = null;
				Bitmap cached = null;
				try {
					key = it.next();
					cached = SaasApplication.memory.get(key);
					File file = new File(SaasApplication.cacheDir + MD5.getMessageDigest(key));
					FileOutputStream fos = new FileOutputStream(file, false);
					cached.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			SaasApplication.memory.clear();
		}

		SaasApplication.memory.put(url, bitmap);
		LogUtil.LogE("缓存图片到内存");
	}

}
