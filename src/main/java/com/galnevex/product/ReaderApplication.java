/*
 * Holds process-wide state for the screens: a static instance and application context, one
 * ThemeConfig read from resources, and the category and type words that error reports carry.
 * onCreate also sets GexinMsgReceiver.serverUrl, which the screens and RetrofitFactory put in
 * front of their request paths, so no URL may be built before the application has been created.
 */
package com.galnevex.product;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.galnevex.product.bean.ThemeConfig;
import com.galnevex.product.push.GexinMsgReceiver;

/**
 * The application: shared state for the screens, and the words that error reports carry.
 */
public class ReaderApplication extends Application {
    public static Context applicationContext;
    private static ReaderApplication instance;
    public ThemeConfig themeConfig;
    public String apiErrorCategory = "api";
    public String jsonParseFailedType = "jsonParseFailed";
    public String requestFailedType = "requestFailed";
    public String fetchFailedType = "fetchFailed";

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        applicationContext = getApplicationContext();
        themeConfig = new ThemeConfig(this);
        // 新闻服务器地址
        GexinMsgReceiver.serverUrl = getString(R.string.server_url);
    }

    public static ReaderApplication getInstance() {
        return instance;
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }
}
