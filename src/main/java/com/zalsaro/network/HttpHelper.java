/*
 * Sends form-encoded POST requests and turns the reply into a JsonObject. request reads the URL
 * and body on the caller's thread and runs the POST on a new thread. It then posts the parsed
 * result to the main looper, where dispatch hides any CommonActivity progress dialog and picks a
 * callback. A null result goes to onError, status 1 goes to onSuccess, and anything else goes to
 * onFailure. Unless the listener returns true, HttpHelper then shows an error dialog or a toast
 * itself.
 */
package com.zalsaro.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalsaro.common.CommonActivity;
import com.zalsaro.ui.activity.general.ErrorDialogActivity;
import com.zalsaro.widget.CustomToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求：在后台线程POST参数，在主线程回调。服务器返回 status 为 1 表示成功
 */
public class HttpHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Passed back to every callback so one listener can tell several requests apart. It is 0 with
     * the one-argument constructor.
     */
    private final int id;
    private final Context context;

    public HttpHelper(Context context) {
        this(0, context);
    }

    public HttpHelper(int id, Context context) {
        this.id = id;
        this.context = context;
    }

    public void request(final UrlHelper helper, final HttpListener listener) {
        // Both are read before the thread starts, so later changes to the UrlHelper do not affect
        // this request.
        final String url = helper.getUrl();
        final String body = helper.getBody();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject json = null;
                try {
                    json = new JsonObject(new JSONObject(post(url, body)));
                } catch (IOException | JSONException e) {
                    // Any I/O or parse failure leaves json null, which dispatch treats as a
                    // network error.
                    e.printStackTrace();
                }
                final JsonObject result = json;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(result, listener);
                    }
                });
            }
        }).start();
    }

    private void dispatch(JsonObject json, HttpListener listener) {
        if (context instanceof CommonActivity) {
            ((CommonActivity) context).hideLoading();
        }
        if (json == null) {
            if (!listener.onError(id)) {
                CustomToast.show("网络连接失败");
            }
        } else if (json.getInt("status") == 1) {
            listener.onSuccess(json, id);
        } else if (!listener.onFailure(json, id, true)) {
            // A reply carrying a "yes" or "no" object opens ErrorDialogActivity with the full
            // JSON. Otherwise a non-empty "msg" is toasted, and a failure with neither shows
            // nothing.
            if (json.getJsonObject("yes") != null || json.getJsonObject("no") != null) {
                Intent intent = new Intent(context, ErrorDialogActivity.class);
                intent.putExtra("json", json.toString());
                // The context may be the application or another non-Activity, so a new task is
                // requested.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (!TextUtils.isEmpty(json.get("msg"))) {
                CustomToast.show(json.get("msg"));
            }
        }
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("utf-8"));
        out.close();
        // getInputStream throws for HTTP error statuses, so such replies reach the listener
        // through onError.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        connection.disconnect();
        return bytes.toString("utf-8");
    }

    /**
     * 请求回调，两种写法共用：onFailure(json, id, tip) 和 onError(id) 默认转到 onResult/onFailure(id)；
     * 返回 true 表示已处理，未处理的失败由 HttpHelper 提示
     */
    public interface HttpListener {
        void onSuccess(JsonObject json, int id);

        default boolean onFailure(JsonObject json, int id, boolean tip) {
            // Uses | rather than || so onFailure(id) runs even when onResult already returned
            // true. Either one returning true marks the failure as handled.
            return onResult(json, id, false) | onFailure(id);
        }

        default boolean onError(int id) {
            return onFailure(id);
        }

        default boolean onFailure(int id) {
            return false;
        }

        default boolean onResult(JsonObject json, int id, boolean success) {
            return false;
        }
    }
}
