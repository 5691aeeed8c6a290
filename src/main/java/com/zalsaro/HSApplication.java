/*
 * Holds the single Application instance and offers static helpers built on it: preference access
 * by name, the server base address, the saved user's id and nickname, and a download entry point.
 * onCreate must run before any helper, since each one reads the static instance. onCreate also
 * registers ActivityStack, so activity tracking starts with the process. startDownload records the
 * video in the download database, then either queues the request at once or holds it in
 * downloadRequests and opens DialogActivity for the user to decide.
 */
package com.zalsaro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.zalsaro.common.ActivityStack;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.DialogActivity;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HSApplication extends Application {
    /**
     * Set in onCreate and null before that, so any static helper called earlier fails on the null
     * instance.
     */
    private static HSApplication instance;
    // 等待用户确认的下载，键为 标题 + ".hs"
    private static final Map<String, DownloadRequest> downloadRequests = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityStack());
    }

    public static HSApplication getInstance() {
        return instance;
    }

    public static String getSchemePrefix() {
        return "zalsaro://app/";
    }

    // 服务器地址：设置 "settings" 中的 server_url，默认 R.string.server_url
    public static String getServerUrl() {
        // The resource default is read only when no server_url was saved. UrlHelper appends
        // relative paths straight after this value, so a base "A/" plus "upload/image" gives
        // "A/upload/image".
        return getPreferences("settings").getString("server_url", instance.getString(R.string.server_url));
    }

    public static SharedPreferences getPreferences(String name) {
        return instance.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static Map<String, DownloadRequest> getDownloadRequests() {
        return downloadRequests;
    }

    // 下载 url，标题为 value[2]；从详情页发起且不在WiFi下时，先保留请求并询问用户
    public static void startDownload(Bundle arguments) {
        String url = arguments.getString("url");
        // The title is the third element of the "value" string array. A missing array, or one
        // shorter than three, throws here.
        String title = arguments.getStringArray("value")[2];
        // Saved before the WiFi check, so the title-to-URL row exists even while the download
        // waits for confirmation. Saving the same title again replaces the row.
        DBHelperVideoDownload.getInstance().saveVideo(title, url);
        File folder = new File(instance.getFilesDir(), "download");
        DownloadRequest request = new DownloadRequest(url, folder.getPath(), title);
        // Only requests from the detail page on a non-WiFi connection are held back; every other
        // request starts immediately.
        if (arguments.getBoolean("from_detail") && !isWifi()) {
            // A later held request with the same title overwrites this one under the same key.
            downloadRequests.put(title + ".hs", request);
            Intent intent = new Intent(instance, DialogActivity.class);
            intent.putExtra("type", 1);
            // Needed because the Application context is not an Activity, and starting an activity
            // from it requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            instance.startActivity(intent);
        } else {
            // Discards any request still held under this key, so the map keeps nothing for a title
            // that is now queued.
            downloadRequests.remove(title + ".hs");
            NoHttp.getDownloadQueueInstance().add(request);
        }
    }

    private static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network, when it is not connected, or when its type is
        // anything other than WiFi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void saveUserInfo(JsonObject json) {
        getPreferences("user").edit()
                .putString("user_id", json.get("user_id"))
                .putString("nickname", json.get("nickname"))
                .apply();
    }

    // 不叫 getUser()：Context 已有同名的实例方法
    public static User getUserInfo() {
        SharedPreferences preferences = getPreferences("user");
        // Missing values come back as empty strings, never null, so callers see an empty id when
        // no user is saved.
        return new User(preferences.getString("user_id", ""), preferences.getString("nickname", ""));
    }

    public static void setLastUpdateTime(long time) {
        getPreferences("settings").edit().putLong("last_update_time", time).apply();
    }

    public static class User {
        private final String userId;
        private final String nickName;

        User(String userId, String nickName) {
            this.userId = userId;
            this.nickName = nickName;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }
    }
}
