/*
 * Per-user scores of a conference, keyed by user id, with a lookup that never returns null.
 */
package calvofen.com.sdk.json;

import java.util.Map;

public class ConferenceStats {
    private String conference_id;
    private Map<String, Float> scores;

    public String getConference_id() {
        return conference_id;
    }

    /**
     * The user's score, 0 when the stats do not list the user.
     */
    public float getScore(String userId) {
        // A missing map and a missing key both give null here, which the next line turns into 0;
        // with scores {"u1": 0.8}, getScore("u2") returns 0.
        Float score = null != scores ? scores.get(userId) : null;
        return null != score ? score : 0;
    }
}
