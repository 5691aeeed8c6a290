/*
 * Covers the password screen, which takes its url, title and hint from extras, and the nickname
 * screen it leads to. Submitting checks the two entries on the device before any request. The
 * verify step, the final save that logs the user in, the eye toggle on the confirm field and a
 * failure from the server are each checked through toasts, broadcasts, preferences and EventBus.
 */
package com.zalsaro.ui.activity.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.*;
import android.text.*;
import android.view.*;
import android.widget.*;

import com.zalsaro.AppTestCase;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

public class SetPwdActivityTest extends AppTestCase {
    private static SetPwdActivity open(String url) {
        return start(SetPwdActivity.class, new Intent().putExtra("url", url)
                .putExtra("title", "设置密码").putExtra("hint", "请设置登录密码"));
    }

    private static void submit(SetPwdActivity activity, String password, String again) {
        activity.<EditText>findViewById(R.id.et_set_pwd).setText(password);
        activity.<EditText>findViewById(R.id.et_ensure_pwd).setText(again);
        // Clicks go through click() so the one-click guard is released before the next submit.
        click(activity.findViewById(R.id.tv_set_pwd));
    }

    /** ButterKnife takes one click at a time: the next is let through once the main looper runs */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesTheUserAndThenItsNickname() {
        SetPwdActivity verify = open("user/password?mobile=139&step=verify");
        // The verify step runs first and stays open until the final step succeeds.
        submit(verify, "abcdef", "abcdef");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Registered before the final save so its login event is caught.
        Events events = new Events();

        SetPwdActivity activity = open("user/password?mobile=139");
        assertEquals("设置密码", text(activity.findViewById(R.id.tv_title_common)));
        assertEquals("请设置登录密码", text(activity.findViewById(R.id.tv_set_pwd_tip)));
        submit(activity, "abcdef", "abcdef");
        // The user id is filled once the save answer has been stored.
        await(() -> !HSApplication.getUserInfo().getUserId().isEmpty());
        assertEquals(1, events.login.type);
        // A successful save sends three broadcasts in total.
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        // Logging in resets last_update_time to 0.
        assertEquals(0, HSApplication.getPreferences("settings").getLong("last_update_time", -1));
        assertTrue(verify.isFinishing());
        Intent profile = next();
        // After saving, the profile setting screen opens to set the nickname.
        assertEquals(ProfileSettingActivity.class.getName(), profile.getComponent().getClassName());

        ProfileSettingActivity setting = start(ProfileSettingActivity.class, profile);
        setting.<EditText>findViewById(R.id.content).setText("小明");
        setting.findViewById(R.id.btn_suggest_commit).performClick();
        await(setting::isFinishing);
        assertEquals("小明", HSApplication.getUserInfo().getNickName());
    }

    @Test
    public void checksTheEntriesTogglesTheEyeAndShowsAFailure() {
        SetPwdActivity activity = open("user/password");
        // The checks run in order: empty password, a length under six ("abc" is 3), then a
        // mismatch. Each fails before any request, so no dialog is ever created.
        submit(activity, "", "abcdef");
        assertEquals("请设置密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "abc", "abc");
        assertEquals("密码长度最短六位", ShadowToast.getTextOfLatestToast());
        submit(activity, "abcdef", "abcdeg");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        EditText ensure = activity.findViewById(R.id.et_ensure_pwd);
        ImageView eye = activity.findViewById(R.id.iv_eye_pwd_ensure);
        click(eye);
        // Showing the password makes the input visible, switches the icon to reg_eyes and moves
        // the cursor to the end, 6 for abcdef.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ensure.getInputType());
        assertEquals(R.drawable.reg_eyes, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertEquals(6, ensure.getSelectionStart());
        // A second click hides the password again and restores reg_eye.
        click(eye);
        assertEquals(R.drawable.reg_eye, shadowOf(eye.getDrawable()).getCreatedFromResId());
        ensure.setText("");
        // With an empty field the click leaves the icon as it is.
        click(eye);
        assertEquals(R.drawable.reg_eye, shadowOf(eye.getDrawable()).getCreatedFromResId());

        submit(activity, "abcdef", "abcdef");
        // Valid entries reach the server, and because this url has no mobile parameter, the
        // failure comes back as a toast.
        await(() -> "缺少手机号".equals(ShadowToast.getTextOfLatestToast()));
    }
}
