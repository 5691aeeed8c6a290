/*
 * Routes action names to screens. doAction opens action_url in a browser for "browser". Otherwise
 * it starts the Activity mapped in ACTIONS, with the URL as the "url" extra and the fields of data
 * copied over as extras. Unknown actions do nothing. The class also holds small helpers for flag
 * values and the temp directory path.
 */
package com.zalsaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalsaro.HSApplication;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.CommentPostActivity;
import com.zalsaro.ui.activity.general.CustomCaptureActivity;
import com.zalsaro.ui.activity.general.DialogActivity;
import com.zalsaro.ui.activity.general.ErrorDialogActivity;
import com.zalsaro.ui.activity.general.ScanLoginActivity;
import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.ui.activity.general.SetPwdActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Utils {
    // action 对应的页面；"browser" 用浏览器打开 action_url
    private static final Map<String, Class<? extends Activity>> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("comment_post", CommentPostActivity.class);
        ACTIONS.put("scan", CustomCaptureActivity.class);
        ACTIONS.put("scan_login", ScanLoginActivity.class);
        ACTIONS.put("search", SearchActivity.class);
        ACTIONS.put("suggestion", SuggestionActivity.class);
        ACTIONS.put("set_pwd", SetPwdActivity.class);
        ACTIONS.put("profile", ProfileSettingActivity.class);
        ACTIONS.put("message", ErrorDialogActivity.class);
        ACTIONS.put("downloads", DialogActivity.class);
    }

    public static void openAction(Context context, String action, String actionUrl) {
        // Both entry points pass no data, so only the "url" extra is set.
        doAction(context, action, actionUrl, null);
    }

    public static void startAction(Context context, String action, String actionUrl) {
        doAction(context, action, actionUrl, null);
    }

    // extra "url" 为 actionUrl，data 中其余的值也作为 extra
    public static void doAction(Context context, String action, String actionUrl, JsonObject data) {
        Intent intent;
        if ("browser".equals(action)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl));
        } else if (ACTIONS.containsKey(action)) {
            intent = new Intent(context, ACTIONS.get(action));
            intent.putExtra("url", actionUrl);
            // null data makes the iterator null, which skips the loop.
            for (Iterator<String> keys = data == null ? null : data.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                Object value = data.opt(key);
                // Integers and Booleans keep their types, and all other values become strings.
                // action_url is skipped because it is already in "url", but a "url" key in data
                // replaces that extra. For example, {"id":5,"title":"x"} gives an int extra id=5
                // and a string extra title="x".
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (!"action_url".equals(key)) {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        } else {
            return;
        }
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isTrue(int value) {
        // Only 1 counts as true; 0, 2 and -1 are all false.
        return value == 1;
    }

    public static String getTempDir() {
        // Ends with a separator so callers can append a file name directly.
        return HSApplication.getInstance().getExternalCacheDir().getPath() + "/";
    }
}
