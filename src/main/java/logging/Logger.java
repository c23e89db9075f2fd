/*
 * Empty logging interface, passed into Session as one of its collaborators.
 */
package logging;

public interface Logger {
}
