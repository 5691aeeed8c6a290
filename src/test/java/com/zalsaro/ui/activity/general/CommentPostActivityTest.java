/*
 * Exercises the comment posting screen against the local server. Each open builds
 * CommentPostActivity for one refer_id that posts to comment/post, and the reply_count sent back
 * grows with each post under the same id. The tests cover both submit buttons, the empty-content
 * check, keeping a draft, editing with an image upload, and the reset after a failed connection.
 */
package com.zalsaro.ui.activity.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.widget.*;

import com.zalsaro.AppTestCase;
import com.zalsaro.R;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;

public class CommentPostActivityTest extends AppTestCase {

    /**
     * putExtras(extras) is applied last, so any key in extras overrides the defaults; the
     * unreachable-server test uses this to replace url.
     */
    private static ActivityController<CommentPostActivity> open(String referId, Intent extras) {
        return Robolectric.buildActivity(CommentPostActivity.class, new Intent().putExtra("refer_id", referId)
                .putExtra("url", "comment/post").putExtra("type", 1).putExtras(extras)).setup();
    }

    /**
     * Sets the text, then clicks the given button id synchronously. The request it starts answers
     * later, so callers await the outcome.
     */
    private static CommentPostActivity submit(CommentPostActivity activity, String content, int button) {
        activity.<EditText>findViewById(R.id.content).setText(content);
        activity.findViewById(button).performClick();
        return activity;
    }

    @Test
    public void postsTwiceAndGetsTheReplyCount() {
        CommentPostActivity activity = open("topic", new Intent()).get();
        assertEquals("发表主题", text(activity.findViewById(R.id.tv_title_common)));
        submit(activity, "第一条", R.id.btn_suggest_commit);
        // The counter counts characters: 第一条 is 3 characters against the 200 limit, giving 3/200.
        assertEquals("3/200", text(activity.findViewById(R.id.tv_suggest_word_count)));
        // The screen finishes only after the server answers, so the looper has to be driven until
        // then.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After one post under "topic" the count is 1; the second post below raises it to 2.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("reply_count", 0));
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());

        // The text in the title-bar menu submits the same way as the bottom button.
        CommentPostActivity second = submit(open("topic", new Intent()).get(), "第二条", R.id.tv_menu_text);
        await(second::isFinishing);
        assertEquals(2, shadowOf(second).getResultIntent().getIntExtra("reply_count", 0));
    }

    @Test
    public void refusesEmptyContentAndKeepsTheDraftUntilPosted() {
        // Keeps the controller so the screen can be taken through its lifecycle and then reopened
        // with the same refer_id.
        ActivityController<CommentPostActivity> controller = open("draft", new Intent());
        submit(controller.get(), "", R.id.btn_suggest_commit);
        // Empty content is refused on the device with a toast, and the screen stays open.
        assertEquals(controller.get().getString(R.string.post_empty_content), ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());

        controller.get().<EditText>findViewById(R.id.content).setText("还没写完");
        // Destroying the screen without posting keeps the typed text, and the next open with the
        // same refer_id restores it.
        controller.pause().stop().destroy();
        CommentPostActivity reopened = open("draft", new Intent()).get();
        assertEquals("还没写完", text(reopened.findViewById(R.id.content)));
        reopened.findViewById(R.id.btn_suggest_commit).performClick();
        await(reopened::isFinishing);
        // A successful post clears the draft for this refer_id, so a new screen starts with an
        // empty field.
        assertEquals("", text(open("draft", new Intent()).get().findViewById(R.id.content)));
    }

    @Test
    public void editsAReplyWithAnUploadedImage() throws Exception {
        // Posts once under refer_id "edit" first, which is why the edit below ends with a
        // reply_count of 1.
        CommentPostActivity first = submit(open("edit", new Intent()).get(), "原文", R.id.btn_suggest_commit);
        await(first::isFinishing);
        // is_edit changes the title and the success toast. The HTML in value shows in the field
        // without its tags, and images pre-fills the list of uploads, so the upload view is
        // visible.
        CommentPostActivity activity = open("edit", new Intent().putExtra("is_edit", true).putExtra("value", "<b>原文</b>")
                .putExtra("reply_id", "edit-1").putExtra("images", "http://localhost/old.jpg")).get();
        assertEquals("编辑主题", text(activity.findViewById(R.id.tv_title_common)));
        assertEquals("原文", text(activity.findViewById(R.id.content)));
        assertTrue(activity.findViewById(R.id.upload_view).isShown());

        File picture = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        activity.findViewById(R.id.btn_add_image).performClick();
        // next() is the picker request started by the add-image button; answering it with a file
        // URI starts the upload.
        shadowOf(activity).receiveResult(next(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertTrue(activity.isUploading());
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        // A submit during an upload is refused with a toast, and the test clicks again once
        // isUploading turns false.
        assertEquals(activity.getString(R.string.toast_is_uploading), ShadowToast.getTextOfLatestToast());

        await(() -> !activity.isUploading());
        // The uploaded image's URL is appended after the existing one, separated by a comma.
        assertTrue(activity.getImages().matches("http://localhost/old.jpg,http://.*\\.jpg"));
        activity.findViewById(R.id.btn_suggest_commit).performClick();
        await(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("reply_count", 0));
    }

    @Test
    public void anUnreachableServerResetsTheSubmitState() {
        // An absolute url extra replaces the relative comment/post, so the request goes to port 1
        // instead of the local server.
        CommentPostActivity activity = submit(open("error", new Intent().putExtra("url", "http://localhost:1/comment/post")).get(),
                "发不出去", R.id.btn_suggest_commit);
        // A dialog appears as soon as submit is pressed and is gone once the connection-failure
        // toast shows, while the screen stays open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
