package com.solrolor.eservice;

/** Starts the stand-in servers of stubs/ on loopback, with the settings that point the app at them. */
public final class Servers {

    private Servers() {
    }

    public static synchronized void startAll() {
    }
}
