/*
 * A conference id and alias, both read-only through getters.
 */
package calvofen.com.sdk.models;

public class ConferenceResponse {
    private String confId;
    private String confAlias;

    public String getConfId() {
        return confId;
    }

    public String getConfAlias() {
        return confAlias;
    }
}
