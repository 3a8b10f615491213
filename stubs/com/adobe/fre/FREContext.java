// Stand-in for the runtime's extension context. The host hands the context its Activity with
// setActivity; status events go to the host through the Android log under the tag FREContext,
// as "code level".
package com.adobe.fre;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public abstract class FREContext {
    public static final String TAG = "FREContext";

    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        Log.i(TAG, code + " " + level);
    }
}
