/*
 * A checked exception with no message or fields; only its type carries meaning.
 */
package calvofen.com.sdk.events.promises;

public class InConferenceException extends Exception {
}
