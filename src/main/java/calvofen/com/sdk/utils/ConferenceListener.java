package calvofen.com.sdk.utils;

/**
 * Marks the parties that follow a conference: the SDK template and the conference service.
 */
public interface ConferenceListener {
}
