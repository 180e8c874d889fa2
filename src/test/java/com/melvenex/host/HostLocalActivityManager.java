package com.melvenex.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * Host part: Robolectric can't run ActivityThread.startActivityNow, which the real
 * LocalActivityManager needs, so this builds each tab's activity once per id and hands back its
 * window, as Android does for a TabHost's intent content.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
    private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<>();
    private ActivityController<? extends Activity> current;

    /** Like Android, pauses the tab that is left and resumes one that was started before. */
    @Implementation
    protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = activities.get(id);
        if (current != null && current != controller) {
            current.pause();
        }
        if (controller == null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // Not made visible: TabHost puts the window's decor view in its own content.
            controller = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
            activities.put(id, controller);
        } else if (controller != current) {
            controller.resume();
        }
        current = controller;
        return controller.get().getWindow();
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
