/*
 * Interface with no methods; Session receives one as its third argument.
 */
package service;

public interface TimerService {
}
