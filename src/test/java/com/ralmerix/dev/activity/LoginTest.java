/*
 * Drives the login screen through Robolectric against the local backend that setUp starts, typing
 * into fields and clicking by view id through the Screens helpers. The main path asks for a code
 * and reads it back from Backend.smsCodes. It then tries a wrong code and the right one, and
 * checks that the stored token maps to the phone in Backend.tokens. The other tests cover
 * cancelling the loading dialog mid-request and the checks made before any request is sent.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.click;
import static com.ralmerix.dev.activity.Screens.started;
import static com.ralmerix.dev.activity.Screens.text;
import static com.ralmerix.dev.activity.Screens.toast;
import static com.ralmerix.dev.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import app.config.PrefKeys;
import app.dialog.LoadingDialog;
import app.util.SpUtil;
import backend.Backend;

/**
 * Job 1: an SMS code for the phone, then login with it; the token is kept and home opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13900000001";
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppHosts.startBackend();
        login = Screens.open(LoginActivity.class, null);
    }

    @Test
    public void codeThenLoginStoresTokenAndOpensHome() throws Exception {
        // what the app's HTTP client writes to the log
        List<String> logged = new ArrayList<>();
        // Collects each message the HTTP client logs; publish locks the list because logging may
        // happen on the client's worker threads rather than the test thread.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                synchronized (logged) {
                    logged.add(record.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Attached before the first request so the code request, the login and the home screen's
        // later calls are all captured; removed again below because the logger outlives this test.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(handler);
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.get_code);
        assertEquals("验证码已发送", toast());
        // Once a code is sent, the button shows a countdown: digits followed by the retry text.
        assertTrue(text(login, R.id.get_code), text(login, R.id.get_code).matches("\\d+重新获取"));
        String code = Backend.smsCodes.get(PHONE);

        // Picks a six-digit code sure to differ from the real one: 000000, unless that is the real
        // code, in which case 111111.
        type(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.start_login);
        assertEquals("验证码错误", toast());
        assertFalse(login.isFinishing());

        type(login, R.id.et_code, code);
        click(login, R.id.start_login);
        started(login, InitActivity.class);
        assertTrue(login.isFinishing());
        String token = SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, "");
        assertEquals(PHONE, Backend.tokens.get(token).phone);

        // Sixty seconds of main-looper time run the countdown out, so the button shows its first
        // text again even though the screen has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(login, R.id.get_code));

        // home asks with the token; neither the login reply nor that header reaches the log
        Screens.open(InitActivity.class, null);
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(handler);
        synchronized (logged) {
            // Guards against a pass with nothing checked: if nothing had been logged, the loop
            // below would test no lines.
            assertFalse(logged.isEmpty());
            for (String line : logged) {
                assertFalse(line, line.contains(token));
            }
        }
    }

    @Test
    public void cancellingTheLoadingDialogCancelsTheLogin() throws Exception {
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.get_code);
        type(login, R.id.et_code, Backend.smsCodes.get(PHONE));
        // the server holds the login while the user cancels its dialog
        synchronized (Backend.class) {
            login.findViewById(R.id.start_login).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());
            loading.cancel();
        }
        Screens.settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, ""));
    }

    @Test
    public void emptyPhoneOrCodeIsRefusedBeforeAnyRequest() throws Exception {
        click(login, R.id.get_code);
        assertEquals("请填写手机号", toast());
        click(login, R.id.start_login);
        assertEquals("请填写手机号", toast());
        type(login, R.id.et_phone, PHONE);
        click(login, R.id.start_login);
        assertEquals("请填写验证码", toast());
        // No stored code for the phone shows the get-code click never reached the server, and the
        // unchanged button shows no countdown began.
        assertNull(Backend.smsCodes.get(PHONE));
        assertEquals("获取验证码", text(login, R.id.get_code));
    }
}
