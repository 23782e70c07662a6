/*
 * A text input that calls an optional listener when the back key reaches it before the soft
 * keyboard handles the key, and then still passes the key on to normal handling. onKeyPreIme
 * receives both key-down and key-up events, so a set listener can run twice for one back press.
 */
package com.jalnelin.android.activity.authorization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public class CustomEditText extends TextInputEditText {

    private View.OnClickListener onBackButtonPressedListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && onBackButtonPressedListener != null) {
            // Passes null as the view, so a listener must not read its argument.
            onBackButtonPressedListener.onClick(null);
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackButtonPressedListener(View.OnClickListener onBackButtonPressedListener) {
        this.onBackButtonPressedListener = onBackButtonPressedListener;
    }
}
