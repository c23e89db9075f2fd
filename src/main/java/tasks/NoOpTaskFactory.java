/*
 * Supplies the default TaskFactory implementation. Its factory method ignores all of its arguments
 * and returns a Task whose cancel does nothing.
 */
package tasks;

import jobs.Task;
import data.Repository;

public final class NoOpTaskFactory {

    // Touches TaskFactory.FACTORY so the interface is initialized.
    static {
        TaskFactory factory = TaskFactory.FACTORY;
    }

    public static Task createNoOpTask(final Repository repository, final String name, final TaskCallback callback) {
        return new Task() {
            @Override
            public void cancel() {
            }
        };
    }
}
