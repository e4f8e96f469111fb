/*
 * Holds a list of DefaultConferenceUser under the singular name user, returned as stored.
 */
package calvofen.com.sdk.json;

import java.util.List;

import calvofen.com.sdk.models.impl.DefaultConferenceUser;

public class QualityUpdated {
    private List<DefaultConferenceUser> user;

    public List<DefaultConferenceUser> getUser() {
        return user;
    }
}
