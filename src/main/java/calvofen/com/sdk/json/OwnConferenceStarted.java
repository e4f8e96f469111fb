/*
 * Holds the ConferenceInfos, id and alias, of a started conference.
 */
package calvofen.com.sdk.json;

public class OwnConferenceStarted {
    private ConferenceInfos conferenceInfos;

    public ConferenceInfos getConferenceInfos() {
        return conferenceInfos;
    }
}
