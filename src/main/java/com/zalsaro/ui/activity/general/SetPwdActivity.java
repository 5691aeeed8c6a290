/*
 * Form for setting a password: two fields, show/hide eye toggles and a submit button, bound
 * through ButterKnife in onCreate and unbound in onDestroy. Submit checks the input first and then
 * posts password and repassword to the "url" extra. A response with a user_id saves the user and
 * sends refresh broadcasts and a LoginEvent. It then resets the last update time, may open profile
 * setup and clears ActivityStack. Any other success response pushes this page onto ActivityStack
 * instead.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.ActivityStack;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.LoginEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;
import com.zalsaro.widget.CustomToast;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建/修改/重置密码page
 *
 */
public class SetPwdActivity extends CommonActivity {
    @BindView(R.id.iv_back_common)
    ImageView ivBackCommon;
    @BindView(R.id.tv_title_common)
    TextView tvTitleCommon;
    @BindView(R.id.tv_menu_text)
    TextView tvMenuText;
    @BindView(R.id.iv_menu_common_title)
    ImageView ivMenuCommonTitle;
    @BindView(R.id.et_set_pwd)
    EditText etSetPwd;
    @BindView(R.id.et_ensure_pwd)
    EditText etEnsurePwd;
    @BindView(R.id.tv_set_pwd)
    TextView tvSetPwd;
    @BindView(R.id.iv_eye_pwd_set)
    ImageView ivEyePwdSet;
    @BindView(R.id.iv_eye_pwd_ensure)
    ImageView ivEyePwdEnsure;
    @BindView(R.id.tv_set_pwd_tip)
    TextView tvSetPwdTip;

    private Unbinder unbinder;
    /**
     * Endpoint from the "url" intent extra. Every submit sends the passwords here.
     */
    private String url;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_pwd;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private void initView() {
        ivBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Default title. onCreate replaces it when the intent has extras.
        tvTitleCommon.setText("设置密码");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must happen before initView and the extras handling, because both use the bound
        // views. The Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);
        initView();
        url = getIntent().getStringExtra("url");
        Bundle extras = getIntent().getExtras();
        // When extras exist, the title and hint are set from them even if a key is missing, in
        // which case getString gives null.
        if (extras != null) {
            String title = extras.getString("title");
            tvTitleCommon.setText(title);
            String hint = extras.getString("hint");
            tvSetPwdTip.setText(hint);
        }
    }

    @Override
    public void loadData(boolean isLoading) {
        super.loadData(isLoading);
        UrlHelper urlHelper = new UrlHelper(url);
        // The fields are read and trimmed again here, so surrounding spaces are never sent. These
        // are the same trimmed values setUserPwd has just checked.
        String setPwd = etSetPwd.getText().toString().trim();
        String ensurePwd = etEnsurePwd.getText().toString().trim();
        urlHelper.addParam("password", setPwd);
        urlHelper.addParam("repassword", ensurePwd);
        HttpHelper httpHelper = new HttpHelper(this);
        httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(final JsonObject json, int id) {
                String user_id = json.get("user_id");
                // A user_id in the response means the account is now logged in. Without one, the
                // page only pushes itself onto ActivityStack.
                if (!TextUtils.isEmpty(user_id)) {
                    HSApplication.saveUserInfo(json);
                    sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_top"));
                    sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_forum_news_top"));
                    sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_material_top"));
                    EventBus.getDefault().post(new LoginEvent(1));
                    HSApplication.setLastUpdateTime(0L);
                    // The profile settings screen opens only when the saved user has no nickname
                    // yet.
                    if (TextUtils.isEmpty(HSApplication.getUserInfo().getNickName())) {
                        Intent intent = new Intent(getActivity(), ProfileSettingActivity.class);
                        startActivity(intent);
                    }
                    ActivityStack.clear();
                } else {
                    ActivityStack.push(SetPwdActivity.this);
                }
            }

            @Override
            public boolean onFailure(int id) {
                hideLoading();
                return false;
            }

            @Override
            public boolean onResult(JsonObject json, int id, boolean success) {

                return false;
            }
        });
    }

    @OnClick(R.id.tv_set_pwd)
    public void setUserPwd(View view) {
        String setPwd = etSetPwd.getText().toString().trim();
        String ensurePwd = etEnsurePwd.getText().toString().trim();
        // The checks run in order: both fields filled, then at least six characters, then equal.
        // For example, "abc12" typed twice fails the length check. The confirmation's length is
        // not checked on its own, because it must equal the first field.
        if (TextUtils.isEmpty(setPwd) || TextUtils.isEmpty(ensurePwd)) {
            CustomToast.show("请设置密码");
            return;
        }
        if (setPwd.length() < 6) {
            CustomToast.show("密码长度最短六位");
            return;
        }
        if (!TextUtils.equals(setPwd, ensurePwd)) {
            CustomToast.show("两次密码输入不一致");
            return;
        }
        loadData(true);
    }

    @OnClick({R.id.iv_eye_pwd_set, R.id.iv_eye_pwd_ensure})
    public void toggleShowPwd(ImageView iv) {
        EditText editText;
        int id = iv.getId();
        // The tapped icon's id picks the field: the set icon toggles the first field, any other
        // icon toggles the confirmation.
        if (id == R.id.iv_eye_pwd_set) {
            editText = etSetPwd;
        } else {
            editText = etEnsurePwd;
        }
        String pwd = editText.getText().toString().trim();
        // Tapping the eye on an empty field does nothing.
        if (!TextUtils.isEmpty(pwd)) {
            // Visible mode uses the bare visible-password variation, and this check compares
            // against that exact value, so the last branch taken decides the next one. Hidden mode
            // restores the text class combined with the password variation.
            if (editText.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                iv.setImageResource(R.drawable.reg_eyes);
                //显示密码
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Puts the cursor back at the end of the text after the input type changes.
                editText.setSelection(editText.getText().toString().length());
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                iv.setImageResource(R.drawable.reg_eye);
                //隐藏密码
                editText.setSelection(editText.getText().toString().length());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound fields and detaches the click listeners set up at bind time.
        unbinder.unbind();
    }
}
