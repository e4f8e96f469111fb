/*
 * Bus event carrying the error text of a failed upload token request.
 */
package calvofen.com.sdk.events.error;

import calvofen.com.sdk.events.MessageEvent;

public class GetUploadTokenErrorEvent extends MessageEvent {
    public GetUploadTokenErrorEvent(String message) {
        super(message);
    }
}
