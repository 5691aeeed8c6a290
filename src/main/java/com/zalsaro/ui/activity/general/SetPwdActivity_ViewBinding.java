package com.zalsaro.ui.activity.general;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalsaro.R;

/**
 * Connects SetPwdActivity's annotated fields and click methods to the views under a root view, and
 * undoes this in unbind. The constructor looks up each id with ButterKnife's required-view
 * helpers, which throw if a view is missing or of the wrong type. It keeps the clickable views so
 * unbind can later detach their listeners. unbind may run only once: a second call throws because
 * target is already null.
 */
public class SetPwdActivity_ViewBinding implements Unbinder {
    private SetPwdActivity target;

    private View viewSetPwd;
    private View viewEyePwdSet;
    private View viewEyePwdEnsure;

    public SetPwdActivity_ViewBinding(final SetPwdActivity target, View source) {
        this.target = target;

        View view;
        target.ivBackCommon = Utils.findRequiredViewAsType(source, R.id.iv_back_common, "field 'ivBackCommon'", ImageView.class);
        target.tvTitleCommon = Utils.findRequiredViewAsType(source, R.id.tv_title_common, "field 'tvTitleCommon'", TextView.class);
        target.tvMenuText = Utils.findRequiredViewAsType(source, R.id.tv_menu_text, "field 'tvMenuText'", TextView.class);
        target.ivMenuCommonTitle = Utils.findRequiredViewAsType(source, R.id.iv_menu_common_title, "field 'ivMenuCommonTitle'", ImageView.class);
        target.etSetPwd = Utils.findRequiredViewAsType(source, R.id.et_set_pwd, "field 'etSetPwd'", EditText.class);
        target.etEnsurePwd = Utils.findRequiredViewAsType(source, R.id.et_ensure_pwd, "field 'etEnsurePwd'", EditText.class);
        // The submit view is both a field and a click target. Its DebouncingOnClickListener
        // forwards the click to setUserPwd and ignores repeat clicks that arrive in quick
        // succession.
        view = Utils.findRequiredView(source, R.id.tv_set_pwd, "field 'tvSetPwd' and method 'setUserPwd'");
        target.tvSetPwd = Utils.castView(view, R.id.tv_set_pwd, "field 'tvSetPwd'", TextView.class);
        viewSetPwd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setUserPwd(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_eye_pwd_set, "field 'ivEyePwdSet' and method 'toggleShowPwd'");
        target.ivEyePwdSet = Utils.castView(view, R.id.iv_eye_pwd_set, "field 'ivEyePwdSet'", ImageView.class);
        viewEyePwdSet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Both eye icons call toggleShowPwd. castParam casts the clicked view to
                // ImageView, and toggleShowPwd then uses its id to tell the two fields apart.
                target.toggleShowPwd(Utils.castParam(v, "doClick", 0, "toggleShowPwd", 0, ImageView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_eye_pwd_ensure, "field 'ivEyePwdEnsure' and method 'toggleShowPwd'");
        target.ivEyePwdEnsure = Utils.castView(view, R.id.iv_eye_pwd_ensure, "field 'ivEyePwdEnsure'", ImageView.class);
        viewEyePwdEnsure = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleShowPwd(Utils.castParam(v, "doClick", 0, "toggleShowPwd", 0, ImageView.class));
            }
        });
        target.tvSetPwdTip = Utils.findRequiredViewAsType(source, R.id.tv_set_pwd_tip, "field 'tvSetPwdTip'", TextView.class);
    }

    @Override
    public void unbind() {
        SetPwdActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a later call throws instead of touching the released
        // activity.
        this.target = null;

        target.ivBackCommon = null;
        target.tvTitleCommon = null;
        target.tvMenuText = null;
        target.ivMenuCommonTitle = null;
        target.etSetPwd = null;
        target.etEnsurePwd = null;
        target.tvSetPwd = null;
        target.ivEyePwdSet = null;
        target.ivEyePwdEnsure = null;
        target.tvSetPwdTip = null;

        // The listeners capture target, so they are removed from the stored views before those
        // references are dropped.
        viewSetPwd.setOnClickListener(null);
        viewSetPwd = null;
        viewEyePwdSet.setOnClickListener(null);
        viewEyePwdSet = null;
        viewEyePwdEnsure.setOnClickListener(null);
        viewEyePwdEnsure = null;
    }
}
