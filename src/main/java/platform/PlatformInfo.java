/*
 * Declares an interface type with no methods or constants at all.
 */
package platform;

public interface PlatformInfo {
}
