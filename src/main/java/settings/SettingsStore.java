/*
 * Concrete class with no members, handed to Settings at construction.
 */
package settings;

public class SettingsStore {
}
