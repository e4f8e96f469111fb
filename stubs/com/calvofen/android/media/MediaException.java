/*
 * Stand-in for the media engine (a device and a renderer, not rebuilt here): it keeps the state
 * the SDK reads and calls back as the engine would. Called members only.
 */
package com.calvofen.android.media;

public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }
}
