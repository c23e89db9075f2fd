/*
 * Keeps a TaskClient and a javax.inject Provider of Client, which can supply a Client each time
 * one is asked for.
 */
package tasks;

import data.Client;

import javax.inject.Provider;

public class TaskManager {
    private final TaskClient taskClient;
    private final Provider<Client> clientProvider;

    public TaskManager(TaskClient taskClient, Provider<Client> clientProvider) {
        this.taskClient = taskClient;
        this.clientProvider = clientProvider;
    }
}
