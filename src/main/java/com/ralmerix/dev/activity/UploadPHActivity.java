/*
 * Serves two modes, chosen by whether the PH_ID_KEY extra is present. With no id, the user picks a
 * media file and may record audio; both are uploaded through the storage UploadManager and become
 * URLs in mediaPath and audioPath. The user then picks a group from a server list, and commit
 * opens a SelectMoneyDialog. A later MoneyEvent runs submitUpload, which publishes the media
 * together with any invite code taken from a YQMEvent. With an id, the screen loads an existing
 * record read-only, shows its media, audio and evaluation, and, depending on audit status, lets
 * the user rate three star rows and submit the evaluation, or shows scores already given.
 */
package com.ralmerix.dev.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.GroupBean;
import com.ralmerix.dev.bean.GroupListBean;
import com.ralmerix.dev.bean.MediaEvaluat;
import com.ralmerix.dev.bean.PHDataDetailBean;
import com.ralmerix.dev.bean.PHDetailBean;
import com.ralmerix.dev.event.AudioEvent;
import com.ralmerix.dev.event.MoneyEvent;
import com.ralmerix.dev.event.YQMEvent;
import com.ralmerix.dev.manager.App;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;

import app.config.UrlConfig;
import app.dialog.AudioRecordDialog;
import app.dialog.InviteCodeDialog;
import app.dialog.LoadingDialog;
import app.dialog.SelectMoneyDialog;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UploadPHActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the record id; a non-empty value puts the screen into view mode.
     */
    public static String PH_ID_KEY = "ph_id";
    private String phId;
    private TextView backView, audioText, groupText, deleteAudioView, playAudioText, commitText;
    private EditText titleEdit, detailEdit, commentEdit;
    private ImageView mediaImage, mediaBgView;
    private RelativeLayout audioLayout;
    private LinearLayout commentLayout, satisfactionLayout, attitudeLayout, levelLayout, recognitionLayout;
    /**
     * A score of 0 means that row has not been rated yet. selectedGroupIndex -1 means no group is
     * chosen, which is also the value the single-choice dialog treats as no checked item.
     */
    private int attitudeScore, levelScore, recognitionScore, selectedGroupIndex = -1;
    /**
     * mediaPath and audioPath hold remote URLs, not local files: uploads set them only on success,
     * and view mode sets audioPath from the record. yqmCode and yqmMoney come from the latest
     * YQMEvent.
     */
    private String mediaPath, audioPath, playAudioUrl, yqmCode;
    private double yqmMoney;
    private MediaEvaluat mediaEvaluat;
    private List<GroupBean> groups;
    private PHDetailBean phDetail;
    private LoadingDialog progressDialog;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_upload_p_h);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(YQMEvent event) {
        // Stores the invite code and its amount. commit uses yqmMoney as the dialog amount for
        // charge type 1 groups, and submitUpload sends yqmCode.
        yqmCode = event.mYqm;
        yqmMoney = event.mYqmMoney;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MoneyEvent event) {
        // Publishing starts only from this event, after the money dialog opened by commit, not
        // directly from the commit click.
        submitUpload();
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        progressDialog = new LoadingDialog(context, R.style.add_dialog);
        phId = getIntent().getStringExtra(PH_ID_KEY);
        backView = (TextView) findViewById(R.id.back_image);
        mediaImage = (ImageView) findViewById(R.id.image_video_image);
        mediaBgView = (ImageView) findViewById(R.id.image_video_image_bg);
        audioText = (TextView) findViewById(R.id.input_audio);
        groupText = (TextView) findViewById(R.id.select_group);
        deleteAudioView = (TextView) findViewById(R.id.delete_audio);
        titleEdit = (EditText) findViewById(R.id.ph_title);
        detailEdit = (EditText) findViewById(R.id.ph_detail);
        commentEdit = (EditText) findViewById(R.id.ph_pingyu);
        commentLayout = (LinearLayout) findViewById(R.id.pingyu_layout);
        playAudioText = (TextView) findViewById(R.id.play_audio);
        satisfactionLayout = (LinearLayout) findViewById(R.id.manyi_layout);
        commitText = (TextView) findViewById(R.id.commit);
        audioLayout = (RelativeLayout) findViewById(R.id.input_audio_layout);
        attitudeLayout = (LinearLayout) findViewById(R.id.tai_du_xing);
        levelLayout = (LinearLayout) findViewById(R.id.shui_ping_xing);
        recognitionLayout = (LinearLayout) findViewById(R.id.ren_tong_xing);

        backView.setOnClickListener(this);
        // These stay hidden in create mode; loadPhDetail makes them visible only when the record
        // calls for it.
        commentLayout.setVisibility(View.GONE);
        playAudioText.setVisibility(View.GONE);
        satisfactionLayout.setVisibility(View.GONE);

        commitText.setOnClickListener(this);
        mediaImage.setOnClickListener(this);

        // View mode disables the three text fields and never wires the group picker or the
        // delete-audio link. Create mode wires both and fetches the group list instead.
        if (!ViewUtil.isEmpty(phId)) {
            AppUtils.setEditTextEnabled(titleEdit, false);
            AppUtils.setEditTextEnabled(detailEdit, false);
            AppUtils.setEditTextEnabled(commentEdit, false);
            loadPhDetail();
        } else {
            audioText.setOnClickListener(this);
            deleteAudioView.setOnClickListener(this);
            groupText.setOnClickListener(this);
            // 分组列表
            ApiService.getGroupList(new LoadingCallback<GroupListBean>(GroupListBean.class, context) {
                @Override
                public void onResponse(GroupListBean response) {
                    if (response.success()) {
                        // groups stays null until this succeeds; select_group does nothing until
                        // then, and submitUpload indexes into it.
                        groups = response.getData();
                    } else {
                        ToastUtils.showToastWindow(UploadPHActivity.this.context, response.getMessage());
                    }
                }
            });
        }
    }

    private void loadPhDetail() {
        // Fills the read-only view from the server record. Audit status then decides whether
        // rating controls or saved scores appear.
        ApiService.getPhDataDetail(phId, new LoadingCallback<PHDataDetailBean>(PHDataDetailBean.class, context) {
            @Override
            public void onResponse(PHDataDetailBean response) {
                if (response.success()) {
                    phDetail = response.getData();

                    mediaBgView.setVisibility(View.GONE);
                    // Media type 0 is loaded as an image. Any other type gets the same frame
                    // suffix that uploadMedia appends for video previews.
                    if (phDetail.getMediaType() == 0) {
                        ImageLoader.load(UploadPHActivity.this.context, mediaImage, phDetail.getMediaUrl());
                    } else {
                        ImageLoader.load(UploadPHActivity.this.context, mediaImage, phDetail.getMediaUrl() + "?vframe/jpg/offset/1");
                    }
                    titleEdit.setText(phDetail.getTitle());
                    detailEdit.setText(phDetail.getContent());
                    if (ViewUtil.isEmpty(phDetail.getVoiceUrl())) {
                        audioLayout.setVisibility(View.GONE);
                    } else {
                        // Reusing audioPath for the record's voice URL means the input_audio click
                        // opens AudioRecordDialog on that URL. The listener is attached only here,
                        // so a record without audio keeps the row hidden and inert.
                        audioPath = phDetail.getVoiceUrl();
                        audioLayout.setVisibility(View.VISIBLE);
                        audioText.setText("播放录音");
                        audioText.setOnClickListener(UploadPHActivity.this);
                    }
                    groupText.setText(phDetail.getChargeActivityName());

                    if (phDetail.getUserMediaEvaluateList() != null && phDetail.getUserMediaEvaluateList().size() > 0) {
                        // Only the first evaluation in the list is shown or rated against.
                        // mediaEvaluat stays null when the list is empty.
                        mediaEvaluat = phDetail.getUserMediaEvaluateList().get(0);

                        if (!ViewUtil.isEmpty(mediaEvaluat.getMediaUrl())) {
                            playAudioText.setVisibility(View.VISIBLE);
                            playAudioText.setOnClickListener(UploadPHActivity.this);
                            playAudioUrl = mediaEvaluat.getMediaUrl();
                        }
                        if (!ViewUtil.isEmpty(mediaEvaluat.getContent())) {
                            commentLayout.setVisibility(View.VISIBLE);
                            commentEdit.setText(mediaEvaluat.getContent());
                        }
                    }

                    // Statuses 0 and 1 hide both the ratings and commit. Status 2 makes the stars
                    // clickable and turns commit into the evaluation submit. Status 3 shows the
                    // stored scores with no commit. Any other value leaves the defaults from
                    // initViews.
                    switch (phDetail.getAuditStatus()) {
                        case 0:
                            satisfactionLayout.setVisibility(View.GONE);
                            commitText.setVisibility(View.GONE);
                            break;

                        case 1:
                            satisfactionLayout.setVisibility(View.GONE);
                            commitText.setVisibility(View.GONE);
                            break;

                        case 2:
                            bindScoreStars();
                            satisfactionLayout.setVisibility(View.VISIBLE);
                            commitText.setText("提交评价");
                            commitText.setVisibility(View.VISIBLE);
                            break;

                        case 3:
                            satisfactionLayout.setVisibility(View.VISIBLE);
                            commitText.setVisibility(View.GONE);
                            showScores(mediaEvaluat.getAttitude(), mediaEvaluat.getLevel(), mediaEvaluat.getRecognition());
                            break;
                    }
                } else {
                    ToastUtils.showToastWindow(UploadPHActivity.this.context, response.getMessage());
                }
            }
        });
    }

    /**
     * Paints the first N children of each row with huang_xing and the rest with hui_xing. For
     * example, attitude 3 in a row of five lights children 0 to 2 and greys 3 and 4. Every child
     * of the three rows must be an ImageView, or the cast fails.
     */
    private void showScores(int attitudeScore, int levelScore, int recognitionScore) {
        for (int i = 0; i < attitudeLayout.getChildCount(); i++) {
            ImageView view = (ImageView) attitudeLayout.getChildAt(i);
            if (i < attitudeScore) {
                view.setImageResource(R.drawable.huang_xing);
            } else {
                view.setImageResource(R.drawable.hui_xing);
            }
        }

        for (int i = 0; i < levelLayout.getChildCount(); i++) {
            ImageView view = (ImageView) levelLayout.getChildAt(i);
            if (i < levelScore) {
                view.setImageResource(R.drawable.huang_xing);
            } else {
                view.setImageResource(R.drawable.hui_xing);
            }
        }

        for (int i = 0; i < recognitionLayout.getChildCount(); i++) {
            ImageView view = (ImageView) recognitionLayout.getChildAt(i);
            if (i < recognitionScore) {
                view.setImageResource(R.drawable.huang_xing);
            } else {
                view.setImageResource(R.drawable.hui_xing);
            }
        }
    }

    /**
     * Makes each star a tap target. A tap greys the whole row, lights stars 0 through the tapped
     * index and stores index+1, so tapping the third star (index 2) sets the score to 3. finalI is
     * a per-iteration copy because the lambda can only capture an effectively final value.
     */
    private void bindScoreStars() {
        for (int i = 0; i < attitudeLayout.getChildCount(); i++) {
            final int finalI = i;
            ImageView imageView = (ImageView) attitudeLayout.getChildAt(i);
            imageView.setOnClickListener(view -> {
                for (int j = 0; j < attitudeLayout.getChildCount(); j++) {
                    ImageView iv = (ImageView) attitudeLayout.getChildAt(j);
                    iv.setImageResource(R.drawable.hui_xing);
                }
                for (int k = 0; k <= finalI; k++) {
                    ImageView iv = (ImageView) attitudeLayout.getChildAt(k);
                    iv.setImageResource(R.drawable.huang_xing);
                }
                attitudeScore = finalI + 1;
            });
        }

        for (int i = 0; i < levelLayout.getChildCount(); i++) {
            final int finalI = i;
            ImageView imageView = (ImageView) levelLayout.getChildAt(i);
            imageView.setOnClickListener(view -> {
                for (int j = 0; j < levelLayout.getChildCount(); j++) {
                    ImageView iv = (ImageView) levelLayout.getChildAt(j);
                    iv.setImageResource(R.drawable.hui_xing);
                }
                for (int k = 0; k <= finalI; k++) {
                    ImageView iv = (ImageView) levelLayout.getChildAt(k);
                    iv.setImageResource(R.drawable.huang_xing);
                }
                levelScore = finalI + 1;
            });
        }

        for (int i = 0; i < recognitionLayout.getChildCount(); i++) {
            final int finalI = i;
            ImageView imageView = (ImageView) recognitionLayout.getChildAt(i);
            imageView.setOnClickListener(view -> {
                for (int j = 0; j < recognitionLayout.getChildCount(); j++) {
                    ImageView iv = (ImageView) recognitionLayout.getChildAt(j);
                    iv.setImageResource(R.drawable.hui_xing);
                }
                for (int k = 0; k <= finalI; k++) {
                    ImageView iv = (ImageView) recognitionLayout.getChildAt(k);
                    iv.setImageResource(R.drawable.huang_xing);
                }
                recognitionScore = finalI + 1;
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            // In create mode this opens a picker for any file type, with request code 100, which
            // onActivityResult handles. In view mode only media type 1 opens an external viewer,
            // with a MIME type looked up from the URL's extension; tapping an image record does
            // nothing.
            case R.id.image_video_image:
                Intent intent;
                if (ViewUtil.isEmpty(phId)) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    startActivityForResult(intent, 100);
                } else {
                    if (phDetail != null && phDetail.getMediaType() == 1) {// 视频
                        String url = phDetail.getMediaUrl();
                        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setDataAndType(Uri.parse(url), mimeType);
                        startActivity(viewIntent);
                    }
                }
                break;

            case R.id.input_audio: {
                AudioRecordDialog dialog = new AudioRecordDialog();
                // The dialog gets whatever audioPath holds now: null before any recording, or the
                // uploaded URL after one.
                dialog.filePath = audioPath;
                dialog.show(getSupportFragmentManager(), null);
                break;
            }
            case R.id.delete_audio:
                // Clearing audioPath means the next publish sends no audio; the link is hidden
                // again until another upload succeeds.
                audioPath = null;
                deleteAudioView.setVisibility(View.GONE);
                audioText.setText("点击进入录音界面");
                break;
            case R.id.select_group:
                // The list is fetched asynchronously in initViews, so taps before it arrives are
                // ignored.
                if (groups == null) {
                    return;
                }
                String[] groupNames = new String[groups.size()];
                for (int i = 0; i < groups.size(); i++) {
                    groupNames[i] = groups.get(i).getActivityName();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Picking a group updates both the index and the label. A charge type 1 group
                // opens the invite code dialog right away, and submitUpload opens it again if
                // yqmCode is still empty. A null listener on the positive button just closes the
                // dialog.
                builder.setSingleChoiceItems(groupNames, selectedGroupIndex, (dialog, which) -> {
                    selectedGroupIndex = which;
                    groupText.setText(groupNames[selectedGroupIndex]);
                    if (groups.get(selectedGroupIndex).getChargeType() == 1) {
                        InviteCodeDialog inviteCodeDialog = new InviteCodeDialog();
                        inviteCodeDialog.show(getSupportFragmentManager(), null);
                    }
                });
                builder.setPositiveButton("确定", null);
                builder.create().show();
                break;
            case R.id.play_audio:
                AudioRecordDialog dialog = new AudioRecordDialog();
                dialog.filePath = playAudioUrl;
                dialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.commit:
                // The ratings row is GONE in create mode and for audit statuses 0 and 1, so its
                // visibility separates publishing from evaluating.
                if (satisfactionLayout.getVisibility() == View.GONE) {
                    if (selectedGroupIndex == -1) {
                        ToastUtils.showToastWindow(UploadPHActivity.this.context, "请选择分组");
                        return;
                    }
                    SelectMoneyDialog moneyDialog = new SelectMoneyDialog();
                    // Charge type 0 uses the group's own charge criteria as the amount. Any other
                    // type uses yqmMoney, which stays 0.0 until a YQMEvent arrives.
                    if(groups.get(selectedGroupIndex).getChargeType()==0){
                        moneyDialog.amount = groups.get(selectedGroupIndex).getChargeCriteria();
                    }else{
                        moneyDialog.amount = yqmMoney;
                    }

                    moneyDialog.show(getSupportFragmentManager(), null);
                } else {
                    // All three rows must be rated, because a score of 0 marks an untouched row.
                    if (attitudeScore == 0 || levelScore == 0 || recognitionScore == 0) {
                        ToastUtils.showToastWindow(UploadPHActivity.this.context, "请完善评价");
                    } else {
                        ApiService.submitEvaluation(context, mediaEvaluat.geteId(), attitudeScore, levelScore, recognitionScore,
                                response -> {
                                    // The raw response string is parsed into BaseBean; only
                                    // success closes the screen, and otherwise the server's
                                    // message is shown.
                                    BaseBean bean = ApiService.getGson().fromJson(response, BaseBean.class);
                                    if (bean.success()) {
                                        finish();
                                    } else {
                                        ToastUtils.showToastWindow(context, bean.getMessage());
                                    }
                                });
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AudioEvent event) {
        // An AudioEvent carries a local recording path, which goes straight to upload.
        uploadAudio(event.audioLocalPath);// 返回的音频文件
    }

    private void uploadAudio(String audioLocalPath) {
        try {
            progressDialog.show();
            UploadManager uploadManager = App.getInstance().getUploadManager();
            // The storage key is the file's Etag content hash with no extension, so the same
            // recording always maps to the same key under wxvideo/.
            String fileName = Etag.file(audioLocalPath);


            // The catch only covers exceptions thrown while starting the upload. audioPath changes
            // only in the completion callback, and only when the upload succeeded.
            uploadManager.put(audioLocalPath, "wxvideo/" + fileName, AppUtils.uploadToken, (key, info, response) -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!info.isOK()) {
                    ToastUtils.showToastWindow(context, "上传失败，请重新选择");
                    return;
                }
                // Built from the same file name as the upload key, so the URL points at the stored
                // object.
                audioPath = UrlConfig.mediaHost + "/wxvideo/" + fileName;
                System.out.println(audioPath);
                deleteAudioView.setVisibility(View.VISIBLE);
                audioText.setText("播放");
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastWindow(context, "上传失败，请重新选择");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave mediaPath and the preview unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        Uri uri;
        switch (requestCode) {
            case 100:
                // Hides the placeholder before the upload result is known.
                mediaBgView.setVisibility(View.GONE);
                uri = data.getData();
                String mediaLocalPath = AppUtils.getFilePathFromUri(context, uri);
                // Only a local path ending in .mp4 counts as video. Every other file is uploaded
                // under a .jpg name; a pick with no file path gets uploadMedia's failure toast.
                uploadMedia(mediaLocalPath, mediaLocalPath != null && mediaLocalPath.endsWith(".mp4"));
                break;
        }
    }

    /**
     * The isVideo flag sets the extension in both the storage key and mediaPath. For example, a
     * video with hash h is stored as wxvideo/h.mp4, previewed as mediaHost/wxvideo/h.mp4 plus the
     * frame suffix, and later published as type "1" because submitUpload checks the .mp4 ending.
     */
    private void uploadMedia(String mediaLocalPath, boolean isVideo) {
        try {
            progressDialog.show();
            UploadManager uploadManager = App.getInstance().getUploadManager();
            String fileName = Etag.file(mediaLocalPath) + (isVideo ? ".mp4" : ".jpg");

            // Uploads with the shared AppUtils.uploadToken. The callback always dismisses the
            // progress dialog first, whatever the outcome.
            uploadManager.put(mediaLocalPath, "wxvideo/" + fileName, AppUtils.uploadToken, (key, info, response) -> {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!info.isOK()) {
                    ToastUtils.showToastWindow(context, "上传失败，请重新选择");
                    return;
                }
                mediaPath = UrlConfig.mediaHost + "/wxvideo/" + fileName;
                ImageLoader.load(context, mediaImage, isVideo ? mediaPath + "?vframe/jpg/offset/1" :
                        mediaPath);
                System.out.println(mediaPath);
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastWindow(context, "上传失败，请重新选择");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private void submitUpload() {
        String title = titleEdit.getText().toString();
        String detail = detailEdit.getText().toString();
        // mediaPath is set only once a media upload has succeeded, so publishing has to wait for
        // it.
        if (ViewUtil.isEmpty(mediaPath) || ViewUtil.isEmpty(title) || ViewUtil.isEmpty(detail)) {
            ToastUtils.showToastWindow(UploadPHActivity.this.context, "请完善信息");
            return;
        }
        // A charge type 1 group cannot publish without an invite code. This returns after
        // reopening the dialog, so the user has to commit again to trigger another MoneyEvent.
        if (groups.get(selectedGroupIndex).getChargeType() == 1 && ViewUtil.isEmpty(yqmCode)) {
            InviteCodeDialog dialog = new InviteCodeDialog();
            dialog.show(getSupportFragmentManager(), null);
            return;
        }
        // The media type sent ("1" or "0") is derived from the extension uploadMedia put on
        // mediaPath. audioPath may be null when no recording was uploaded or it was deleted, and
        // yqmCode may be null for charge type 0 groups.
        ApiService.publishMedia(context, mediaPath.endsWith(".mp4") ? "1" : "0", mediaPath, audioPath, title,
                detail, groups.get(selectedGroupIndex).getChargeActivityId(), yqmCode,response -> {
                    BaseBean bean = ApiService.getGson().fromJson(response, BaseBean.class);
                    if(bean.success()){
                        finish();
                    }else{
                        ToastUtils.showToastWindow(context, bean.getMessage());
                    }
                });
    }
}
