/*
 * Reuses the post screen to set a nickname. Before the parent's onCreate, it writes the target
 * path, the saved user id and an input hint into the intent extras. On success it saves the
 * reply's user_id and nickname before handing over to the parent.
 */
package com.zalsaro.ui.activity.mine;

import android.os.Bundle;

import com.zalsaro.HSApplication;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.CommentPostActivity;

/**
 * 设置昵称：与发帖同一页面，内容作为昵称提交到服务器的 user/profile，返回的用户信息保存下来
 */
public class ProfileSettingActivity extends CommentPostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", "user/profile");
        getIntent().putExtra("refer_id", HSApplication.getUserInfo().getUserId());
        getIntent().putExtra("refer_text", "请输入昵称");
        super.onCreate(savedInstanceState);
        setTitle("设置昵称");
    }

    @Override
    public void onSuccess(JsonObject json, int status) {
        // Saved first, so the stored user is already updated when the parent's success handling
        // runs.
        HSApplication.saveUserInfo(json);
        super.onSuccess(json, status);
    }
}
