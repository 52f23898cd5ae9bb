/*
 * Builds one Volley request queue and an image loader backed by a screen-sized bitmap cache when
 * the app starts, and exposes them as statics. It also holds a global log-state value.
 */
package org.fs.letsgo.core;

import android.app.Application;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import org.fs.letsgo.cache.LruBitmapCache;

public class BaseApplication extends Application{
	public static RequestQueue requestQueue = null;
	public static ImageLoader imageLoader = null;
	public static final int LOG_ENABLED = 1;
	public static final int LOG_DISABLED = 2;
	private static int logValue;
    /**
     * Per-pixel multiplier used in getCacheSize. A change affects only a cache that has not been
     * built yet.
     */
    private static int scaleFactor = 8;
    public static LruBitmapCache imageCache = null;

    @Override
	public void onCreate() {
		super.onCreate();
		
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		imageLoader = new ImageLoader(requestQueue, getImageCache());
	}

    private ImageLoader.ImageCache getImageCache(){
        // The cache is built once and every later call reuses the same static instance.
        if (imageCache == null) {
            imageCache = new LruBitmapCache(getCacheSize());
        }
        return imageCache;
    }

    /**
     * The size is width times height times scaleFactor, times 3. For a 1080×1920 screen with the
     * factor at 8: 1080*1920 = 2,073,600, then *8 = 16,588,800, then *3 = 49,766,400.
     */
    private int getCacheSize(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int screenBytes = screenWidth * screenHeight * scaleFactor;
        return screenBytes  * 3;
    }

    public static void setScaleFactor(int scaleFactor) {
        BaseApplication.scaleFactor = scaleFactor;
    }

    public static int getLogState(){
		return logValue;
	}
	public static void setLogState(int state){
		logValue = state;
	}
}
