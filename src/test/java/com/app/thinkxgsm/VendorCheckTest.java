/*
 * Serves a status page from a local HTTP server and checks that the app throws a runtime exception
 * with the message This is a crash when the page is OTHERVENDOR or empty. The page text sits in a
 * field that the server's handler reads on each request, so one server covers both cases.
 */
package com.app.thinkxgsm;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.net.InetSocketAddress;

import app.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class VendorCheckTest extends AppTestBase {
    private String status;

    /** Launches the slider, points its receiver at a local status page and tells it of a network change. */
    private void connect(HttpServer server) throws Exception {
        // Setting up the launcher registers its receiver. Its status URL is then pointed at the
        // local server before the network-change broadcast is sent.
        Robolectric.buildActivity(MainActivity.class).setup();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof MyReceiver)
                ((MyReceiver) receiver).statusUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/test.txt";
        }
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // About two seconds of 50 ms waits, running the main looper each time, let the fetch
        // finish and its result reach the app, where the exception surfaces.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void statusWithoutTheVendorCrashesTheApp() throws Exception {
        // Port 0 lets the system pick a free port, which connect reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = status.getBytes();
            // A length of -1 tells HttpServer there is no body, which is how the empty page is
            // sent; 0 would mean a chunked reply.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            for (String page : new String[]{"OTHERVENDOR", ""}) {
                status = page;
                try {
                    connect(server);
                    // fail throws an AssertionError, which the RuntimeException catch does not
                    // take, so a page that passes the check fails the test.
                    fail("the check let the app run on \"" + page + "\"");
                } catch (RuntimeException crash) {
                    assertEquals("This is a crash", crash.getMessage());
                }
            }
        } finally {
            // Stopping with no delay frees the port whatever the outcome.
            server.stop(0);
        }
    }
}
