package com.melvenex.view_utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The drawer's name for {@link com.melvenex.ui.NonScrollListView}: a list that shows all its rows
 * inside a scrolling screen.
 */
public class NonScrollListView extends com.melvenex.ui.NonScrollListView {

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
