/*
 * A conference's state as a mutable bean: identity, type, owner, participant list, pushed infos
 * and recording state. The user list starts empty and has no setter, so getConferenceUsers and
 * getConferenceRoomSize always read the same live list. Recording state starts at NOT_RECORDING
 * with no start timestamp or recording user, and the three recording fields change only through
 * their own setters.
 */
package calvofen.com.sdk.models.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import calvofen.com.sdk.json.ConferenceInfos;
import calvofen.com.sdk.models.RecordingStatus;

public class DefaultConference {
    private String conferenceId;
    private String conferenceAlias;
    private String conferenceType;
    private DefaultConferenceUser ownerProfile;
    /**
     * Returned by reference, so a caller that adds or removes users changes the room size
     * directly.
     */
    private List<DefaultConferenceUser> conferenceUsers = new ArrayList<>();
    /**
     * Separate from conferenceId and conferenceAlias; setting one does not update the others.
     */
    private ConferenceInfos conferenceInfos;
    /**
     * Null until set; it is independent of recordingStatus, so the two stay consistent only if
     * callers set both.
     */
    private Date startRecordTimestamp;
    /**
     * Starts as NOT_RECORDING so the getter has a value before any recording update.
     */
    private RecordingStatus recordingStatus = RecordingStatus.NOT_RECORDING;
    private String recordingUser;

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getConferenceAlias() {
        return conferenceAlias;
    }

    public void setConferenceAlias(String conferenceAlias) {
        this.conferenceAlias = conferenceAlias;
    }

    public String getConferenceType() {
        return conferenceType;
    }

    /**
     * The owner, or null when the conference names none.
     */
    public DefaultConferenceUser getOwnerProfile() {
        return ownerProfile;
    }

    public List<DefaultConferenceUser> getConferenceUsers() {
        return conferenceUsers;
    }

    /**
     * Counts every entry of the user list regardless of status; an empty list gives 0.
     */
    public int getConferenceRoomSize() {
        return conferenceUsers.size();
    }

    public ConferenceInfos getConferenceInfos() {
        return conferenceInfos;
    }

    public void setConferenceInfos(ConferenceInfos conferenceInfos) {
        this.conferenceInfos = conferenceInfos;
    }

    public Date getStartRecordTimestamp() {
        return startRecordTimestamp;
    }

    public void setStartRecordTimestamp(Date startRecordTimestamp) {
        this.startRecordTimestamp = startRecordTimestamp;
    }

    public RecordingStatus getRecordingStatus() {
        return recordingStatus;
    }

    public void setRecordingStatus(RecordingStatus recordingStatus) {
        this.recordingStatus = recordingStatus;
    }

    public String getRecordingUser() {
        return recordingUser;
    }

    public void setRecordingUser(String recordingUser) {
        this.recordingUser = recordingUser;
    }
}
