package com.melvenex.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host part: declares no methods, so TabActivity runs its real code instead of Robolectric's
 * ShadowTabActivity, whose fake TabHost cannot clear or show tabs.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
