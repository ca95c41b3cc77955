/*
 * Checks the application class that Robolectric builds from the manifest. The first test expects
 * App to hand out itself and a main-looper handler through its static getters, and to give
 * QNRTCEnv both the application and, within five seconds, a DNS manager. The second test expects
 * the system property app.uploadHost to send the upload manager's requests to a local
 * MockWebServer.
 */
package com.ralmerix.dev.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.Base64;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.droid.rtc.QNRTCEnv;
import com.ralmerix.dev.activity.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appFromManifestStartsAndHandsTheDnsManagerToRtc() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());
        assertSame(app, App.getApplication());
        assertEquals(Looper.getMainLooper(), App.getHandler().getLooper());
        assertSame(app, QNRTCEnv.getContext());
        // Polls every 10 ms for up to 5000 ms, so the check passes whether the DNS manager is set
        // during startup or a little after it.
        long end = System.currentTimeMillis() + 5000;
        while (QNRTCEnv.getDnsManager() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertNotNull(QNRTCEnv.getDnsManager());
    }

    @Test
    public void uploadHostSettingSendsUploadsToThatHost() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"key\":\"wxvideo/a\",\"hash\":\"h\"}"));
            System.setProperty("app.uploadHost", "http://127.0.0.1:" + server.getPort());
            // The token is the access key, a signature and the Base64-URL JSON policy joined by
            // colons, with a deadline one hour ahead; the mock server answers with its queued
            // reply whatever the signature, so any text serves as the signature here.
            String policy = "{\"scope\":\"media\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            String token = "ak:sign:" + Base64.encodeToString(policy.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            AtomicReference<ResponseInfo> result = new AtomicReference<>();
            App.getInstance().getUploadManager().put("voice".getBytes(), "wxvideo/a", token,
                    (key, info, response) -> result.set(info), null);
            // Waits until the completion handler has stored a ResponseInfo, which happens whether
            // the upload succeeds or fails.
            Screens.until(() -> result.get() != null);
            assertTrue(String.valueOf(result.get()), result.get().isOK());
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertTrue(request.getBody().readUtf8().contains("wxvideo/a"));
        } finally {
            // Cleared in finally so that a failed assertion does not leave later tests pointing at
            // this closed server.
            System.clearProperty("app.uploadHost");
        }
    }
}
