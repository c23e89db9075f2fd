/*
 * Empty interface, held by Settings alongside its store and flag.
 */
package data;

public interface Preferences {
}
