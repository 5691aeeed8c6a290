/*
 * Reuses the post screen for feedback. It puts "suggestion" into the intent's "url" extra before
 * the parent's onCreate runs, then sets the feedback title.
 */
package com.zalsaro.ui.activity.general;

import android.os.Bundle;

/**
 * 意见反馈：与发帖同一页面，内容提交到服务器的 suggestion
 */
public class SuggestionActivity extends CommentPostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate so the extra is already in the intent when the parent's
        // onCreate runs.
        getIntent().putExtra("url", "suggestion");
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
    }
}
