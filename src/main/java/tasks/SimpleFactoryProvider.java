/*
 * Dagger factory for TaskClient, reached through one lazily created shared instance whose get
 * builds a new TaskClient on every call.
 */
package tasks;

import dagger.internal.Factory;

public final class SimpleFactoryProvider implements Factory<TaskClient> {
	
	public static SimpleFactoryProvider getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	public static TaskClient newInstance() {
		return new TaskClient();    }
	
	private static final class InstanceHolder {
	
		private static final SimpleFactoryProvider INSTANCE = new SimpleFactoryProvider();
	}
	
	@Override
	public TaskClient get() {
		return newInstance();
	}
}
