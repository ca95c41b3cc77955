/*
 * Drives the registration screen with Robolectric against the local backend that setUp starts. The
 * first test fills in the whole profile: a gallery photo answered through the shadow activity's
 * result, nickname, gender, the date picker, three taps in the city list and an invite code. It
 * then reads the fields back from Backend.User and from a reopened screen. The second test submits
 * with fields missing and checks that each toast names the first missing one. It also checks that
 * a cancelled camera result or a rejected upload leaves the avatar unset. Both tests reach the
 * photo sources through choosePhoto, which returns the intent the screen started for a result so
 * that it can be answered.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.click;
import static com.ralmerix.dev.activity.Screens.next;
import static com.ralmerix.dev.activity.Screens.settle;
import static com.ralmerix.dev.activity.Screens.shown;
import static com.ralmerix.dev.activity.Screens.text;
import static com.ralmerix.dev.activity.Screens.toast;
import static com.ralmerix.dev.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.dialog.SelectPhotoDialog;
import app.util.AppUtils;
import backend.Backend;

/**
 * Job 3: a new user completes the profile: a gallery photo uploaded as the avatar, nickname,
 * gender, birthday, region and invite code; the profile is saved and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Both tests log in with this number, and Screens.login returns the Backend.User whose fields
     * the assertions read after submitting.
     */
    private static final String PHONE = "13900000003";
    /**
     * The base URL from AppHosts.startBackend. An uploaded avatar's URL starts with it, and the
     * Backend.files key is that URL with host and its slash cut off.
     */
    private String host;

    @Before
    public void setUp() throws Exception {
        host = AppHosts.startBackend();
        // Camera and storage permissions are granted before any screen opens, so any check the app
        // makes for them passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps a source in the photo dialog and answers the intent the screen started for it. */
    static Intent choosePhoto(Activity screen, int source) throws Exception {
        click(screen, R.id.photo_image);
        DialogFragment dialog = shown((FragmentActivity) screen, SelectPhotoDialog.class);
        // The source id belongs to the dialog's layout, not the activity's, so it is looked up
        // through getDialog().
        dialog.getDialog().findViewById(source).performClick();
        // receiveResult matches the returned intent to the request code this records, so callers
        // must answer with this same intent.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        return started.intent;
    }

    private static void pickRow(Activity city, int row) throws Exception {
        RecyclerView list = city.findViewById(R.id.city_list);
        // getChildAt counts laid-out children, so row is a visible position, which matches the
        // adapter position only while the list is unscrolled.
        list.getChildAt(row).findViewById(R.id.city_name).performClick();
        settle();
    }

    @Test
    public void newUserCompletesProfileWithGalleryAvatarAndRegion() throws Exception {
        Backend.User user = Screens.login(PHONE);
        // The token is stored before InitActivity opens, and a user with no profile is expected to
        // be sent on to RegisterActivity.
        RegisterActivity register = next(Screens.open(InitActivity.class, null), RegisterActivity.class);

        Intent pick = choosePhoto(register, R.id.make_photo_list);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ContentValues values = new ContentValues(); // the gallery's photo
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "kid.jpg");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // The item is inserted into Robolectric's MediaStore and its bytes are written, so the URI
        // handed back can be opened and read by the screen.
        Uri item = register.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = register.getContentResolver().openOutputStream(item)) {
            out.write(Screens.jpeg(0xff0000));
        }
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(item));
        // Keys under wxvideo/seed/ exist before the test, so only a key outside that prefix shows
        // that the avatar upload landed.
        Screens.settleUntil(() -> Backend.files.keySet().stream().anyMatch(k -> !k.startsWith("wxvideo/seed/")));

        type(register, R.id.et_baby_nick, "豆豆");
        click(register, R.id.women_image);
        click(register, R.id.et_baby_bir);
        // The month is 0-based, so (2018, 2, 5) is shown as 2018-03-05.
        Screens.pickDate(2018, 2, 5);
        assertEquals("2018-03-05", text(register, R.id.et_baby_bir));
        click(register, R.id.select_ssq);
        CityActivity city = next(register, CityActivity.class);
        // Rows 1, 1 and 0 pick province, city and district in turn. The third pick finishes
        // CityActivity and writes the three names into select_ssq.
        pickRow(city, 1);
        pickRow(city, 1);
        pickRow(city, 0);
        assertTrue(city.isFinishing());
        assertEquals("广东省 深圳市 福田区", text(register, R.id.select_ssq));
        type(register, R.id.yaoqingma, "T1001");
        click(register, R.id.start_register);

        assertTrue(register.isFinishing());
        assertEquals("豆豆", user.nickname);
        assertEquals(2, user.gender);
        assertEquals("2018-03-05", user.birthday);
        // The three region ids and the code are joined with "/" so that one assertion compares all
        // four fields.
        assertEquals("44/4403/440304/T1001", user.provinceId + "/" + user.cityId + "/" + user.districtId + "/" + user.inviteCode);
        assertTrue(user.avatar, user.avatar.startsWith(host + "/wxvideo/"));
        // host.length() + 1 drops the host and the slash, leaving the "wxvideo/..." key that
        // Backend.files uses.
        assertTrue(Backend.files.containsKey(user.avatar.substring(host.length() + 1)));

        // The screen is opened directly, not through InitActivity, to show that it loads the saved
        // profile.
        RegisterActivity again = Screens.open(RegisterActivity.class, null);
        assertEquals("豆豆", text(again, R.id.et_baby_nick));
        assertEquals("2018-03-05", text(again, R.id.et_baby_bir));
    }

    @Test
    public void eachMissingFieldIsNamedInOrderAndACancelledCameraOrFailedUploadSetsNoAvatar() throws Exception {
        Backend.User user = Screens.login(PHONE);
        RegisterActivity register = Screens.open(RegisterActivity.class, null);
        click(register, R.id.start_register);
        assertEquals("请选择头像", toast());

        Intent capture = choosePhoto(register, R.id.make_camera);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file is written at EXTRA_OUTPUT first, so the unchanged file count after the cancel
        // shows that a cancel uploads nothing even when a picture exists.
        Files.write(Paths.get(output.getPath()), Screens.jpeg(0x00ff00)); // an earlier capture
        int files = Backend.files.size();
        shadowOf(register).receiveResult(capture, Activity.RESULT_CANCELED, null);
        settle();
        click(register, R.id.start_register);
        assertEquals("请选择头像", toast());
        assertEquals(files, Backend.files.size());

        // uploadToken is static, so finally restores it whether or not the wait below times out.
        AppUtils.uploadToken = "bad:token"; // one the upload service did not sign
        try {
            capture = choosePhoto(register, R.id.make_camera);
            // The result data is null, as a camera that writes to EXTRA_OUTPUT returns it. The
            // upload is attempted and fails on the token.
            shadowOf(register).receiveResult(capture, Activity.RESULT_OK, null);
            Screens.settleUntil(() -> "选择头像失败，请重新选择头像".equals(toast()));
        } finally {
            AppUtils.uploadToken = Backend.UPLOAD_TOKEN;
        }
        click(register, R.id.start_register);
        assertEquals("请选择头像", toast());

        // The avatar is set on the backend user and the screen is reopened, so the checks move
        // past the avatar to nickname, gender, birthday and region, in that order.
        user.avatar = host + "/wxvideo/seed/avatar1.jpg";
        register = Screens.open(RegisterActivity.class, null);
        click(register, R.id.start_register);
        assertEquals("请填写宝贝昵称", toast());
        type(register, R.id.et_baby_nick, "豆豆");
        click(register, R.id.start_register);
        assertEquals("请选择宝贝性别", toast());
        click(register, R.id.man_image);
        // The birthday is cleared explicitly, so the check holds whatever the reopened screen
        // loaded.
        type(register, R.id.et_baby_bir, "");
        click(register, R.id.start_register);
        assertEquals("请填写宝贝生日", toast());
        type(register, R.id.et_baby_bir, "2018-03-05");
        click(register, R.id.start_register);
        assertEquals("请选择地域", toast());
        // The nickname is still empty on the backend, so none of the rejected submits saved
        // anything.
        assertEquals("", user.nickname);
    }
}
