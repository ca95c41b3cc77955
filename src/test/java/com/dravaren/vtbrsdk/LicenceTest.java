/*
 * One test runs the licence-by-QR-code flow and then the key login against the backend that
 * SdkHosts.startBackend brings up, and records each callback as a line in results. Each call is
 * awaited on the main looper until its callback has added a line, so results keeps them in call
 * order. Both are expected to be refused with code 70001, leaving no open id and an empty token
 * behind. tearDown drains the main looper and stops Backend.
 */
package com.dravaren.vtbrsdk;

import android.app.Application;
import android.os.Looper;

import com.dravaren.SdkHosts;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback;
import com.dravaren.vtbrsdk.listener.IInitializeListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The licence is never granted: asking for one by QR code and logging in with a key are both
 * refused by the server, and the refusals reach the caller's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenceTest {
    /**
     * One line per callback, whether success or failure, so a success would show up as a mismatch
     * rather than a timeout.
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Backend.stop();
    }

    @Test
    public void licenceAndLoginAreRefused() throws Exception {
        SdkHosts.startBackend();
        VTBRSDKManager sdkManager = new VTBRSDKManager(RuntimeEnvironment.getApplication());
        sdkManager.init();

        VTBaseSDKManagerExt.getInstance().getLicense("QR-0001", new QRCodeAuthCallback() {
            @Override
            public void onQRCodeAuthFail(int code, String msg) {
                results.add("licence refused " + code);
            }

            @Override
            public void onQRCodeAuthSuccess(String license) {
                results.add("licence " + license);
            }
        });
        // Waiting here fixes the order: the licence answer is always results.get(0).
        TestBooks.idleUntil(() -> results.size() == 1, 10000);

        sdkManager.initialize("some-key", new IInitializeListener() {
            @Override
            public void onInitSuccess() {
                results.add("initialized");
            }

            @Override
            public void onInitFail(int code, String msg) {
                results.add("login refused " + code);
            }
        });
        // The 10 s timeout fails the test if neither login callback runs.
        TestBooks.idleUntil(() -> results.size() == 2, 10000);

        assertEquals("licence refused 70001", results.get(0));
        assertEquals("login refused 70001", results.get(1));
        // After the refused login the manager holds no open id, and the cloud service's token is
        // the empty string.
        assertNull(sdkManager.getOpenID());
        assertEquals("", VTServiceManager.getService(IBaseCloudService.class).getToken());
        sdkManager.exit();
    }
}
