/*
 * Confirms a login request reached by scanning a QR code. The scanned url arrives as the "url"
 * intent extra, and the confirm button sends a request to that exact url through HttpHelper, with
 * this activity as listener. On success the server's "msg" is shown as a toast and the page
 * closes. The cancel button closes the page without sending anything.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

/**
 * 二维码登录确认页面
 *
 */
public class ScanLoginActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener {

    private String url;

    private Button btnScanLogin;
    private Button btnLoginCancel;

    private String loginToken;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_login;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private void initViews() {
        btnScanLogin = (Button) findViewById(R.id.btn_scan_login);
        btnScanLogin.setOnClickListener(this);
        btnLoginCancel = (Button) findViewById(R.id.btn_login_cancel);
        btnLoginCancel.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("二维码登录");
        url = getIntent().getStringExtra("url");
        // The intent must carry a "url" extra, because lastIndexOf is called on it directly. With
        // no "=" in it the index is -1, so substring(0) keeps the whole url.
        int index = url.lastIndexOf("=");
        loginToken = url.substring(index + 1);
        initViews();
    }

    @Override
    public void onClick(View v) {
        if (v == btnScanLogin) {
            UrlHelper urlHelper = new UrlHelper(url);
            HttpHelper httpHelper = new HttpHelper(this);
            httpHelper.request(urlHelper, this);
        } else if (v == btnLoginCancel) {
            finish();
        }
    }


    @Override
    public void onSuccess(JsonObject obj, int id) {
        // Only success leads here: the response's msg is shown and the page closes.
        CustomToast.show(obj.get("msg"));
        finish();
    }

    @Override
    public boolean onFailure(int id) {
        return false;
    }

    @Override
    public boolean onResult(JsonObject json, int id, boolean success) {
        return false;
    }
}
