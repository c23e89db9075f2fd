package settings;

import data.Preferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsProvider implements Factory<Settings> {
	
	public static SettingsProvider create(final Provider<SettingsStore> source,
										  final Provider<Boolean> read,
										  final Provider<Preferences> settings) {
		return new SettingsProvider(source, read, settings);
	}
	
	public static Settings provideInstance(final SettingsStore source,
										   final boolean read,
										   final Preferences settings) {
		return new Settings(source, read, settings);
	}
	
	private final Provider<SettingsStore> sourceProvider;
	
	private final Provider<Boolean> flagProvider;
	
	private final Provider<Preferences> settingsProvider;
	
	public SettingsProvider(final Provider<SettingsStore> source,
							final Provider<Boolean> read,
							final Provider<Preferences> settings) {
		sourceProvider = source;
		flagProvider = read;
		settingsProvider = settings;
	}
	
	@Override
	public Settings get() {
		// All three providers are resolved on every get(). The Boolean is unboxed, so a null flag
		// throws NullPointerException.
		return provideInstance(sourceProvider.get(), flagProvider.get(), settingsProvider.get());
	}
}
