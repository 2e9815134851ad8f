/*
 * Makes real HTTP calls from ApiClient against two local servers. A recorder server keeps the
 * request headers, so the test can rebuild X-Sign: the lowercase hex MD5 of the device and package
 * headers, each name followed by its value, then the time and the app secret. A second call to the
 * host server checks that an HTTP 404 reaches onError as a JSON body with code and message.
 */
package com.garvevio.opensdk.http;

import static org.junit.Assert.*;

import com.garvevio.opensdk.SdkUser;
import com.garvevio.opensdk.common.GarveVioCallback;
import com.garvevio.opensdk.util.AppConfig;
import com.garvevio.opensdk.util.UrlConfig;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.GameHost;

/** Signed API calls through ApiClient, RequestFactory, HttpTask and DeviceInfo. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApiClientTest {
    private GameHost host;
    private HttpServer recorder;

    /**
     * Keeps a callback's result; done turns true once either method has run, which the tests wait
     * on.
     */
    static class Cb implements GarveVioCallback {
        String ok, err;
        /**
         * String.valueOf turns a null success into "null", so done still turns true.
         */
        @Override public void onSuccess(String data) { ok = String.valueOf(data); }
        @Override public void onError(String e) { err = e; }
        boolean done() { return ok != null || err != null; }
    }

    @Before
    public void setUp() throws Exception {
        host = new GameHost();
        AppConfig.encVersion = null;
        AppConfig.init(host.game);
        // The app secret and user info set here are what the signature and user headers are
        // checked against.
        AppConfig.getConfig().setAppSecret("secret1");
        AppConfig.getConfig().setUserInfo(new SdkUser("u1", "tok1", "play1"));
        AppConfig.getConfig().setAccessToken("");
    }

    @After
    public void tearDown() {
        if (recorder != null) recorder.stop(0);
        host.stop();
    }

    @Test
    public void requestIsSignedAndHttpErrorReachesOnError() throws Exception {
        // a server that keeps the headers it receives, to check the signature against them
        AtomicReference<Headers> seen = new AtomicReference<>();
        // Port 0 lets the system pick a free loopback port, read back below for the base URL.
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            seen.set(ex.getRequestHeaders());
            byte[] body = "{\"code\":200,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response so the client gets the full body.
            ex.close();
        });
        recorder.start();
        UrlConfig.apiBaseUrl = "http://127.0.0.1:" + recorder.getAddress().getPort();
        Cb ok = new Cb();
        ApiClient.getInstance().fetchLatestVersion(ok);
        GameHost.await(ok::done);
        assertEquals("{\"code\":200,\"data\":{}}", ok.ok);

        Headers h = seen.get();
        assertEquals(host.game.getPackageName(), h.getFirst("X-Package-Id"));
        assertEquals("tok1", h.getFirst("X-User-Token"));
        assertEquals("play1", h.getFirst("X-Play-Id"));
        String time = h.getFirst("X-Time");
        // X-Time is in milliseconds and must be within a minute of now.
        assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(time)) < 60_000);
        // The header names come in alphabetical order, and the user headers are left out; after
        // them only the time value and the secret are appended.
        String signed = "X-Device" + h.getFirst("X-Device") + "X-Device-Id" + h.getFirst("X-Device-Id")
                + "X-Device-Model" + h.getFirst("X-Device-Model") + "X-Device-OS" + h.getFirst("X-Device-OS")
                + "X-Device-UUID" + h.getFirst("X-Device-UUID") + "X-Package-Id" + h.getFirst("X-Package-Id")
                + time + "secret1";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // %032x pads the digest to 32 hex digits so leading zeros are kept.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), h.getFirst("X-Sign"));

        UrlConfig.apiBaseUrl = host.server.url();
        Cb missing = new Cb();
        ApiClient.getInstance().fetchProduct("nope", missing);
        GameHost.await(missing::done);
        // The error string is the server's JSON body.
        JSONObject error = new JSONObject(missing.err);
        assertEquals(404, error.getInt("code"));
        assertEquals("unknown product nope", error.getString("message"));
    }
}
