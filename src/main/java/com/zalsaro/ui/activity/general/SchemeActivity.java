/*
 * Entry point for links that open the app, and it shows nothing itself. It decodes the intent's
 * data string, strips the app's scheme prefix and parses what is left as JSON. It passes the
 * "action" and "action_url" fields, plus the whole object, to Utils.doAction and then finishes.
 * Both a first launch and a new intent to a running instance take this same path.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalsaro.HSApplication;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只用于跳转，打开本APP的跳转
 *
 */
public class SchemeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // 收到scheme
        try {
            String msg = intent.getDataString();
            // Percent escapes are decoded before the prefix is stripped, so the prefix is matched
            // against the decoded text. replace removes every occurrence of it, not only a leading
            // one.
            String encode = Uri.decode(msg);
            // 去掉scheme前缀，剩下的是json
            encode = encode.replace(HSApplication.getSchemePrefix(), "");
            JSONObject obj = new JSONObject(encode);
            JsonObject data = new JsonObject(obj);
            String action = data.get("action");
            String action_url = data.get("action_url");
            Utils.doAction(this, action, action_url, data);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // 收到scheme
        try {
            String msg = intent.getDataString();
            String encode = Uri.decode(msg);
            // 去掉scheme前缀，剩下的是json
            encode = encode.replace(HSApplication.getSchemePrefix(), "");
            JSONObject obj = new JSONObject(encode);
            JsonObject data = new JsonObject(obj);
            String action = data.get("action");
            String action_url = data.get("action_url");
            Utils.doAction(this, action, action_url, data);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }
}
