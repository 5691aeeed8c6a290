/*
 * Builds a title-less prompt dialog from layout custom_dialog. The Builder creates the dialog up
 * front, and each setter changes its views in place, so setters can be called in any order before
 * create() hands back that same instance. A button stays as the layout declares it until its
 * setter makes it visible. Each click passes the dialog and its BUTTON_POSITIVE or BUTTON_NEGATIVE
 * code to the given DialogInterface listener and does nothing more, so closing the dialog is left
 * to that listener.
 */
package com.zalsaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalsaro.R;

/**
 * 提示对话框(layout/custom_dialog)
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, because requesting a
        // window feature after content is added throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
    }

    public static class Builder {
        private final CustomDialog dialog;

        public Builder(Context context) {
            dialog = new CustomDialog(context);
        }

        public Builder setMessage(String message) {
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            ((TextView) dialog.findViewById(R.id.message)).setGravity(gravity);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            return setButton(R.id.positive, text, listener, DialogInterface.BUTTON_POSITIVE);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            // Only the negative button also reveals middle_view; the positive setter leaves it as
            // the layout has it.
            dialog.findViewById(R.id.middle_view).setVisibility(View.VISIBLE);
            return setButton(R.id.negative, text, listener, DialogInterface.BUTTON_NEGATIVE);
        }

        private Builder setButton(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            button.setVisibility(View.VISIBLE);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(dialog, which);
                }
            });
            return this;
        }

        /**
         * Returns the one instance built in the constructor without showing it, so calling create
         * twice gives the same dialog.
         */
        public CustomDialog create() {
            return dialog;
        }
    }
}
