/*
 * ExternalResource runs before() ahead of each test and after() once it ends, pass or fail, so no
 * test sees an earlier test's server or property.
 */
package com.daldato.dxbb;

import com.daldato.dxbb.stubserver.StubServer;

import org.junit.rules.ExternalResource;

/**
 * The app's servers for a test: starts a StubServer on a free port and points the app's requests
 * at it before the test, stops it and takes the pointer away after.
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(0);
        server.start();
        System.setProperty(StubServer.SERVER_PROPERTY, server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(StubServer.SERVER_PROPERTY);
    }

    /** The running server, to see what the app sent it or to change what it answers. */
    public StubServer get() {
        // Null until before() has run for the current test.
        return server;
    }
}
