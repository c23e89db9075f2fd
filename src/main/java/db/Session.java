package db;

import data.Repository;
import logging.Logger2;
import service.ConfigStore;
import service.TimerService;

public class Session {
    private final Repository repository;
    private final ConfigStore configStore;
    private final TimerService timerService;
    private final Logger2 logger;

    public Session(Repository repository, ConfigStore configStore, TimerService timerService, Logger2 logger) {
        this.repository = repository;
        this.configStore = configStore;
        this.timerService = timerService;
        this.logger = logger;
    }
}
