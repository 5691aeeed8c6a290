/*
 * Collects the text of a new reply or an edit to an existing one, with optional images handled by
 * CommonUploadActivity, and posts it to the URL the caller passes in the "url" extra. onCreate
 * reads the target and the mode from the Intent, fills the editor from either the edited value or
 * a saved draft, and wires both submit buttons to submitComment. submitComment checks the input,
 * then sends the content, target and images through HttpHelper, with this activity as the
 * listener. On success the reply count goes back to the caller and the upload cache is cleared.
 * onStop saves whatever text remains to DraftCache under the prefix that onUploadStart sets.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonUploadActivity;
import com.zalsaro.common.DraftCache;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 发帖(或回复)主题的Activity
 */
public class CommentPostActivity extends CommonUploadActivity implements HttpHelper.HttpListener {

    private String referId;//上级主题ID
    private int floor;//回复楼层
    private String replyId;//编辑回复id
    private int commentType;//回复类型
    private EditText contentEditText;
    /**
     * Any non-empty value from the "unsolved" extra makes submitComment send unsolved=1; the
     * string itself is never sent.
     */
    private String unsolved;
    /**
     * Prefix of the DraftCache key for the draft text; once onUploadStart has run it is "reply_",
     * so onStop writes the key "reply_content".
     */
    private String draftKeyPrefix;
    private View uploadView;
    /**
     * Endpoint from the "url" extra, so the caller decides where the comment is posted.
     */
    private String requestUrl;

    private void submitComment() {
        // A post needs text or at least one image; text alone or images alone are accepted.
        if (TextUtils.isEmpty(contentEditText.getText().toString()) && TextUtils.isEmpty(getImages())) {//图片为空且内容为空
            CustomToast.show(R.string.post_empty_content);
            return;
        }
        // Blocks submission while images are still uploading, so the request never goes out with
        // an unfinished image list.
        if (isUploading()) {
            CustomToast.show(R.string.toast_is_uploading);
            return;
        }
        showProgress();

        String content = contentEditText.getText().toString();
        UrlHelper helper = new UrlHelper(requestUrl);
        helper.addParam("content", content);
        helper.addParam("refer_id", referId);
        // floor defaults to -1 when the caller gives none, so the parameter is only added for a
        // positive floor, e.g. 3 sends floor=3 while -1 or 0 sends nothing.
        if (floor > 0) {
            helper.addParam("floor", floor);
        }
        // replyId is only assigned in the edit branch of onCreate.
        helper.addParam("reply_id", replyId);
        if (!TextUtils.isEmpty(unsolved)) {
            helper.addParam("unsolved", "1");
        }
        // commentType comes from the "type" extra, defaulting to 1, and is sent under the name
        // "value".
        helper.addParam("value", commentType);
        helper.addParam("images", getImages());
        // The response comes back to onSuccess, onFailure or onError on this activity.
        new HttpHelper(getRequestContext()).request(helper, this);
    }

    @Override
    public void onUploadStart() {
        draftKeyPrefix = "reply_";
        // The same prefix goes to setCachePrefix, so the draft key and the upload cache share it.
        setCachePrefix(draftKeyPrefix);
    }

    @Override
    public void onSuccess(JsonObject json, int status) {
        dismissProgress();
        // Clearing the editor first means the onStop that follows finish stores an empty draft, so
        // a posted comment is not restored next time.
        contentEditText.setText(null);
        CustomToast.show(json.get("msg"));
        Intent intent = new Intent();
        // Hands the server's reply_count back to the caller together with RESULT_OK.
        intent.putExtra("reply_count", json.getInt("reply_count"));
        setResult(Activity.RESULT_OK, intent);
        clearUploadCache();
        finish();
        overridePendingTransition(0, R.anim.exit_to_down);
    }

    @Override
    public boolean onFailure(JsonObject json, int status, boolean uiError) {
        return false;
    }

    @Override
    public boolean onError(int status) {
        resetSubmitState();
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.comment_post_view;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        referId = intent.getStringExtra("refer_id");
        floor = intent.getIntExtra("floor", -1);
        commentType = intent.getIntExtra("type", 1);
        contentEditText = (EditText) findViewById(R.id.content);
        final TextView wordCountView = (TextView) findViewById(R.id.tv_suggest_word_count);
        uploadView = findViewById(R.id.upload_view);

        String hint = intent.getStringExtra("refer_text");
        requestUrl = intent.getStringExtra("url");
        if (!TextUtils.isEmpty(hint)) {
            contentEditText.setHint(hint);
        }
        unsolved = intent.getStringExtra("unsolved");
        // Edit mode shows the upload area, loads the existing HTML content and images, and keeps
        // reply_id for submitComment.
        if (intent.getBooleanExtra("is_edit", false)) {
            setTitle("编辑主题");
            uploadView.setVisibility(View.VISIBLE);
            contentEditText.setText(Html.fromHtml(intent.getStringExtra("value")));
            replyId = intent.getStringExtra("reply_id");
            setImages(getIntent().getStringExtra("images"));
        } else {
            setTitle("发表主题");
            // New post: restores any saved draft text, parsed as HTML.
            contentEditText.setText(Html.fromHtml(DraftCache.get(draftKeyPrefix + "content")));
        }
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over 200, e.g. 57 characters gives "57/200"; this
                // listener only displays the count and does not limit input.
                wordCountView.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The title-bar button and the bottom publish button both go through submitComment, so its
        // checks apply to each.
        setTitleRightButton(R.string.submit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        Button publishButton = (Button) findViewById(R.id.btn_suggest_commit);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });

        // Opens the soft keyboard on the editor about 300 ms after onCreate; the task cancels its
        // own timer so the timer thread stops after this single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentEditText, 0);
                timer.cancel();
            }
        }, 300);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same slide-down animation and returns true so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.exit_to_down);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommentPostActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CommentPostActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the editor text as the draft each time the screen stops; after a successful post
        // this text is empty.
        DraftCache.put(draftKeyPrefix + "content", contentEditText.getText().toString());
    }

    @Override
    public void onExitAnimation() {
        super.onExitAnimation();
        overridePendingTransition(0, R.anim.exit_to_down);
    }

}
