/*
 * Turns the JSON string in the "json" extra into a non-cancelable CustomDialog: "msg" is the
 * message, and optional "yes" and "no" objects each add a button with a title, an action to open
 * and a close flag. The whole parsed result is also posted on EventBus as EmptyEventWithResult
 * before the dialog shows. A button opens its action, finishes this activity and, when close is
 * true, calls ActivityStack.finishAll. Text that fails to parse gives a toast and closes the
 * activity.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zalsaro.common.ActivityStack;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示提示信息的对话框Activity
 */
public class ErrorDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra("json");
        try {
            final JsonObject result = new JsonObject(new JSONObject(json));
            String msg = result.get("msg");
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(this)
                    .setCancelable(false)//禁止手动取消
                    .setMessage(msg);
            // Subscribers receive the full response before the user picks a button.
            EventBus.getDefault().post(new EmptyEventWithResult(result));
            final JsonObject yes = result.getJsonObject("yes");
            if (yes != null) {//显示yes按钮
                customBuilder.setPositiveButton(yes.get("title"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openAction(ErrorDialogActivity.this,yes.get("action"),yes.get("action_url"));
                        finish();
                        // close defaults to false, so only an explicit true finishes every
                        // activity in ActivityStack, after this one.
                        if (yes.getBool("close", false)) {
                            ActivityStack.finishAll();
                        }

                    }
                });
            }
            final JsonObject no = result.getJsonObject("no");
            if (no != null) {//显示no按钮
                customBuilder.setNegativeButton(no.get("title"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Utils.openAction(ErrorDialogActivity.this,no.get("action"),no.get("action_url"));
                        finish();
                        if (no.getBool("close", false)) {
                            ActivityStack.finishAll();
                        }
                    }
                });
            }
            customBuilder.create().show();
        } catch (JSONException e) {
            e.printStackTrace();
            CustomToast.show("服务器开小差了！");
            finish();
        }


    }
}
