/*
 * A unit of work whose only declared operation is cancel.
 */
package jobs;

public interface Task {
    void cancel();
}
