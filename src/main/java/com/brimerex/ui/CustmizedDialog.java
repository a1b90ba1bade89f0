/*
 * A full-screen translucent dialog that edits the stored custom string. It opens showing the saved
 * value. OK saves the trimmed input and sets the show-left type to the customize value. Cancel
 * dismisses without saving.
 */
package com.brimerex.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brimerex.R;
import com.brimerex.lock.SPUtils;

public class CustmizedDialog extends Dialog {
    private TextView mTVInput;
    public CustmizedDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.cust_dialog);
        mTVInput = (TextView)findViewById(R.id.et_input);

        String str = SPUtils.get().getString(SPUtils.SPKey.customize_string.name());
        mTVInput.setText(str);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                case R.id.tv_cancel:
                    break;
                case R.id.tv_ok:
                    String input = mTVInput.getText().toString().trim();
                    // Empty trimmed input returns before dismiss(), so the dialog stays open and
                    // nothing is saved.
                    if(input.length() == 0) return;
                    // Input is cut to its first 14 characters, e.g. a 20-character entry keeps 14.
                    if(input.length() > 14) {
                        input = input.substring(0, 14);
                    }
                    SPUtils.get().setInt(SPUtils.SPKey.show_left_type.name(), SPUtils.sShowCustomize);
                    SPUtils.get().setString(SPUtils.SPKey.customize_string.name(), input);
                    break;
                }
                dismiss();
            }
        };
        findViewById(R.id.tv_ok).setOnClickListener(l);
        findViewById(R.id.tv_cancel).setOnClickListener(l);
    }
}
