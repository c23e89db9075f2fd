/*
 * Bundles a repository, config store, timer service and logger, each passed to the single
 * constructor and fixed in a final field for the session's whole lifetime.
 */
package db;

import data.Repository;
import logging.Logger;
import service.ConfigStore;
import service.TimerService;

public class Session {
    private final Repository repository;
    private final ConfigStore configStore;
    private final TimerService timerService;
    private final Logger logger;

    public Session(Repository repository, ConfigStore configStore, TimerService timerService, Logger logger) {
        this.repository = repository;
        this.configStore = configStore;
        this.timerService = timerService;
        this.logger = logger;
    }
}
