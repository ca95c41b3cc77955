package com.dravaren;

import java.io.IOException;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK's hosts in tests. UrlGenerator reads them once per process, so they are pointed once, at
 * one local server, before any test makes the SDK's services: the hosts live under /sdk/client/,
 * /sdk/brs/ and /sdk/cloud/. Tests queue the replies of a path; a path with none answers 404.
 */
public final class SdkHosts {
    public static final MockWebServer SERVER = new MockWebServer();
    private static final Map<String, Queue<MockResponse>> REPLIES = new ConcurrentHashMap<>();
    private static boolean started;

    private SdkHosts() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        SERVER.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse reply = REPLIES.getOrDefault(request.getRequestUrl().encodedPath(),
                        new ConcurrentLinkedQueue<>()).poll();
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        SERVER.start();
        System.setProperty("sdk.host.client", SERVER.url("/sdk/client/").toString());
        System.setProperty("sdk.host.client_brs", SERVER.url("/sdk/brs/").toString());
        System.setProperty("sdk.host.cloud", SERVER.url("/sdk/cloud/").toString());
        started = true;
    }

    /**
     * Queues a reply for a path, e.g. "/sdk/brs/recognize".
     */
    public static void reply(String path, MockResponse response) {
        REPLIES.computeIfAbsent(path, p -> new ConcurrentLinkedQueue<>()).add(response);
    }
}
