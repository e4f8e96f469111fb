/*
 * Turns an activity class name and a map of string extras into an explicit Intent; the static
 * method is the only entry point, and a null class name yields null rather than an intent.
 */
package calvofen.com.sdk.factories;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

/**
 * Builds the intent of the default incoming view.
 */
public class CalvofenIntentFactory {
    private CalvofenIntentFactory() {}

    /**
     * Null when no activity is given; else an intent for it, in a new task, with the infos as
     * extras.
     */
    public static Intent buildFrom(Context context, String activityPath, Map<String, String> infos) {
        if (null == activityPath) return null;

        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        Intent intent = new Intent().setClassName(context, activityPath)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // infos must be non-null, as its entries are read directly; an empty map leaves the intent
        // without extras.
        for (Map.Entry<String, String> info : infos.entrySet()) {
            intent.putExtra(info.getKey(), info.getValue());
        }
        return intent;
    }
}
