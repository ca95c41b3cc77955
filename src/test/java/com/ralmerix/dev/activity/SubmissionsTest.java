/*
 * Tests the submission screens for users and educators against the local backend, which setUp
 * starts and tearDown stops for each test. setUp makes the microphone give a tone and every played
 * clip last 500 ms. It also registers a "media" provider that answers gallery URIs with the path
 * of the file pick() last wrote. Tests seed Backend.media through media() and review(), then open
 * screens through ActivityNavigator and next(). They drive the screens with record, play,
 * chooseGroup and confirmPrice, poll with stepUntil while replies arrive, and finally check the
 * backend's records. Each test that swaps the static upload token restores it in a finally block.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.shown;
import static com.ralmerix.dev.activity.Screens.stepUntil;
import static com.ralmerix.dev.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.manager.ActivityNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import app.config.UrlConfig;
import app.dialog.AudioRecordDialog;
import app.dialog.InviteCodeDialog;
import app.dialog.SelectMoneyDialog;
import app.util.AppUtils;
import backend.Backend;

/**
 * Submissions and reviews: the user's list, a new submission, rating a review; the educator's list and review.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmissionsTest {
    /**
     * Screens.login switches the logged-in user by storing the token for one of these numbers. A
     * test can therefore seed as the user and then act as the educator.
     */
    private static final String USER = "13900000000", EDUCATOR = "13800000001";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The file the "media" provider reports in its _data column. pick() sets it before delivering
     * the gallery result.
     */
    private File picked;

    @Before
    public void setUp() throws Exception {
        AppHosts.startBackend();
        // the microphone gives a tone; the player: every clip lasts half a second
        Screens.feedMicrophone();
        // A duration of 500 ms with no preparation delay, so a played clip ends after about five
        // 100 ms steps of stepUntil.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // the gallery: its content URIs resolve to the picked file's path
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
                cursor.addRow(new Object[]{picked.getPath()});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // closeAll runs before Backend.stop so that the app's outstanding requests are still
        // answered. clearSource undoes feedMicrophone.
        Screens.closeAll();
        ShadowAudioRecord.clearSource();
        Backend.stop();
    }

    /** Opens the screen just started from the given one, which must be of the type; closeAll() closes it. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) throws InterruptedException {
        // This returns the controller, not the activity, so a test can pause the list screen and
        // later resume it.
        return Screens.openController(type, Screens.started(from, type));
    }

    /** Picks a file in the gallery as the device hands it back: a content URI. */
    private void pick(Activity screen, String name) throws IOException {
        picked = new File(context.getCacheDir(), name);
        // The file holds plain text. Only its path reaches the app, through the provider.
        Files.write(picked.toPath(), ("picture " + name).getBytes());
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The screen must have asked with ACTION_GET_CONTENT. The reply URI falls under the
        // "media" authority registered in setUp.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** Records a voice note through the recorder dialog; answers the text of the record button once it is uploaded (or a toast says why not). */
    private String record(FragmentActivity screen) throws InterruptedException {
        TextView button = screen.findViewById(R.id.input_audio);
        // The text before recording is kept so that a change, which marks a finished upload, can
        // be told apart.
        String before = button.getText().toString();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AudioRecordDialog dialog = shown(screen, AudioRecordDialog.class);
        // This real-time pause lets the recorder thread read a few 10 ms chunks from the fed
        // microphone before stop.
        Thread.sleep(100);
        // Toasts are cleared so that a non-null toast() below can only come from this recording's
        // failure.
        ShadowToast.reset();
        dialog.getDialog().findViewById(R.id.stop_ly).performClick();
        // The loop ends either when the button text changes (the upload succeeded) or when a toast
        // appears (it failed).
        stepUntil(() -> !button.getText().toString().equals(before) || Screens.toast() != null);
        // The dialog must have closed in both cases.
        assertFalse(dialog.isAdded());
        return button.getText().toString();
    }

    /** Plays what the record button holds; the dialog closes when playback ends. */
    private void play(FragmentActivity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AudioRecordDialog dialog = shown(screen, AudioRecordDialog.class);
        // The pause and stop controls are hidden, which shows the dialog opened for playback
        // rather than recording.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.pause_stop_layout).getVisibility());
        // The 500 ms clip from setUp ends within a few steps, and the dialog then closes.
        stepUntil(() -> !dialog.isAdded());
    }

    private static void chooseGroup(UploadPHActivity screen, int index) {
        screen.findViewById(R.id.select_group).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Commits the form and confirms the price shown; answers that price. */
    private static String confirmPrice(UploadPHActivity screen) {
        screen.findViewById(R.id.commit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectMoneyDialog price = shown(screen, SelectMoneyDialog.class);
        // The price is read before confirming, because the dialog goes away afterwards.
        String amount = text(price.getView(), R.id.money_txt);
        // Confirming starts the screen's checks. A missing image, title or text ends in the
        // "请完善信息" toast. With the invite group and no code, the price reads "0.0元" and the code
        // dialog reopens.
        price.getView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return amount;
    }

    private static Backend.Media media(int userId, String title, int auditStatus) {
        Backend.Media m = new Backend.Media();
        // Ids count up from 500 by the map's size, so the first item seeded into an empty map gets
        // "500".
        m.umId = String.valueOf(500 + Backend.media.size());
        m.userId = userId;
        m.title = title;
        m.content = title + " text";
        // Every seeded item points at a seed picture on UrlConfig.mediaHost, which already exists
        // in Backend.files.
        m.mediaUrl = UrlConfig.mediaHost + "/wxvideo/seed/banner1.jpg";
        m.auditStatus = auditStatus;
        m.chargeActivityName = "作品点评";
        // The day of the month is auditStatus + 1, so a status-0 item gets day 01, which the list
        // shows as "05-01".
        m.create_time = "2024-05-0" + (auditStatus + 1) + " 10:00:00";
        Backend.media.put(m.umId, m);
        return m;
    }

    private static Backend.Evaluation review(Backend.Media m, String comment) {
        Backend.Evaluation e = new Backend.Evaluation();
        // The id is fixed at 900. Each test here seeds at most one review.
        e.eId = 900;
        e.content = comment;
        // Everything from "/wxvideo/" on is replaced with a seed WAV, keeping the item's host.
        e.mediaUrl = m.mediaUrl.replaceFirst("/wxvideo/.*", "/wxvideo/seed/scan1.wav");
        m.userMediaEvaluateList.add(e);
        // Status 2 is reviewed, shown as "已评". A user's rating later moves it to 3, shown as "完成".
        // Statuses 0 and 1 both show "待评".
        m.auditStatus = 2;
        return e;
    }

    /** How many stars of a row are lit. */
    private static int lit(Activity screen, int row) {
        LinearLayout stars = screen.findViewById(row);
        int n = 0;
        for (int i = 0; i < stars.getChildCount(); i++) {
            Drawable star = ((ImageView) stars.getChildAt(i)).getDrawable();
            // A star counts as lit when its drawable was created from huang_xing.
            if (shadowOf(star).getCreatedFromResId() == R.drawable.huang_xing) n++;
        }
        return n;
    }

    /**
     * The h800dp qualifier gives a tall screen, so at least four rows are laid out and
     * findViewByPosition finds them.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void mySubmissionsAreListedPagedOpenedAndDeleted() throws Exception {
        Screens.login(USER);
        int me = Backend.users.get(USER).userId;
        for (int i = 0; i < 8; i++) media(me, "old " + i, 0);
        for (int status = 1; status < 4; status++) media(me, "status " + status, status);
        Backend.Media gone = media(me, "to delete", 0);

        // A bare Activity acts as the home screen. ActivityNavigator starts PHActivity from it,
        // and next() opens the intent that was started.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startPHActivity(home);
        PHActivity screen = next(home, PHActivity.class).get();
        RecyclerView list = screen.findViewById(R.id.ph_list);
        // Twelve items are seeded and the first page holds 10.
        stepUntil(() -> list.getAdapter().getItemCount() == 10);
        // Rows come newest-seeded first: "to delete" (status 0), then status 3, 2 and 1. Statuses
        // 0 and 1 share the same label.
        String[] labels = {"待评", "完成", "已评", "待评"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], text(list.getLayoutManager().findViewByPosition(i), R.id.item_type));
        }
        // the next page when the end is reached
        list.smoothScrollToPosition(9);
        // Reaching the end loads the remaining 2 items.
        stepUntil(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("to delete", text(row, R.id.item_title));
        assertEquals("05-01", text(row, R.id.item_time));

        // a tap opens the item
        row.performClick();
        // The started intent is only read, not opened. It carries the row's umId under PH_ID_KEY.
        assertEquals(gone.umId, shadowOf(screen).getNextStartedActivity().getStringExtra(UploadPHActivity.PH_ID_KEY));
        // a long press (held, then released) asks before deleting, and opens nothing
        long t = SystemClock.uptimeMillis();
        // A touch down, one second of looper clock for the long-press timeout, then a touch up
        // with a matching event time.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The long press must not start any screen as a tap would.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Confirming the alert sends the delete. The list then drops to 11 and the backend loses
        // the id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        stepUntil(() -> list.getAdapter().getItemCount() == 11);
        assertFalse(Backend.media.containsKey(gone.umId));
        shadowOf(Looper.getMainLooper()).idle();
        // With "to delete" gone, the next-newest item moves up to row 0.
        assertEquals("status 3", text(list.getLayoutManager().findViewByPosition(0), R.id.item_title));
    }

    @Test
    public void newSubmissionWithVoiceNoteAndInviteCodeIsPublished() throws Exception {
        Screens.login(USER);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startPHActivity(home);
        ActivityController<PHActivity> list = next(home, PHActivity.class);
        // The add button opens UploadPHActivity without PH_ID_KEY, which marks a new submission.
        list.get().findViewById(R.id.add_ph).performClick();
        UploadPHActivity screen = next(list.get(), UploadPHActivity.class).get();
        // The list is paused and stopped as it would be behind the new screen. Resuming it later
        // makes it reload.
        list.pause().stop();
        assertNull(screen.getIntent().getStringExtra(UploadPHActivity.PH_ID_KEY));

        screen.findViewById(R.id.image_video_image).performClick();
        pick(screen, "drawing.jpg");
        // Only a new key, ending in .jpg and outside the seed files, shows that the picked image
        // was uploaded.
        stepUntil(() -> Backend.files.keySet().stream().anyMatch(k -> k.endsWith(".jpg") && !k.contains("seed")));
        assertEquals(View.GONE, screen.findViewById(R.id.image_video_image_bg).getVisibility());

        // a voice note: recorded, uploaded, played, deleted, and recorded again
        assertEquals("播放", record(screen));
        // The delete button appears only once a voice note has been uploaded.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_audio).getVisibility());
        play(screen, R.id.input_audio);
        // Deleting resets the button's text. The next recording gives the submission its voice
        // note again.
        screen.findViewById(R.id.delete_audio).performClick();
        assertEquals("点击进入录音界面", text(screen.getWindow().getDecorView(), R.id.input_audio));
        record(screen);

        // the group with an invite code: a wrong code gets the server's message, the right one its price
        chooseGroup(screen, 1);
        // Group 1 opens InviteCodeDialog right after it is chosen.
        assertEquals("专属老师点评", text(screen.getWindow().getDecorView(), R.id.select_group));
        InviteCodeDialog invite = shown(screen, InviteCodeDialog.class);
        EditText code = invite.getDialog().findViewById(R.id.input_yqm);
        code.setText("T9999");
        invite.getDialog().findViewById(R.id.btn_confirm).performClick();
        // String.valueOf turns a missing toast into "null", so the comparison works before any
        // toast exists.
        stepUntil(() -> "邀请码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        code.setText("T1001");
        invite.getDialog().findViewById(R.id.btn_confirm).performClick();
        // The accepted code closes the dialog and sets the group's price.
        stepUntil(() -> !invite.isAdded());

        ((EditText) screen.findViewById(R.id.ph_title)).setText("My cat");
        ((EditText) screen.findViewById(R.id.ph_detail)).setText("Drawn in crayon");
        assertEquals("9.9元", confirmPrice(screen));
        // Publishing finishes the screen once the backend has answered.
        stepUntil(screen::isFinishing);

        // Nothing was seeded, so the only stored media is the one just published.
        Backend.Media stored = Backend.media.values().iterator().next();
        assertEquals("My cat", stored.title);
        assertEquals("Drawn in crayon", stored.content);
        assertEquals(0, stored.mediaType);
        // The key starts at "wxvideo/", which matches how Backend.files stores uploads.
        assertTrue(Backend.files.containsKey(stored.mediaUrl.substring(stored.mediaUrl.indexOf("wxvideo/"))));
        assertTrue(Backend.files.containsKey(stored.voiceUrl.substring(stored.voiceUrl.indexOf("wxvideo/"))));
        // Code T1001 ties the submission to servicer 1, the id the educator tests give to
        // EDUCATOR's items.
        assertEquals(Integer.valueOf(1), stored.servicerId);
        assertEquals(9.9, stored.charge, 0);

        RecyclerView rows = list.get().findViewById(R.id.ph_list);
        list.start().resume();
        // The resumed list reloads and now holds the one new submission.
        stepUntil(() -> rows.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My cat", text(rows.getLayoutManager().findViewByPosition(0), R.id.item_title));
        assertEquals("待评", text(rows.getLayoutManager().findViewByPosition(0), R.id.item_type));
    }

    @Test
    public void reviewedSubmissionShowsTheReviewAndTakesARating() throws Exception {
        Screens.login(USER);
        // The item is seeded with a voice note, so the screen offers playback of the submitter's
        // recording.
        Backend.Media mine = media(Backend.users.get(USER).userId, "My dog", 0);
        mine.voiceUrl = mine.mediaUrl.replaceFirst("/wxvideo/.*", "/wxvideo/seed/dem1.wav");
        Backend.Evaluation review = review(mine, "Lovely colours");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startPHActivity(home);
        PHActivity list = next(home, PHActivity.class).get();
        RecyclerView rows = list.findViewById(R.id.ph_list);
        // The list holds only this item, so row 0 is it.
        stepUntil(() -> rows.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getLayoutManager().findViewByPosition(0).performClick();
        UploadPHActivity screen = next(list, UploadPHActivity.class).get();
        View root = screen.getWindow().getDecorView();
        // The screen first shows empty fields and fills them when the detail reply arrives.
        stepUntil(() -> text(root, R.id.ph_title).equals("My dog"));
        assertEquals("Lovely colours", text(root, R.id.ph_pingyu));
        assertEquals("播放录音", text(root, R.id.input_audio));
        // The group label comes from chargeActivityName, which media() sets.
        assertEquals("作品点评", text(root, R.id.select_group));
        play(screen, R.id.play_audio);

        // all three rows are needed
        ((LinearLayout) screen.findViewById(R.id.tai_du_xing)).getChildAt(4).performClick();
        ((LinearLayout) screen.findViewById(R.id.shui_ping_xing)).getChildAt(2).performClick();
        // Only two of the three rows are rated here, so commit is refused.
        screen.findViewById(R.id.commit).performClick();
        assertEquals("请完善评价", ShadowToast.getTextOfLatestToast());
        ((LinearLayout) screen.findViewById(R.id.ren_tong_xing)).getChildAt(3).performClick();
        // Child i lights i + 1 stars: child 2 gives level 3, child 4 attitude 5, and child 3
        // recognition 4.
        assertEquals(3, lit(screen, R.id.shui_ping_xing));
        screen.findViewById(R.id.commit).performClick();
        stepUntil(screen::isFinishing);
        assertEquals(5, review.attitude);
        assertEquals(3, review.level);
        assertEquals(4, review.recognition);
        // A rated review moves the item to status 3.
        assertEquals(3, mine.auditStatus);

        // finished: the ratings shown, nothing to send
        ActivityNavigator.startUploadPHActivity(list, mine.umId);
        UploadPHActivity done = next(list, UploadPHActivity.class).get();
        // The rating layout appears once the detail has loaded. A finished item has no commit
        // button.
        stepUntil(() -> done.findViewById(R.id.manyi_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, done.findViewById(R.id.commit).getVisibility());
        assertEquals(5, lit(done, R.id.tai_du_xing));
        assertEquals(3, lit(done, R.id.shui_ping_xing));
        assertEquals(4, lit(done, R.id.ren_tong_xing));
    }

    /** Opens the new-submission screen from home and waits until its group list has loaded (or failed). */
    private static UploadPHActivity newSubmission(Activity home) throws InterruptedException {
        ActivityNavigator.startUploadPHActivity(home, null);
        UploadPHActivity screen = next(home, UploadPHActivity.class).get();
        // The loading dialog shown while the group list is fetched closes on the reply, or on a
        // failure.
        stepUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void publishingNeedsGroupMediaTitleTextAndForAnInviteGroupItsCode() throws Exception {
        Screens.login(USER);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UploadPHActivity screen = newSubmission(home);
        screen.findViewById(R.id.commit).performClick();
        // With nothing filled in, the group is the first field asked for.
        assertEquals("请选择分组", ShadowToast.getTextOfLatestToast());
        // a pick handed back without a file path
        screen.findViewById(R.id.image_video_image).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        // No provider serves this authority, so no file path is found and the pick fails with a
        // toast.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.cloud/photo/1")));
        assertEquals("上传失败，请重新选择", ShadowToast.getTextOfLatestToast());
        // a file from Downloads on newer Android, whose document id is not a number
        ProviderInfo downloads = new ProviderInfo();
        // A provider is registered under the downloads-documents authority with the
        // DocumentsContract interface, so the URI below counts as a document URI.
        downloads.authority = "com.android.providers.downloads.documents";
        downloads.packageName = context.getPackageName();
        downloads.name = "DownloadStorageProvider";
        shadowOf(context.getPackageManager()).addOrUpdateProvider(downloads);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(downloads.packageName, downloads.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        // The count is taken first, so the next assertion shows exactly one failure toast for this
        // pick.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.image_video_image).performClick();
        request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri(downloads.authority, "msf:31")));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("上传失败，请重新选择", ShadowToast.getTextOfLatestToast());

        EditText title = screen.findViewById(R.id.ph_title), detail = screen.findViewById(R.id.ph_detail);
        title.setText("Boat");
        detail.setText("On the sea");
        chooseGroup(screen, 0);
        // A group and text are set but no image yet, so the price is shown and the publish is
        // refused.
        assertEquals("5.0元", confirmPrice(screen));
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.image_video_image).performClick();
        pick(screen, "boat.jpg");
        stepUntil(() -> Backend.files.keySet().stream().anyMatch(k -> k.endsWith(".jpg") && !k.contains("seed")));
        // With the image uploaded, an empty text alone is enough to refuse.
        detail.setText("");
        confirmPrice(screen);
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        detail.setText("On the sea");

        // the invite-code group closed without a code: no price known, and the code is asked for again
        chooseGroup(screen, 1);
        // Closing the code dialog without a code leaves the invite group with no price.
        shown(screen, InviteCodeDialog.class).getDialog().findViewById(R.id.dismiss_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The price shows as 0.0, and confirming asks for the code again instead of publishing.
        assertEquals("0.0元", confirmPrice(screen));
        InviteCodeDialog again = shown(screen, InviteCodeDialog.class);
        assertTrue(again.isAdded());
        assertTrue(Backend.media.isEmpty());
        again.dismiss();

        // Switching back to the plain group drops the need for a code. With every field set, the
        // publish goes through.
        chooseGroup(screen, 0);
        assertEquals("5.0元", confirmPrice(screen));
        stepUntil(screen::isFinishing);
        Backend.Media stored = Backend.media.values().iterator().next();
        assertEquals("Boat", stored.title);
        assertEquals(5.0, stored.charge, 0);
        // A plain group sets no servicer, and no voice note was recorded.
        assertNull(stored.servicerId);
        assertNull(stored.voiceUrl);
    }

    @Test
    public void uploadsThatFailAndAGroupListThatNeverCamePublishNothing() throws Exception {
        Screens.login(USER);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UploadPHActivity screen = newSubmission(home);
        // an upload token the media host did not sign
        AppUtils.uploadToken = "bad";
        try {
            screen.findViewById(R.id.image_video_image).performClick();
            pick(screen, "boat.jpg");
            // The image upload is refused for the token, and the screen toasts.
            stepUntil(() -> "上传失败，请重新选择".equals(Screens.toast()));
            // The voice upload fails too, so the button keeps its first text and the same toast is
            // shown.
            assertEquals("点击进入录音界面", record(screen));
            assertEquals("上传失败，请重新选择", Screens.toast());
        } finally {
            AppUtils.uploadToken = Backend.UPLOAD_TOKEN;
        }
        ((EditText) screen.findViewById(R.id.ph_title)).setText("Boat");
        ((EditText) screen.findViewById(R.id.ph_detail)).setText("On the sea");
        chooseGroup(screen, 0);
        confirmPrice(screen);
        // The title, text and group are set, but the image never uploaded, so nothing is
        // published.
        assertEquals("请完善信息", Screens.toast());
        assertTrue(Backend.media.isEmpty());

        // the server is gone: no group list, and the group selector offers nothing
        Backend.stop();
        // The backend is stopped before the screen opens, so the group list request fails.
        UploadPHActivity offline = newSubmission(home);
        offline.findViewById(R.id.select_group).performClick();
        // With no groups loaded, tapping the selector shows no list. The latest dialog is the
        // closed loading one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reviewScreensWithoutTheirDetailOrWithAFailedVoiceCommentSendNothing() throws Exception {
        Screens.login(USER);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // No media has id "404", so the backend replies that it does not exist.
        ActivityNavigator.startUploadPHActivity(home, "404");
        UploadPHActivity mine = next(home, UploadPHActivity.class).get();
        stepUntil(() -> "作品不存在".equals(Screens.toast()));
        mine.findViewById(R.id.image_video_image).performClick();
        // A screen whose detail never loaded starts nothing when the image is tapped.
        assertNull(shadowOf(mine).getNextStartedActivity());

        // The token is swapped to the educator before the educator's screen opens.
        Screens.login(EDUCATOR);
        ActivityNavigator.startTeacherPHDetailActivity(home, "404");
        TeacherPHDetailActivity screen = next(home, TeacherPHDetailActivity.class).get();
        stepUntil(() -> "作品不存在".equals(Screens.toast()));
        screen.findViewById(R.id.image_video_image).performClick();
        // Neither the image tap nor commit starts a screen or sends a review.
        screen.findViewById(R.id.commit).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        AppUtils.uploadToken = "bad";
        try {
            // The failed voice upload leaves the educator's button text unchanged.
            assertEquals("点击输入我的评话录音界面", record(screen));
        } finally {
            AppUtils.uploadToken = Backend.UPLOAD_TOKEN;
        }
        assertEquals("上传失败，请重新选择", Screens.toast());
        // With no uploaded note, there is nothing to delete.
        assertEquals(View.GONE, screen.findViewById(R.id.delete_audio).getVisibility());
    }

    @Test
    public void educatorListsTheSubmissionsToReviewAndOpensOne() throws Exception {
        Screens.login(USER);
        int user = Backend.users.get(USER).userId;
        Backend.Media open = media(user, "For anyone", 0);
        // Assigned to servicer 2, so it must not appear in EDUCATOR's list.
        media(user, "For another educator", 0).servicerId = 2;
        Backend.Media mine = media(user, "For me", 0);
        mine.servicerId = 1;
        // The review marks this item as reviewed, shown as "已评".
        review(mine, "Nice");
        Screens.login(EDUCATOR);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startTeacherPHListActivity(home);
        TeacherPHListActivity screen = next(home, TeacherPHListActivity.class).get();
        // The list is the root view of the screen's first fragment.
        RecyclerView rows = (RecyclerView) screen.getSupportFragmentManager().getFragments().get(0).getView();
        // Of the three items, only the unassigned one and the one assigned to servicer 1 are
        // listed.
        stepUntil(() -> rows.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        View first = rows.getLayoutManager().findViewByPosition(0), second = rows.getLayoutManager().findViewByPosition(1);
        // The newest-seeded item comes first.
        assertEquals("For me", text(first, R.id.item_title));
        assertEquals("已评", text(first, R.id.item_type));
        assertEquals("For anyone", text(second, R.id.item_title));
        assertEquals("待评", text(second, R.id.item_type));
        second.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeacherPHDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tap passes the item's umId under EXTRA_PH_ID.
        assertEquals(open.umId, detail.getStringExtra(TeacherPHDetailActivity.EXTRA_PH_ID));
    }

    @Test
    public void educatorReviewsASubmissionAndLaterUpdatesTheReview() throws Exception {
        Screens.login(USER);
        Backend.Media m = media(Backend.users.get(USER).userId, "My house", 0);
        m.voiceUrl = m.mediaUrl.replaceFirst("/wxvideo/.*", "/wxvideo/seed/dem1.wav");
        Screens.login(EDUCATOR);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startTeacherPHDetailActivity(home, m.umId);
        TeacherPHDetailActivity screen = next(home, TeacherPHDetailActivity.class).get();
        View root = screen.getWindow().getDecorView();
        stepUntil(() -> text(root, R.id.ph_title).equals("My house"));
        // media() sets content to the title plus " text".
        assertEquals("My house text", text(root, R.id.ph_detail));
        // This plays the submitter's voice note, which is seeded above.
        play(screen, R.id.play_audio);

        // a voice comment and a text comment, both needed
        assertEquals("播放", record(screen));
        // Playing the educator's own recording uses the same dialog through the record button.
        play(screen, R.id.input_audio);
        screen.findViewById(R.id.delete_audio).performClick();
        assertEquals("点击输入我的评话录音界面", text(root, R.id.input_audio));
        EditText comment = screen.findViewById(R.id.ph_pingyu);
        comment.setText("Great roof");
        // A text comment without a voice comment is refused.
        screen.findViewById(R.id.commit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        record(screen);
        comment.setText("");
        // A voice comment without text is refused as well.
        screen.findViewById(R.id.commit).performClick();
        assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
        comment.setText("Great roof");
        screen.findViewById(R.id.commit).performClick();
        stepUntil(screen::isFinishing);
        // A review moves the item to status 2 and assigns it to the reviewing educator.
        assertEquals(2, m.auditStatus);
        assertEquals(Integer.valueOf(1), m.servicerId);
        Backend.Evaluation review = m.userMediaEvaluateList.get(0);
        assertEquals("Great roof", review.content);
        // The voice comment's file must have reached the backend under its "wxvideo/" key.
        assertTrue(Backend.files.containsKey(review.mediaUrl.substring(review.mediaUrl.indexOf("wxvideo/"))));

        // a later update goes to the same review
        ActivityNavigator.startTeacherPHDetailActivity(home, m.umId);
        TeacherPHDetailActivity again = next(home, TeacherPHDetailActivity.class).get();
        EditText shown = again.findViewById(R.id.ph_pingyu);
        // Reopening loads the existing review into the comment field.
        stepUntil(() -> shown.getText().toString().equals("Great roof"));
        // The stored voice comment shows as playable.
        assertEquals("播放", text(again.getWindow().getDecorView(), R.id.input_audio));
        again.findViewById(R.id.delete_audio).performClick();
        // The old voice comment is deleted and replaced by a new recording.
        record(again);
        shown.setText("Great roof and door");
        again.findViewById(R.id.commit).performClick();
        stepUntil(again::isFinishing);
        // The update changes the existing review object in place. No second review is added.
        assertEquals(1, m.userMediaEvaluateList.size());
        assertEquals("Great roof and door", review.content);
    }
}
