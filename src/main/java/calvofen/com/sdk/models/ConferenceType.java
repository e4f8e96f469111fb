/*
 * Conference types, each with a lowercase string value; SCHEDULED maps to "scheduled".
 */
package calvofen.com.sdk.models;

public enum ConferenceType {
    SCHEDULED("scheduled");

    private final String value;

    ConferenceType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
