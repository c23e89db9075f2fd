/*
 * Dagger factory that creates a new TaskManager on every get.
 */
package tasks;

import dagger.internal.Factory;
import data.Client;

import javax.inject.Provider;

public final class TaskProvider implements Factory<TaskManager> {
	
	public static TaskProvider create(final Provider<TaskClient> taskClient, final Provider<Client> client) {
		return new TaskProvider(taskClient, client);
	}
	
	public static TaskManager provideInstance(final TaskClient taskClient, final Provider<Client> client) {
		return new TaskManager(taskClient, client);
	}
	
	private final Provider<TaskClient> taskClientProvider;
	
	private final Provider<Client> clientProvider;
	
	public TaskProvider(final Provider<TaskClient> taskClient, final Provider<Client> client) {
		taskClientProvider = taskClient;
		clientProvider = client;
	}
	
	@Override
	public TaskManager get() {
		// Only the TaskClient is resolved here. The Client provider is passed on as it is, so
		// TaskManager decides when, or whether, to obtain a Client.
		return provideInstance(taskClientProvider.get(), clientProvider);
	}
}
