/*
 * Dagger-style factory that builds Session objects. get() takes one instance from each of four
 * providers and passes them to newInstance, which calls the Session constructor. create() is a
 * static shorthand for the constructor, and newInstance builds a Session from dependencies that
 * are already resolved.
 */
package db;

import service.ConfigStore;
import service.TimerService;
import logging.Logger;
import dagger.internal.Factory;
import data.Repository;
import javax.inject.Provider;

public final class SessionFactory implements Factory<Session> {
  private final Provider<Repository> repositoryProvider;

  private final Provider<ConfigStore> configStoreProvider;

  private final Provider<TimerService> timerServiceProvider;

  private final Provider<Logger> loggerProvider;

  public SessionFactory(Provider<Repository> repositoryProvider, Provider<ConfigStore> configStoreProvider, Provider<TimerService> timerServiceProvider, Provider<Logger> loggerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.configStoreProvider = configStoreProvider;
    this.timerServiceProvider = timerServiceProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public Session get() {
    // The providers are asked in constructor-argument order on each call, so every get() builds a
    // new Session, sharing dependencies only as far as the providers themselves reuse instances.
    return newInstance(repositoryProvider.get(), configStoreProvider.get(), timerServiceProvider.get(), loggerProvider.get());
  }

  public static SessionFactory create(Provider<Repository> repositoryProvider, Provider<ConfigStore> configStoreProvider, Provider<TimerService> timerServiceProvider, Provider<Logger> loggerProvider) {
    return new SessionFactory(repositoryProvider, configStoreProvider, timerServiceProvider, loggerProvider);
  }

  public static Session newInstance(Repository repository, ConfigStore configStore, TimerService timerService, Logger logger) {
    return new Session(repository, configStore, timerService, logger);
  }
}
