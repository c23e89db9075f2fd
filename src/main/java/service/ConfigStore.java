/*
 * Interface with no methods; Session keeps one in a final field.
 */
package service;

public interface ConfigStore {
}
