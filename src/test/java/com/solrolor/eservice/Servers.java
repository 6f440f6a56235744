package com.solrolor.eservice;

import java.io.IOException;

import stubserver.bus.BusServer;
import stubserver.eservice.EServiceServer;
import stubserver.sso.SsoServer;

/** Starts the stand-in servers of stubs/ on loopback, with the settings that point the app at them. */
public final class Servers {

    private Servers() {
    }

    /**
     * Every test class calls this before using the servers, so it must tolerate repeat calls;
     * synchronized keeps two callers from starting them at the same time.
     */
    public static synchronized void startAll() {
        // the e-service server's TLS trust store is set before the app's first request
        EServiceServer.setupTls();
        EServiceServer.start();
        BusServer.start();
        try {
            // The catch lets this second start fail quietly instead of failing the test.
            SsoServer.start(SsoServer.DEFAULT_PORT);
        } catch (IOException alreadyRunning) {
            // an earlier test of this run started it
        }
    }
}
