package org.fs.letsgo.util;

import com.squareup.otto.ThreadEnforcer;

import org.fs.letsgo.core.ApplicationBus;

/**
 * Register for receiving Otto Bus instance
 */
public final class BusProvider {
    /**
     * One bus for the whole app. ThreadEnforcer.ANY lets it be used from any thread.
     */
    private static final ApplicationBus sBus = new ApplicationBus(ThreadEnforcer.ANY);

    /**
     * Provides access to one shared instance of the Bus.
     * @return ApplicationBus instance
     */
    public static ApplicationBus getInstance() {
        return sBus;
    }

    private BusProvider() { }
}
