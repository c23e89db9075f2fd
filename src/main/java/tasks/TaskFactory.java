/*
 * Creates a Task from a repository, a name and a callback; FACTORY is the default implementation
 * and yields tasks that do nothing.
 */
package tasks;

import androidx.annotation.NonNull;

import jobs.Task;
import data.Repository;

public interface TaskFactory {

    Task create(@NonNull Repository repository, @NonNull String name, @NonNull TaskCallback callback);

    TaskFactory FACTORY = NoOpTaskFactory::createNoOpTask;

}
