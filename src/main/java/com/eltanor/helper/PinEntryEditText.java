/*
 * An AppCompatEditText usable in layout XML through its attribute-set constructor; it adds no
 * behaviour.
 */
package com.eltanor.helper;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The field for the sign-in code.
 */
public class PinEntryEditText extends AppCompatEditText {

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
