package tasks;

import dagger.internal.Factory;
import data.Client;

import javax.inject.Provider;

public final class TaskProvider implements Factory<TaskManager> {
	
	public static TaskProvider create(final Provider<TaskClient> factory, final Provider<Client> client) {
		return new TaskProvider(factory, client);
	}
	
	public static TaskManager provideInstance(final TaskClient factory, final Provider<Client> client) {
		return new TaskManager(factory, client);
	}
	
	private final Provider<TaskClient> factoryProvider;
	
	private final Provider<Client> clientProvider;
	
	public TaskProvider(final Provider<TaskClient> factory, final Provider<Client> client) {
		factoryProvider = factory;
		clientProvider = client;
	}
	
	@Override
	public TaskManager get() {
		// Each get() makes a new TaskManager. TaskClient is resolved here, but Client is handed
		// over as a provider, unresolved.
		return provideInstance(factoryProvider.get(), clientProvider);
	}
}
