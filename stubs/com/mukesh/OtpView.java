package com.mukesh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the OTP view library (not served by the registries reachable here): a plain
 * EditText for a 4-digit code that tells its listener the code once the 4 digits are typed.
 */
public class OtpView extends EditText {
    private static final int DIGITS = 4;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
    }

    public void setItemBackground(Drawable background) {
        setBackground(background);
    }

    public void setOtpCompletionListener(final OnOtpCompletionListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == DIGITS) {
                    listener.onOtpCompleted(s.toString());
                }
            }
        });
    }
}
