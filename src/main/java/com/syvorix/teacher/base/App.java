/*
 * Process-wide setup: keeps the application context in a static field for helpers that have no
 * Context of their own, such as Utils.formatString, and initialises the image loader once with its
 * default configuration.
 */
package com.syvorix.teacher.base;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class App extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
