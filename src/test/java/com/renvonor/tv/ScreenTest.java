package com.renvonor.tv;

import org.junit.After;
import org.junit.Before;

import stubs.StubServer;

/** A screen started after a first launch: the stand-in server runs and its values are fetched. */
public abstract class ScreenTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.server(false);
        Host.config();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
