/*
 * Shows short toasts through the application instance from HSApplication, so callers need no
 * Context of their own; a resource id is turned into its string first.
 */
package com.zalsaro.widget;

import android.widget.Toast;

import com.zalsaro.HSApplication;

public class CustomToast {

    public static void show(int textId) {
        show(HSApplication.getInstance().getString(textId));
    }

    public static void show(String text) {
        Toast.makeText(HSApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
