/*
 * Interface in the tasks package that declares no methods at all.
 */
package tasks;

public interface TaskCallback {
}
