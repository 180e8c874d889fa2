package com.melvenex.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Host part: the real TabHost, in place of Robolectric's ShadowTabHost. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** Host part: the real TabSpec, in place of Robolectric's ShadowTabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
