/*
 * Turns an EditText into a search box: any editor action hands the trimmed text to a single
 * OnSearchListener.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索框：按下键盘的搜索键时回调 onSearch
 */
public class CommonSearchView extends EditText {

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call replaces the earlier editor-action listener, so only the last listener set is
     * called.
     */
    public void setOnSearchListener(final OnSearchListener listener) {
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Runs for every action id, not only search, so "  海 " reaches the listener as
                // "海". Returning true consumes the action, so the keyboard's default handling does
                // not follow.
                listener.onSearch(getText().toString().trim());
                return true;
            }
        });
    }

    public interface OnSearchListener {
        void onSearch(String key);
    }
}
