/*
 * Before any test runs, starts the stand-in of the ixtafen servers (stubs/server) and points the
 * settings of the code at it: the service URL and the time hosts.
 */
package com.ixtafen.host;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.Paths;

import server.IxtafenServer;

public class LocalServices extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        String base = IxtafenServer.start(Paths.get("stubs/server/files").toAbsolutePath());
        System.setProperty("ixtafen.service.url", base);
        System.setProperty("sdkx.time.http", base + "/");
        System.setProperty("sdkx.time.ntp", "localhost");
        System.setProperty("policy.holiday.url", base);
    }
}
