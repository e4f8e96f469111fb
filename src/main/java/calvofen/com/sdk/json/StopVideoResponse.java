/*
 * Same fields as StartVideoResponse under a separate type.
 */
package calvofen.com.sdk.json;

public class StopVideoResponse extends StartVideoResponse {
}
