/*
 * SchemeActivity reads a JSON object that is URL-encoded after HSApplication's scheme prefix. It
 * starts the screen named by its action, passing action_url as url along with fields such as type,
 * and then finishes. ErrorDialogActivity turns a server message into a dialog that cannot be
 * cancelled and posts the parsed message on EventBus. DialogActivity asks before downloads that
 * were queued without Wi-Fi, or that are all to start on Wi-Fi. Text that is not valid JSON
 * finishes the screen at once.
 */
package com.zalsaro.ui.activity.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.widget.*;

import com.yolanda.nohttp.download.DownloadRequest;
import com.zalsaro.AppTestCase;
import com.zalsaro.HSApplication;
import com.zalsaro.R;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.*;

/** the entries other code starts: a link, the server message dialog, pending downloads */
public class SchemeActivityTest extends AppTestCase {
    private static Intent link(String json) {
        // Uri.encode escapes braces, quotes and colons, so the JSON survives parsing as part of
        // the link.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(HSApplication.getSchemePrefix() + Uri.encode(json)));
    }

    @Test
    public void aLinkOpensTheScreenItsActionNames() {
        ActivityController<SchemeActivity> controller = Robolectric.buildActivity(SchemeActivity.class,
                link("{\"action\":\"search\",\"action_url\":\"search\",\"type\":1}")).setup();
        Intent opened = next();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("search", opened.getStringExtra("url"));
        assertEquals(1, opened.getIntExtra("type", 0));
        assertTrue(controller.get().isFinishing());

        // newIntent delivers a second link to the same instance; a browser action opens action_url
        // as the view data.
        controller.newIntent(link("{\"action\":\"browser\",\"action_url\":\"http://example.com/\"}"));
        assertEquals("http://example.com/", next().getDataString());
        // Text that is not JSON starts nothing, and the null from next() also shows that nothing
        // was left over from the earlier links.
        SchemeActivity notJson = start(SchemeActivity.class, link("hello"));
        assertNull(next());
        assertTrue(notJson.isFinishing());
    }

    @Test
    public void theServerMessageOpensItsButtonsActionAndClosesEveryScreen() {
        // Registered before the dialog opens, so the event carrying the parsed message is
        // captured.
        Events events = new Events();
        SearchActivity other = start(SearchActivity.class, new Intent().putExtra("url", "search"));
        String json = "{\"msg\":\"请重新设置密码\",\"yes\":{\"title\":\"去设置\",\"action\":\"set_pwd\",\"action_url\":\"user/password\","
                + "\"close\":true},\"no\":{\"title\":\"取消\"}}";
        ErrorDialogActivity dialog = start(ErrorDialogActivity.class, new Intent().putExtra("json", json));
        assertEquals("请重新设置密码", text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
        assertEquals("请重新设置密码", events.shown.result.get("msg"));
        // Back cannot cancel the dialog, so only its buttons close it.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        // The yes button's action_url becomes the url extra of the screen it starts.
        assertEquals("user/password", next().getStringExtra("url"));
        assertTrue(dialog.isFinishing());
        // close set to true also finishes other open screens, here the SearchActivity started
        // earlier.
        assertTrue(other.isFinishing());

        ErrorDialogActivity broken = start(ErrorDialogActivity.class, new Intent().putExtra("json", "oops"));
        assertEquals("服务器开小差了！", ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }

    @Test
    public void aDownloadAskedOffWifiWaitsForTheDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle arguments = new Bundle();
        arguments.putString("url", HSApplication.getServerUrl() + "video/intro");
        arguments.putStringArray("value", new String[]{"0", "1", "intro"});
        arguments.putBoolean("from_detail", true);
        // Queues the request under its file name, value[2] plus .hs, so "intro" becomes intro.hs,
        // and asks through DialogActivity with type 1.
        HSApplication.startDownload(arguments);
        assertTrue(HSApplication.getDownloadRequests().containsKey("intro.hs"));
        Intent ask = next();
        assertEquals(1, ask.getIntExtra("type", -1));

        // Queues a second request built directly; starting all downloads below shows a toast for
        // it while intro still downloads.
        HSApplication.getDownloadRequests().put("lost.hs", new DownloadRequest("video/lost", "download", "lost"));
        DialogActivity dialog = start(DialogActivity.class, ask);
        assertEquals(app.getString(R.string.toast_not_wifi), text(dialog.findViewById(R.id.message)));
        dialog.findViewById(R.id.positive).performClick();
        assertEquals("数据异常！请手动下载！", ShadowToast.getTextOfLatestToast());
        File video = new File(app.getFilesDir(), "download/intro");
        // The file appears in the background, so await drives the looper until it exists.
        await(video::exists);
        assertTrue(new String(Files.readAllBytes(video.toPath()), "utf-8").startsWith("video intro\n"));

        DialogActivity onWifi = start(DialogActivity.class, new Intent().putExtra("type", 0));
        assertEquals("当前处于WiFi网络环境！是否开启全部下载？", text(onWifi.findViewById(R.id.message)));
        // Declining on Wi-Fi drops every queued request and closes the dialog.
        onWifi.findViewById(R.id.negative).performClick();
        assertTrue(HSApplication.getDownloadRequests().isEmpty());
        assertTrue(onWifi.isFinishing());
    }
}
