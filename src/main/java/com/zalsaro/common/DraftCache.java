/*
 * Stores draft text per key in the private "draft" preferences. A key never written reads back as
 * an empty string, and writes are applied in the background.
 */
package com.zalsaro.common;

import com.zalsaro.HSApplication;

/**
 * 草稿，保存在 SharedPreferences "draft" 中
 */
public class DraftCache {

    public static String get(String key) {
        return HSApplication.getPreferences("draft").getString(key, "");
    }

    public static void put(String key, String value) {
        HSApplication.getPreferences("draft").edit().putString(key, value).apply();
    }
}
