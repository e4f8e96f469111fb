/*
 * Three-valued state: no conference, a live conference, or a replay.
 */
package calvofen.com.sdk.core;

public enum ConferenceSimpleState {
    NONE,
    CONFERENCE,
    REPLAY
}
