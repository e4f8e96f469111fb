/*
 * Another bare checked exception, whose type alone signals the condition to a catcher.
 */
package calvofen.com.sdk.events.promises;

public class NotInConferenceException extends Exception {
}
