/*
 * Reads the theme_color resource string once, in the constructor; ReaderApplication builds one
 * instance in onCreate, and later readers share that value.
 */
package com.galnevex.product.bean;

import android.content.Context;

import com.galnevex.product.R;

/**
 * The app's theme, read from the resources.
 */
public class ThemeConfig {
    private String themeColor;

    public ThemeConfig(Context context) {
        themeColor = context.getString(R.string.theme_color);
    }

    /**
     * @return 主题色，"#RRGGBB"
     */
    public String getThemeColor() {
        return themeColor;
    }
}
