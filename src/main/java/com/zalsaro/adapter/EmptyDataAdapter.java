/*
 * A one-row list adapter that shows a centred message from a string resource when a list has
 * nothing else to show. The row is disabled, so it takes no clicks or selection.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 列表没有数据时，显示一行提示
 */
public class EmptyDataAdapter extends BaseAdapter {
    private final Context context;
    private final int messageId;

    public EmptyDataAdapter(Context context, int messageId) {
        this.context = context;
        this.messageId = messageId;
    }

    @Override
    public int getCount() {
        // Always exactly one row, whatever the data behind the list.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(messageId);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is not reused. The 48-pixel top
        // and bottom padding spaces the message away from the list edges.
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 48, 0, 48);
        view.setText(messageId);
        return view;
    }
}
