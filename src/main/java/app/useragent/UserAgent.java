/*
 * One-method contract that yields the full user agent as a string.
 */
package app.useragent;

public interface UserAgent {
    String getUserAgent();
}
