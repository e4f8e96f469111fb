/*
 * Carries an upload token string, read back through its getter.
 */
package calvofen.com.sdk.events.success;

public class GetTokenUploadSuccessEvent {
    private String uploadToken;

    public String getUploadToken() {
        return uploadToken;
    }
}
