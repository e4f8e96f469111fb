/*
 * A participant's mutable state: id, device, profile, status string, quality, and muted, owner and
 * recording-owner flags. Status can be set as free text or from ConferenceUserStatus, and the
 * owner and enum-status setters return this for chaining.
 */
package calvofen.com.sdk.models.impl;

import calvofen.com.sdk.json.UserInfo;
import calvofen.com.sdk.models.ConferenceUserStatus;
import calvofen.com.sdk.models.abs.ConferenceUser;

public class DefaultConferenceUser implements ConferenceUser {
    private String userId;
    private String device;
    private UserInfo userInfo;
    /**
     * Free text rather than an enum: setStatus accepts any string, so values need not match
     * ConferenceUserStatus.
     */
    private String status;
    private String quality;
    private boolean muted;
    private boolean owner;
    private boolean recordingOwner;

    public DefaultConferenceUser(String userId, String device, UserInfo userInfo) {
        this.userId = userId;
        this.device = device;
        this.userInfo = userInfo;
    }

    public DefaultConferenceUser(String userId, String device) {
        // Supplies an empty UserInfo, so getUserInfo is non-null after this constructor.
        this(userId, device, new UserInfo());
    }

    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * The user's own profile: the user itself.
     */
    public ConferenceUser getProfile() {
        return this;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DefaultConferenceUser setConferenceStatus(ConferenceUserStatus status) {
        // Stores the enum name, so setConferenceStatus(ON_AIR) leaves the same text as
        // setStatus("ON_AIR"); a null status throws NullPointerException.
        this.status = status.name();
        return this;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isOwner() {
        return owner;
    }

    /**
     * Returns this so it chains, as in
     * user.setIsOwner(true).setConferenceStatus(ConferenceUserStatus.IN_PROGRESS).
     */
    public DefaultConferenceUser setIsOwner(boolean owner) {
        this.owner = owner;
        return this;
    }

    public boolean isRecordingOwner() {
        return recordingOwner;
    }

    public void setIsRecordingOwner(boolean recordingOwner) {
        this.recordingOwner = recordingOwner;
    }
}
