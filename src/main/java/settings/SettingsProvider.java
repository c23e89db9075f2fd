/*
 * Dagger factory that builds a new Settings from a SettingsStore, a boolean flag and Preferences
 * each time get is called, and keeps no instance between calls.
 */
package settings;

import data.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsProvider implements Factory<Settings> {
	
	public static SettingsProvider create(final Provider<SettingsStore> store,
										  final Provider<Boolean> flag,
										  final Provider<Preferences> preferences) {
		return new SettingsProvider(store, flag, preferences);
	}
	
	public static Settings provideInstance(final SettingsStore store,
										   final boolean flag,
										   final Preferences preferences) {
		return new Settings(store, flag, preferences);
	}
	
	private final Provider<SettingsStore> storeProvider;
	
	private final Provider<Boolean> flagProvider;
	
	private final Provider<Preferences> preferencesProvider;
	
	public SettingsProvider(final Provider<SettingsStore> store,
							final Provider<Boolean> flag,
							final Provider<Preferences> preferences) {
		storeProvider = store;
		flagProvider = flag;
		preferencesProvider = preferences;
	}
	
	@Override
	public Settings get() {
		// Each of the three providers is asked for a value on every call; the Boolean from
		// flagProvider is unboxed here, so a null from that provider would throw a
		// NullPointerException.
		return provideInstance(storeProvider.get(), flagProvider.get(), preferencesProvider.get());
	}
}
