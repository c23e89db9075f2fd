/*
 * Listener interface with no callback methods declared on it.
 */
package util;

public interface SignInListener {
}
