/*
 * Drives the one-to-one chat screen against a backend started fresh for each test: setUp logs in
 * one user, makes a second user the chat partner and edits that partner's server record directly,
 * and each test seeds history by appending to Backend.chats before opening the screen through an
 * intent that carries the partner as a UserDetail. Tests act through the screen's views, then poll
 * with Screens.until until both the server's lists and the RecyclerView reach the expected state.
 * The list shows the newest message at position 0, so older messages sit at higher positions.
 * tearDown closes every screen and clears the audio source that setUp installs.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.shown;
import static com.ralmerix.dev.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.UserDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.config.PrefKeys;
import app.dialog.AudioRecordDialog;
import app.net.api.ApiService;
import app.util.AppUtils;
import app.util.SpUtil;
import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A companion's chat with one user, opened by its intent with the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private Backend.User me;
    private Backend.User child;

    @Before
    public void setUp() throws Exception {
        AppHosts.startBackend();
        // The logged-in user whose side of the chat the screen shows; its avatar is copied into
        // the user-info preferences, and the first test later waits for that avatar to replace the
        // photo_image placeholder on its own rows.
        me = Screens.login("13800000001");
        SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.avatarKey, me.avatar);
        // Backend.login answers a token and Backend.tokens maps it back to the server's own
        // record, so the name, avatar and chatTarget set on child below take effect on the server
        // with no further call.
        child = Backend.tokens.get(Backend.login("13900000001"));
        child.nickname = "小明";
        // Same host and path as the user's avatar with avatar1 swapped for avatar2, so the
        // partner's picture differs: ".../avatar1.jpg" becomes ".../avatar2.jpg".
        child.avatar = me.avatar.replace("avatar1", "avatar2");
        Screens.feedMicrophone();
    }

    @After
    public void tearDown() {
        // Closing every screen before clearing the microphone source keeps a still-open recording
        // dialog from reading audio that is being removed.
        Screens.closeAll();
        ShadowAudioRecord.clearSource();
    }

    /**
     * Appends a text message (transferType 3, the type also sent over the socket in the first
     * test) straight to the server's history, so it appears as already exchanged when the screen
     * loads.
     */
    private static void said(Backend.User from, Backend.User to, String content) {
        Backend.Chat chat = new Backend.Chat();
        chat.from = from.userId;
        chat.to = to.userId;
        chat.content = content;
        chat.transferType = 3;
        // The seconds end in the list's size at the moment of adding, so each call gets a later
        // time: the first row ends in :00, the second in :01.
        chat.create_time = "2026-01-02 19:00:0" + Backend.chats.size();
        Backend.chats.add(chat);
    }

    private TeacherPLDetailActivity open() {
        // The nickname and avatar are placed in the JSON unescaped, so they must hold no double
        // quote or backslash; parsing through the app's own Gson gives the UserDetail the same
        // shape as one the app parses itself.
        String json = String.format("{\"userId\":%d,\"nickname\":\"%s\",\"avatar\":\"%s\"}", child.userId, child.nickname, child.avatar);
        UserDetail user = ApiService.getGson().fromJson(json, UserDetail.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherPLDetailActivity.class)
                .putExtra(TeacherPLDetailActivity.EXTRA_USER, user);
        return Screens.openController(TeacherPLDetailActivity.class, intent).get();
    }

    /** The text of a row, and whose it is: "me: ..." or "them: ...". */
    private static String row(RecyclerView list, int position) {
        // Needs a view holder bound at that position; if the row is not laid out, this
        // dereferences null, which is why the tests wait for a non-null holder before calling it.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // A row counts as the user's own when its teacher_layout is visible; the text is then read
        // from teacher_content, otherwise from user_content.
        boolean mine = row.findViewById(R.id.teacher_layout).getVisibility() == View.VISIBLE;
        TextView text = row.findViewById(mine ? R.id.teacher_content : R.id.user_content);
        return (mine ? "me: " : "them: ") + text.getText();
    }

    @Test
    public void chatShowsHistorySendsTextVoiceAndCannedAndShowsWhatArrives() throws Exception {
        said(child, me, "老师好");
        said(me, child, "你好呀");
        TeacherPLDetailActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.msg_list);
        // Waits for both the adapter count and the laid-out children, so that row() below finds
        // bound holders at positions 0 and 1.
        Screens.until(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("小明", text(screen, R.id.user_name));
        // The reply was added last, so it is newest and shows at position 0, above the partner's
        // earlier greeting.
        assertEquals("me: 你好呀", row(list, 0));
        assertEquals("them: 老师好", row(list, 1));
        // Clicking the audio area of a text row must open no recording dialog; idling the main
        // looper first runs any work the click posted.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.user_audio_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(screen, AudioRecordDialog.class));

        EditText input = screen.findViewById(R.id.input_txt);
        // Sending with an empty input adds nothing: the count stays at the two history rows.
        screen.findViewById(R.id.msg_send).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        input.setText("今天画什么");
        screen.findViewById(R.id.msg_send).performClick();
        // Waits for the third stored chat and for a holder at position 2, which means the new
        // message has been laid out and has pushed both older rows down.
        Screens.until(() -> Backend.chats.size() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("今天画什么", Backend.chats.get(2).content);
        assertEquals(child.userId, Backend.chats.get(2).to);
        assertEquals("me: 今天画什么", row(list, 0));
        ImageView avatar = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.teacher_icon);
        // Passes once the own avatar's bitmap no longer comes from the photo_image resource,
        // meaning the image loaded from the avatar URL has replaced the placeholder.
        Screens.until(() -> shadowOf(((BitmapDrawable) avatar.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.photo_image);

        screen.findViewById(R.id.msg_audio).performClick();
        // A one-element array, because the lambda below cannot assign a local variable but can
        // store into an array element.
        AudioRecordDialog[] recording = new AudioRecordDialog[1];
        Screens.until(() -> (recording[0] = shown(screen, AudioRecordDialog.class)) != null);
        // Lets 100 ms of real time pass so the recorder reads some audio from the microphone feed
        // before it is stopped.
        Thread.sleep(100);
        recording[0].getDialog().findViewById(R.id.stop_ly).performClick();
        Screens.until(() -> Backend.chats.size() == 4);
        Backend.Chat voice = Backend.chats.get(3);
        assertEquals(4, voice.transferType);
        // The stored voice URL must name a file the server holds, proving the recording was
        // uploaded before the message was sent; the key starts at "wxvideo/", so host +
        // "/wxvideo/a" gives "wxvideo/a".
        assertTrue(Backend.files.containsKey(voice.url.substring(voice.url.indexOf("wxvideo/"))));

        screen.findViewById(R.id.msg_talk).performClick();
        Screens.until(() -> Backend.chats.size() == 5 && list.findViewHolderForAdapterPosition(2) != null);
        assertEquals("msg_talk", Backend.chats.get(4).content);
        assertEquals("me: msg_talk", row(list, 0));
        // Position 1 is now the voice note, whose content view holds no text, so row() reads an
        // empty string after "me: ".
        assertEquals("me: ", row(list, 1));

        // Naming this user as the partner's chat target before the partner's socket sends its
        // message is what the arrival check below relies on.
        child.chatTarget = me.userId;
        Request socket = new Request.Builder().url(System.getProperty("app.websocketUrl"))
                .header("JWTForFront", Backend.login(child.phone)).build();
        WebSocket theirs = new OkHttpClient().newWebSocket(socket, new WebSocketListener() {
        });
        theirs.send("{\"content\":\"画小猫\",\"transferType\":3}");
        // Six rows: five stored messages plus the one that arrives over the socket, which shows on
        // top as the partner's.
        Screens.until(() -> list.getAdapter().getItemCount() == 6 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("them: 画小猫", row(list, 0));
        // Close code 1000 is the WebSocket standard's normal closure.
        theirs.close(1000, null);
    }

    @Test
    public void aVoiceNoteThatFailedToUploadIsNeitherSentNorShown() throws Exception {
        TeacherPLDetailActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.msg_list);
        // an upload token the media host did not sign
        AppUtils.uploadToken = "bad";
        try {
            screen.findViewById(R.id.msg_audio).performClick();
            AudioRecordDialog[] recording = new AudioRecordDialog[1];
            Screens.until(() -> (recording[0] = shown(screen, AudioRecordDialog.class)) != null);
            Thread.sleep(100);
            recording[0].getDialog().findViewById(R.id.stop_ly).performClick();
            Screens.until(() -> "上传失败，请重新选择".equals(Screens.toast()));
        } finally {
            AppUtils.uploadToken = Backend.UPLOAD_TOKEN;
        }
        // The failed note neither reaches the list nor is stored on the server.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Backend.chats.isEmpty());
    }

    /** The user scrolls down to the newest message and back up to the oldest one loaded. */
    private static void scrollToOldest(RecyclerView list) {
        list.smoothScrollToPosition(0);
        // Two seconds of main-looper time let each smooth-scroll animation finish before the next
        // scroll begins; reaching the last position is what asks for the next, older page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void historyIsPagedOnScrollAndPagingStopsAfterAFailedPage() {
        // Twelve messages alternating sender, starting with the partner (even i), so the oldest
        // one is the partner's and reads "第0句".
        for (int i = 0; i < 12; i++) {
            said(i % 2 == 0 ? child : me, i % 2 == 0 ? me : child, "第" + i + "句");
        }
        TeacherPLDetailActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.msg_list);
        // The first load shows ten of the twelve, and scrolling to the oldest brings in the
        // remaining two.
        Screens.until(() -> list.getAdapter().getItemCount() == 10);
        scrollToOldest(list);
        Screens.until(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(11);
        Screens.until(() -> list.findViewHolderForAdapterPosition(11) != null);
        assertEquals("them: 第0句", row(list, 11));

        // With the partner gone from the server's users the next page load fails; the wait ends
        // once the latest dialog is no longer showing.
        Backend.users.remove(child.phone);
        scrollToOldest(list);
        Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        Backend.users.put(child.phone, child);
        // Re-adds the partner and duplicates the oldest entry so the server has one more message
        // to page; the count staying at 12 shows that paging stopped after the failed page.
        Backend.chats.add(0, Backend.chats.get(0));
        scrollToOldest(list);
        Screens.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, list.getAdapter().getItemCount());
    }
}
