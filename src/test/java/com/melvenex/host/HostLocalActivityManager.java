package com.melvenex.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Host part: Robolectric can't run ActivityThread.startActivityNow, which the real
 * LocalActivityManager needs, so this builds each tab's activity once per id and hands back its
 * window, as Android does for a TabHost's intent content.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
    private final Map<String, Activity> activities = new HashMap<>();

    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        Activity activity = activities.get(id);
        if (activity == null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // Not made visible: TabHost puts the window's decor view in its own content.
            activity = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().get();
            activities.put(id, activity);
        }
        return activity.getWindow();
    }

    @Implementation
    protected void dispatchCreate(android.os.Bundle state) {
    }

    @Implementation
    protected void dispatchResume() {
    }

    @Implementation
    protected void dispatchPause(boolean finishing) {
    }

    @Implementation
    protected void dispatchStop() {
    }

    @Implementation
    protected void dispatchDestroy(boolean finishing) {
    }
}
