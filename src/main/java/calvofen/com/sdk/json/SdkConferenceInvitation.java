/*
 * Holds two lists of ids for an invitation, the calvofenUserIds and the externalIds, both set once
 * at construction.
 */
package calvofen.com.sdk.json;

import java.util.List;

public class SdkConferenceInvitation {
    private final List<String> calvofenUserIds;
    private final List<String> externalIds;

    public SdkConferenceInvitation(List<String> calvofenUserIds, List<String> externalIds) {
        this.calvofenUserIds = calvofenUserIds;
        this.externalIds = externalIds;
    }
}
