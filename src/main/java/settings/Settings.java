/*
 * Keeps a SettingsStore, a boolean flag and preferences given at construction, each in its own
 * final field.
 */
package settings;

import data.Preferences;

public class Settings {
    private final SettingsStore store;
    private final boolean flag;
    private final Preferences preferences;

    public Settings(SettingsStore store, boolean flag, Preferences preferences) {
        this.store = store;
        this.flag = flag;
        this.preferences = preferences;
    }
}
