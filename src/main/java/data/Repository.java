/*
 * Empty interface; Session takes one as its first constructor argument.
 */
package data;

public interface Repository {
}
