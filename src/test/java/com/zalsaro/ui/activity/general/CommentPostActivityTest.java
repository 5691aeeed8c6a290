package com.zalsaro.ui.activity.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.AppTestCase;
import com.zalsaro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class CommentPostActivityTest extends AppTestCase {

    private ActivityController<CommentPostActivity> open(Intent intent) {
        return Robolectric.buildActivity(CommentPostActivity.class, intent).setup();
    }

    private Intent post(String referId) {
        return new Intent().putExtra("refer_id", referId).putExtra("url", "comment/post").putExtra("type", 1);
    }

    @Test
    public void postsTwiceAndGetsTheReplyCount() {
        CommentPostActivity activity = open(post("job")).get();
        assertEquals("发表主题", ((TextView) activity.findViewById(R.id.tv_title_common)).getText().toString());
        EditText content = (EditText) activity.findViewById(R.id.content);
        content.setText("第一条");
        assertEquals("3/200", ((TextView) activity.findViewById(R.id.tv_suggest_word_count)).getText().toString());
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("reply_count", 0));
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

        CommentPostActivity second = open(post("job")).get();
        ((EditText) second.findViewById(R.id.content)).setText("第二条");
        second.findViewById(R.id.tv_menu_text).performClick();
        await(second::isFinishing);
        assertEquals(2, shadowOf(second).getResultIntent().getIntExtra("reply_count", 0));
    }

    @Test
    public void refusesEmptyContentAndKeepsTheDraftUntilPosted() {
        ActivityController<CommentPostActivity> controller = open(post("draft"));
        CommentPostActivity activity = controller.get();
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        assertEquals(activity.getString(R.string.post_empty_content), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.content)).setText("还没写完");
        controller.pause().stop().destroy();
        CommentPostActivity reopened = open(post("draft")).get();
        EditText content = (EditText) reopened.findViewById(R.id.content);
        assertEquals("还没写完", content.getText().toString());
        reopened.findViewById(R.id.btn_suggest_commit).performClick();
        await(reopened::isFinishing);
        assertEquals("", open(post("draft")).get().<EditText>findViewById(R.id.content).getText().toString());
    }

    @Test
    public void editsAReplyWithAnUploadedImage() throws Exception {
        CommentPostActivity first = open(post("edit")).get();
        ((EditText) first.findViewById(R.id.content)).setText("原文");
        first.findViewById(R.id.btn_suggest_commit).performClick();
        await(first::isFinishing);

        Intent edit = post("edit").putExtra("is_edit", true).putExtra("value", "<b>原文</b>")
                .putExtra("reply_id", "edit-1")
                .putExtra("images", "http://localhost/old.jpg");
        CommentPostActivity activity = open(edit).get();
        assertEquals("编辑主题", ((TextView) activity.findViewById(R.id.tv_title_common)).getText().toString());
        assertEquals("原文", ((EditText) activity.findViewById(R.id.content)).getText().toString());
        assertTrue(activity.findViewById(R.id.upload_view).isShown());

        File picture = new File(activity.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btn_add_image).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertTrue(activity.isUploading());
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        assertEquals(activity.getString(R.string.toast_is_uploading), ShadowToast.getTextOfLatestToast());

        await(() -> !activity.isUploading());
        String[] images = activity.getImages().split(",");
        assertEquals("http://localhost/old.jpg", images[0]);
        assertTrue(images[1].endsWith(".jpg"));
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        await(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("reply_count", 0));
    }

    @Test
    public void anUnreachableServerResetsTheSubmitState() {
        CommentPostActivity activity = open(post("error").putExtra("url", "http://localhost:1/comment/post")).get();
        ((EditText) activity.findViewById(R.id.content)).setText("发不出去");
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
