/*
 * Chat screen between the teacher and one user, who is passed in the intent as a serialized
 * UserDetail. initViews sets up a reversed RecyclerView over the messages list and loads page 1 of
 * the chat log; stopping a scroll with the last item visible loads the next page. Typed text, the
 * talk button and uploaded audio are sent through WebSocketSender and also inserted at index 0 as
 * the teacher's own messages. WebSocketBean events from the bus are inserted at index 0 as the
 * user's messages. When the activity is destroyed, a UidEvent carrying the user's id is posted.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.PHDataBean;
import com.ralmerix.dev.bean.PHDetailBean;
import com.ralmerix.dev.bean.UserDetail;
import com.ralmerix.dev.bean.WebSocketBean;
import com.ralmerix.dev.event.AudioEvent;
import com.ralmerix.dev.event.UidEvent;
import com.ralmerix.dev.manager.App;

import app.list.adapter.TeacherChatAdapter;
import app.dialog.AudioRecordDialog;
import app.dialog.LoadingDialog;
import app.net.api.ApiService;
import app.net.callback.TextCallback;
import app.config.PrefKeys;
import app.config.UrlConfig;
import app.util.AppUtils;
import app.util.SpUtil;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;
import app.websocket.WebSocketSender;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherPLDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView, userNameView;
    private RecyclerView messageList;
    private ImageView audioButton, talkButton,sendButton;
    private EditText inputEdit;

    private TeacherChatAdapter chatAdapter;

    /**
     * Gates paging from the scroll listener; only a failed log response clears it, after which no
     * further pages are requested.
     */
    private boolean hasMore = true;
    /**
     * page is the next page to request: it starts at 1 and grows by one after each successful
     * response that contained items; pageSize stays 10.
     */
    private int page = 1,pageSize = 10;
    /**
     * Key for the serialized UserDetail this screen requires; read once in initViews.
     */
    public static String EXTRA_USER = "USER";
    /**
     * Index 0 holds the newest message: sent and incoming messages are inserted there, while older
     * pages from the log are appended at the end.
     */
    private List<PHDetailBean> messages = new ArrayList<>();

    private LoadingDialog progressDialog;
    private UserDetail user;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_teacher_p_l_detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.msg_talk:
                // The talk button sends the literal "msg_talk" as a type 3 text message. Like
                // typed text, it is echoed locally as identityType 1 with the user's own saved
                // avatar, in the field the adapter shows on that side.
                WebSocketBean bean = new WebSocketBean();
                bean.setContent("msg_talk");
                bean.setTransferType(3);
                WebSocketSender.send(bean);

                PHDetailBean detail = new PHDetailBean();
                detail.setIdentityType(1);
                detail.setServicerAvatar(SpUtil.getString(PrefKeys.userInfoPrefName,PrefKeys.avatarKey,""));
                detail.setContent(bean.getContent());

                // Inserting at 0 places the echo with the newest messages; the whole adapter is
                // then refreshed.
                messages.add(0, detail);
                chatAdapter.notifyDataSetChanged();
                break;
            case R.id.msg_audio:
                // Opened with no filePath set; a recording is handled only when it arrives as an
                // AudioEvent.
                AudioRecordDialog dialog = new AudioRecordDialog();
                dialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.msg_send:
                String content = inputEdit.getText().toString();
                // Empty input returns without sending or echoing anything.
                if(ViewUtil.isEmpty(content)){
                    return;
                }
                WebSocketBean textBean = new WebSocketBean();
                textBean.setContent(content);
                textBean.setTransferType(3);
                WebSocketSender.send(textBean);

                PHDetailBean textDetail = new PHDetailBean();
                textDetail.setIdentityType(1);
                textDetail.setServicerAvatar(SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.avatarKey,""));
                textDetail.setContent(textBean.getContent());

                messages.add(0, textDetail);
                chatAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //走到这里，activity已经销毁
        UidEvent uidEvent = new UidEvent();
        // Posts the chatted user's id on the default bus; user comes from the intent extra and
        // must have been present for getUserId to work.
        uidEvent.mUid = user.getUserId();
        EventBus.getDefault().post(uidEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WebSocketBean socketBean) {
        // Every incoming socket message is shown as from the other side: identityType 0 with the
        // chat user's avatar. Both text and URL are copied, whichever of the two the message
        // carries.
        PHDetailBean detail = new PHDetailBean();
        detail.setIdentityType(0);
        detail.setReciverAvatar(user.getAvatar());
        detail.setContent(socketBean.getContent());
        detail.setUrl(socketBean.getUrl());

        messages.add(0, detail);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Requests one page of the user's chat log. isLoading is set before the call and cleared in
     * the callback, so the scroll listener starts no second request while one is pending. Page 1
     * replaces the list and later pages append to it. E.g. after page 1 returns 10 items page
     * becomes 2, and the next scroll to the end asks for page 2; an empty page leaves page
     * unchanged.
     */
    private void loadMessages(int pageNo) {
        isLoading = true;
        ApiService.getChatLog(context, user.getUserId(), pageNo,pageSize, new TextCallback() {
            @Override
            public void onResult(String response) {
                PHDataBean bean = ApiService.getGson().fromJson(response, PHDataBean.class);
                if (bean.success()) {
                    if (pageNo == 1) {
                        messages.clear();
                    }
                    if (bean.getData() != null && bean.getData().getContent() != null && bean.getData().getContent().size() > 0) {
                        messages.addAll(bean.getData().getContent());
                        page = page + 1;
                    }
                } else {
                    hasMore = false;
                    ToastUtils.showToastWindow(context, bean.getMessage());
                }
                isLoading = false;
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    private boolean isLoading;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        progressDialog = new LoadingDialog(context,R.style.add_dialog);

        // The user extra is required: its id, nickname and avatar are read without null checks
        // across the screen.
        user = (UserDetail) getIntent().getSerializableExtra(EXTRA_USER);

        backView = findViewById(R.id.back_image);
        userNameView = findViewById(R.id.user_name);
        messageList = findViewById(R.id.msg_list);
        talkButton = findViewById(R.id.msg_talk);
        audioButton = findViewById(R.id.msg_audio);
        sendButton = findViewById(R.id.msg_send);
        inputEdit = findViewById(R.id.input_txt);
        backView.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        userNameView.setText(user.getNickname());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);

        messageList.setLayoutManager(layoutManager);
        chatAdapter = new TeacherChatAdapter(this, messages);
        messageList.setAdapter(chatAdapter);

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                // 如果停止滑动
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1
                        && hasMore && !isLoading) {
                    loadMessages(page);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The first load uses page 1, so it replaces whatever the list already holds.
        loadMessages(page);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AudioEvent audioEvent) {
        // Each AudioEvent's local path is uploaded and, if the upload succeeds, sent as an audio
        // message.
        uploadAudio(audioEvent.audioLocalPath);
    }

    /**
     * Shows the progress dialog and uploads the file under a key built from its Etag. The dialog
     * is dismissed in the upload callback, or in the catch when hashing or starting the upload
     * throws.
     */
    private void uploadAudio(final String fromPath) {
        try {
            progressDialog.show();
            UploadManager uploadManager = App.getInstance().getUploadManager();
            final String hashKey = Etag.file(fromPath);
            // Audio follows the same "wxvideo/" + hashKey naming as the upload key. Once uploaded it
            // is sent as type 4 carrying only the URL, then echoed locally as our own message.
            uploadManager.put(fromPath, "wxvideo/" + hashKey, AppUtils.uploadToken, (key, info, response) -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // On failure nothing is sent or echoed; only the failure toast is shown.
                if (!info.isOK()) {
                    ToastUtils.showToastWindow(context,"上传失败，请重新选择");
                    return;
                }
                String audioUrl = UrlConfig.mediaHost + "/wxvideo/" + hashKey;

                WebSocketBean socketBean = new WebSocketBean();
                socketBean.setUrl(audioUrl);
                socketBean.setTransferType(4);
                WebSocketSender.send(socketBean);

                // The echo carries only the URL and no text, matching what was sent.
                PHDetailBean detail = new PHDetailBean();
                detail.setIdentityType(1);
                detail.setServicerAvatar(SpUtil.getString(PrefKeys.userInfoPrefName,PrefKeys.avatarKey,""));
                detail.setUrl(socketBean.getUrl());

                messages.add(0, detail);
                chatAdapter.notifyDataSetChanged();
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastWindow(context,"上传失败，请重新选择");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
