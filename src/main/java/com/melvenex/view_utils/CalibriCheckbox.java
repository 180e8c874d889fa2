package com.melvenex.view_utils;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * A check box in the app's font, assets/calibri.otf (see CalibriTextView).
 */
public class CalibriCheckbox extends AppCompatCheckBox {

    public CalibriCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        CalibriTextView.applyCalibri(this);
    }
}
