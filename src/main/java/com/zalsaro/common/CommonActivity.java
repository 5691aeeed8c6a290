/*
 * Base screen for activities whose layout contains a common title bar with a back button, a title
 * text and an optional right-hand text button. Subclasses supply the layout through getLayoutId,
 * and onCreate sets it before looking up the bar views, so the layout must contain iv_back_common.
 * The back key and the back button both go through onBack, which finishes with a fade-out. A
 * lazily created ProgressDialog serves showProgress and dismissProgress. HttpHelper calls
 * hideLoading on any CommonActivity context before it hands over a result.
 */
package com.zalsaro.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.network.JsonObject;

/**
 * 带标题栏(layout/common_title)的页面
 */
public abstract class CommonActivity extends Activity {
    private ProgressDialog progressDialog;

    public abstract int getLayoutId();

    public abstract Activity getActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findViewById, because the title-bar views exist only after the layout
        // is set.
        setContentView(getLayoutId());
        findViewById(R.id.iv_back_common).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the activity's own title in step while the same text is written into the title-bar
        // view.
        super.setTitle(title);
        ((TextView) findViewById(R.id.tv_title_common)).setText(title);
    }

    public void setTitleRightButton(int textId, View.OnClickListener listener) {
        TextView menuText = (TextView) findViewById(R.id.tv_menu_text);
        // The right-hand button becomes visible only here; calling this again replaces its text
        // and listener.
        menuText.setVisibility(View.VISIBLE);
        menuText.setText(textId);
        menuText.setOnClickListener(listener);
    }

    public void loadData(boolean isLoading) {
        if (isLoading) {
            showProgress();
        }
    }

    public void hideLoading() {
        dismissProgress();
    }

    public void showResults(JsonObject json) {
        hideLoading();
    }

    public void showProgress() {
        // Created once and reused, so repeated calls show the same dialog rather than stacking new
        // ones.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("请稍候...");
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        // Does nothing when no dialog was ever created or when it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        finish();
        // Called right after finish so the closing screen fades out with no enter animation for
        // the one beneath.
        onExitAnimation();
    }

    public void onExitAnimation() {
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    public Context getContext() {
        return this;
    }

    public Context getRequestContext() {
        return this;
    }

    public LayoutInflater getInflater() {
        return getLayoutInflater();
    }
}
