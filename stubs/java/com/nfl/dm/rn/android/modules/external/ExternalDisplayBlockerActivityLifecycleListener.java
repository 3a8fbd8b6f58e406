// Stand-in for the NFL React Native external display module, which can't be had here: marks the
// windows of started activities secure while an external (presentation) display is attached, so
// content is not mirrored to it, and clears the mark once no such display remains.
package com.nfl.dm.rn.android.modules.external;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

public class ExternalDisplayBlockerActivityLifecycleListener implements Application.ActivityLifecycleCallbacks, DisplayManager.DisplayListener {
    private final DisplayManager displayManager;
    private Activity current;

    public ExternalDisplayBlockerActivityLifecycleListener(Context context) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
    }

    private void apply(Activity activity) {
        if (activity == null) {
            return;
        }
        if (displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { apply(activity); }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityResumed(Activity activity) { current = activity; apply(activity); }
    @Override public void onActivityPaused(Activity activity) { if (current == activity) current = null; }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }

    @Override public void onDisplayAdded(int displayId) { apply(current); }
    @Override public void onDisplayRemoved(int displayId) { apply(current); }
    @Override public void onDisplayChanged(int displayId) { }
}
