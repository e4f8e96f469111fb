/*
 * Static checks: two report whether a runtime permission is granted, and two throw when a thread
 * or argument rule is broken.
 */
package calvofen.com.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

public class Validate {
    private Validate() {}

    public static boolean hasMicrophonePermissions(Context context) {
        return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermissions(Context context) {
        return context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void runningOnUiThread() {
        // myLooper is null on a thread without a looper, which also differs from the main looper
        // and so throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must run on the UI thread");
        }
    }

    public static void notNull(Object value, String name) {
        if (null == value) {
            // For notNull(x, "context") the message reads "context must not be null".
            throw new IllegalArgumentException(name + " must not be null");
        }
    }
}
