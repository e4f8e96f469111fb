/*
 * Holds a tag once and forwards info and error messages to android.util.Log under it.
 */
package calvofen.com.sdk.utils;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class Twig {
    private final String mTag;

    public Twig(String tag) {
        mTag = tag;
    }

    public void i(String message) {
        Log.i(mTag, message);
    }

    public void e(String message) {
        Log.e(mTag, message);
    }

    public void e(Throwable throwable) {
        // String.valueOf turns a null message into the text "null", so the log line always has a
        // message beside the stack trace.
        Log.e(mTag, String.valueOf(throwable.getMessage()), throwable);
    }

    public void e(String message, Throwable throwable) {
        Log.e(mTag, message, throwable);
    }
}
