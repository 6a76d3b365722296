/*
 * Radio button whose tap switches its checked state both ways, so a user-agreement choice can be
 * withdrawn after it is made.
 */
package com.garbenia.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class UserAgreementButton extends RadioButton {
    public UserAgreementButton(Context context) {
        super(context);
    }

    public UserAgreementButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserAgreementButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UserAgreementButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A plain RadioButton's toggle only ever checks itself; this override flips the state, so a
     * second tap on a checked button clears it.
     */
    @Override
    public void toggle() {
        if (isChecked()) {
            setChecked(false);
        } else {
            setChecked(true);
        }

    }
}
