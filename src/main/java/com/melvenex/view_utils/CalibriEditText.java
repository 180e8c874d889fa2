package com.melvenex.view_utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * An input field in the app's font, assets/calibri.otf (see CalibriTextView).
 */
public class CalibriEditText extends AppCompatEditText {

    public CalibriEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CalibriTextView.applyCalibri(this);
    }
}
