/*
 * Shows a two-button prompt about starting downloads, with the message chosen by the "type" extra:
 * 0 for the Wi-Fi question, 1 for the not-Wi-Fi warning. The positive button starts NoHttp's
 * download queue and starts each pending request held by HSApplication, looking up its video path
 * in DBHelperVideoDownload. The negative button empties those pending requests. Both buttons
 * finish the activity, and touches outside it do not close it.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.widget.CustomToast;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadRequest;

import java.util.Map;

public class DialogActivity extends Activity {
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;
    private View middleView;
    /**
     * Stays -1 when the caller gives no type; any value other than 0 or 1 keeps the layout's own
     * message.
     */
    private int dialogType = -1;
    private DBHelperVideoDownload videoDownloadDb;

    private void setupButtons() {
        if (dialogType == 0) {
            messageView.setText("当前处于WiFi网络环境！是否开启全部下载？");
        } else if (dialogType == 1) {
            messageView.setText(R.string.toast_not_wifi);
        }
        messageView.setGravity(Gravity.CENTER);

        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText("下载");
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, DownloadRequest> requests = HSApplication.getDownloadRequests();
                NoHttp.getDownloadQueueInstance().start();
                if (requests.size() > 0) {
                    for (String taskName : requests.keySet()) {
                        // Only task names containing ".hs" are started; the text before it is the
                        // video title, e.g. "abc.hs" gives "abc".
                        int index = taskName.indexOf(".hs");
                        if (index != -1) {
                            String title = taskName.substring(0, index);
                            Cursor cursor = videoDownloadDb.queryVideo(title);
                            // The first matching row supplies videoPath; a title with no row gets
                            // a toast and is skipped.
                            if (cursor != null && cursor.moveToNext()) {
                                Bundle arguments = new Bundle();
                                arguments.putBoolean("from_detail", false);
                                // from_detail is false, and value holds "0", "1" and the title, in
                                // that order.
                                arguments.putStringArray("value", new String[]{String.valueOf(0), String.valueOf(1), title});
                                arguments.putString("url", cursor.getString(cursor.getColumnIndex("videoPath")));
                                HSApplication.startDownload(arguments);
                            } else {
                                CustomToast.show("数据异常！请手动下载！");
                            }
                            // The cursor is closed whether or not a row matched.
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                }
                finish();
            }
        });
        middleView.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText("取消");
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, DownloadRequest> requests = HSApplication.getDownloadRequests();
                if (requests.size() > 0) {
                    // Cancel discards every pending request in the map HSApplication returns.
                    requests.clear();
                }
                finish();
            }
        });
    }

    private void bindViews() {
        messageView = (TextView) findViewById(R.id.message);
        positiveButton = (Button) findViewById(R.id.positive);
        negativeButton = (Button) findViewById(R.id.negative);
        middleView = findViewById(R.id.middle_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        // Only the two buttons can close this dialog.
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        dialogType = intent.getIntExtra("type", -1);
        // Views are bound before setupButtons fills them in, and the database instance is set
        // before any click can use it.
        bindViews();
        videoDownloadDb = DBHelperVideoDownload.getInstance();
        setupButtons();
    }
}
