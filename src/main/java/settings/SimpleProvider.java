/*
 * Dagger factory for SettingsStore, reached through one lazily created shared instance whose get
 * makes a new SettingsStore on every call.
 */
package settings;

import dagger.internal.Factory;

public final class SimpleProvider implements Factory<SettingsStore> {
	
	public static SimpleProvider getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public static SettingsStore newInstance() {
		return new SettingsStore();    }
	
	private static final class InstanceHolder {
	
		private static final SimpleProvider INSTANCE = new SimpleProvider();
	}
	
	@Override
	public SettingsStore get() {
		return newInstance();
	}
}
