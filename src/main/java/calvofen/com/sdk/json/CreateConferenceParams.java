/*
 * Creation parameters built by chaining: each setter returns this, so setStats(true).setAlias(a)
 * fills both fields.
 */
package calvofen.com.sdk.json;

public class CreateConferenceParams {
    private boolean stats;
    private String alias;

    public CreateConferenceParams setStats(boolean stats) {
        this.stats = stats;
        return this;
    }

    public CreateConferenceParams setAlias(String alias) {
        this.alias = alias;
        return this;
    }
}
