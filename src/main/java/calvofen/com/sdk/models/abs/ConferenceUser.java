/*
 * The one thing a conference user exposes here, its id, which DefaultConferenceUser implements.
 */
package calvofen.com.sdk.models.abs;

public interface ConferenceUser {
    String getUserId();
}
