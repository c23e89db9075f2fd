/*
 * Empty interface; TaskManager gets instances of it through a Provider.
 */
package data;

public interface Client {
}
