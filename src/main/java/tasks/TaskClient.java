/*
 * Class with no members, which TaskManager takes in its constructor.
 */
package tasks;

public class TaskClient {
}
