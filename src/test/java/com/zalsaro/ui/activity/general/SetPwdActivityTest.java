package com.zalsaro.ui.activity.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.AppTestCase;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.event.LoginEvent;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SetPwdActivityTest extends AppTestCase {
    public static class Events {
        LoginEvent login;

        @Subscribe
        public void on(LoginEvent event) {
            login = event;
        }
    }

    private static SetPwdActivity open(String url) {
        return Robolectric.buildActivity(SetPwdActivity.class, new Intent().putExtra("url", url)
                .putExtra("title", "设置密码").putExtra("hint", "请设置登录密码")).setup().get();
    }

    private static void submit(SetPwdActivity activity, String password, String again) {
        activity.<EditText>findViewById(R.id.et_set_pwd).setText(password);
        activity.<EditText>findViewById(R.id.et_ensure_pwd).setText(again);
        activity.findViewById(R.id.tv_set_pwd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savesTheUserAndThenItsNickname() {
        SetPwdActivity verify = open("user/password?mobile=139&step=verify");
        submit(verify, "abcdef", "abcdef");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        Events events = new Events();
        EventBus.getDefault().register(events);

        SetPwdActivity activity = open("user/password?mobile=139");
        assertEquals("设置密码", activity.<TextView>findViewById(R.id.tv_title_common).getText().toString());
        assertEquals("请设置登录密码", activity.<TextView>findViewById(R.id.tv_set_pwd_tip).getText().toString());
        submit(activity, "abcdef", "abcdef");
        await(() -> !HSApplication.getUserInfo().getUserId().isEmpty());
        assertEquals(1, events.login.type);
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(0, HSApplication.getPreferences("settings").getLong("last_update_time", -1));
        assertTrue(verify.isFinishing());
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileSettingActivity.class.getName(), profile.getComponent().getClassName());

        ProfileSettingActivity setting = Robolectric.buildActivity(ProfileSettingActivity.class, profile).setup().get();
        setting.<EditText>findViewById(R.id.content).setText("小明");
        setting.findViewById(R.id.btn_suggest_commit).performClick();
        await(setting::isFinishing);
        assertEquals("小明", HSApplication.getUserInfo().getNickName());
    }

    @Test
    public void checksTheEntriesTogglesTheEyeAndShowsAFailure() {
        SetPwdActivity activity = open("user/password");
        submit(activity, "", "abcdef");
        assertEquals("请设置密码", ShadowToast.getTextOfLatestToast());
        submit(activity, "abc", "abc");
        assertEquals("密码长度最短六位", ShadowToast.getTextOfLatestToast());
        submit(activity, "abcdef", "abcdeg");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        EditText ensure = activity.findViewById(R.id.et_ensure_pwd);
        ImageView eye = activity.findViewById(R.id.iv_eye_pwd_ensure);
        eye.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ensure.getInputType());
        assertEquals(R.drawable.reg_eyes, shadowOf(eye.getDrawable()).getCreatedFromResId());
        assertEquals(6, ensure.getSelectionStart());
        eye.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.reg_eye, shadowOf(eye.getDrawable()).getCreatedFromResId());
        ensure.setText("");
        eye.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.reg_eye, shadowOf(eye.getDrawable()).getCreatedFromResId());

        submit(activity, "abcdef", "abcdef");
        await(() -> "缺少手机号".equals(ShadowToast.getTextOfLatestToast()));
    }
}
