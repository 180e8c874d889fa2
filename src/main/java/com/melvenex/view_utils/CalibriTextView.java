package com.melvenex.view_utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * A text view in the app's font, assets/calibri.otf. The font is loaded once and shared with
 * CalibriEditText and CalibriCheckbox.
 */
public class CalibriTextView extends AppCompatTextView {

    private static Typeface calibri;

    public CalibriTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCalibri(this);
    }

    /**
     * Sets the font on the view, keeping the bold/italic style its layout gave it.
     */
    static void applyCalibri(TextView view) {
        if (view.isInEditMode()) {
            return;
        }
        if (calibri == null) {
            try {
                calibri = Typeface.createFromAsset(view.getContext().getAssets(), "calibri.otf");
            } catch (RuntimeException e) {
                Log.e("CalibriTextView", "calibri.otf: " + e);
                return;
            }
        }
        Typeface current = view.getTypeface();
        view.setTypeface(calibri, current == null ? Typeface.NORMAL : current.getStyle());
    }
}
