package com.dravaren;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import backend.Backend;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK's hosts in tests. UrlGenerator reads them once per process, so they are pointed once,
 * before any test makes the SDK's services: "client" and "cloud" at the stand-in server on a port
 * kept for the whole run, "client_brs" at a local server whose recognition answers each test
 * queues (a path with none answers 404).
 */
public final class SdkHosts {
    public static final MockWebServer BRS = new MockWebServer();
    private static final Map<String, Queue<MockResponse>> REPLIES = new ConcurrentHashMap<>();
    private static int backendPort;

    private SdkHosts() {
    }

    public static synchronized void start() throws IOException {
        if (backendPort != 0) {
            return;
        }
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            backendPort = free.getLocalPort();
        }
        BRS.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse reply = REPLIES.getOrDefault(request.getRequestUrl().encodedPath(),
                        new ConcurrentLinkedQueue<>()).poll();
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        BRS.start();
        String backend = "http://127.0.0.1:" + backendPort;
        System.setProperty("sdk.host.client", backend + "/sdk/client/");
        System.setProperty("sdk.host.client_brs", BRS.url("/sdk/brs/").toString());
        System.setProperty("sdk.host.cloud", backend + "/sdk/cloud/");
    }

    /**
     * (Re)starts the stand-in server, fresh, on the port the SDK's hosts name, and answers its base URL.
     */
    public static String startBackend() throws IOException {
        start();
        return Backend.start(backendPort);
    }

    /**
     * Queues a recognition host's reply for a path, e.g. "/sdk/brs/recognize".
     */
    public static void reply(String path, MockResponse response) {
        REPLIES.computeIfAbsent(path, p -> new ConcurrentLinkedQueue<>()).add(response);
    }
}
