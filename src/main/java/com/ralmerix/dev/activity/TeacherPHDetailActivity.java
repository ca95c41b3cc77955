/*
 * Shows one item fetched by the id in the launching intent, and lets the teacher attach a text
 * comment and an uploaded audio comment before submitting both. initViews wires the views and
 * calls loadDetail. The response fills the media preview, the title, the content, the author's own
 * recording and any existing evaluation, then shows or hides the commit and rating views by audit
 * status. Each AudioEvent is handled on the main thread by uploadAudio, which stores the remote
 * URL in evalAudioUrl. The commit branch of onClick needs that URL plus non-empty comment text,
 * picks a submit call by audit status and finishes the activity on success.
 */
package com.ralmerix.dev.activity;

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

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.MediaEvaluat;
import com.ralmerix.dev.bean.PHDataDetailBean;
import com.ralmerix.dev.bean.PHDetailBean;
import com.ralmerix.dev.event.AudioEvent;
import com.ralmerix.dev.manager.App;

import app.dialog.AudioRecordDialog;
import app.dialog.LoadingDialog;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;
import app.config.UrlConfig;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherPHDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key read once in initViews; its value is passed unchanged to the detail request
     * and, for audit statuses other than 2, to submitUmVoice.
     */
    public static String EXTRA_PH_ID = "ph_id";
    private String phId;
    /**
     * Stays null until the first successful detail response, which is why the commit and media-tap
     * branches check it before use.
     */
    private PHDetailBean detail;

    private TextView backView, inputAudioView, deleteAudioView, commitView, playAudioView;
    private EditText titleEdit, contentEdit, commentEdit;
    private LinearLayout commentLayout, satisfactionLayout, attitudeLayout, levelLayout, recognitionLayout;
    private ImageView mediaImage;
    //显示播放录音
    private RelativeLayout playAudioLayout;
    /**
     * The author's recording from the loaded detail; the play_audio case hands it to the record
     * dialog, and the click listener is attached only when it is non-empty.
     */
    private String voiceUrl;

    /**
     * First entry of the detail's evaluation list, or null when the list is null or empty. It
     * supplies the prefilled comment, the starting evalAudioUrl and the star values used for audit
     * status 3.
     */
    private MediaEvaluat evaluation;

    private LoadingDialog progressDialog;
    /**
     * Remote URL of the teacher's audio comment. It comes from an existing evaluation, is replaced
     * after each successful upload and is cleared by delete. Commit refuses to submit while it is
     * empty.
     */
    private String evalAudioUrl;

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_teacher_p_h_detail);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Created before any upload can start; uploadAudio shows it, and both the upload callback
        // and its catch block dismiss it.
        progressDialog = new LoadingDialog(context,R.style.add_dialog);

        phId = getIntent().getStringExtra(EXTRA_PH_ID);
        backView = findViewById(R.id.back_image);
        mediaImage = findViewById(R.id.image_video_image);
        inputAudioView = findViewById(R.id.input_audio);
        deleteAudioView = findViewById(R.id.delete_audio);

        titleEdit = findViewById(R.id.ph_title);
        contentEdit = findViewById(R.id.ph_detail);
        commentEdit = findViewById(R.id.ph_pingyu);
        commentLayout = findViewById(R.id.pingyu_layout);

        playAudioView = findViewById(R.id.play_audio);
        satisfactionLayout = findViewById(R.id.manyi_layout);
        commitView = findViewById(R.id.commit);

        attitudeLayout = findViewById(R.id.tai_du_xing);
        levelLayout = findViewById(R.id.shui_ping_xing);
        recognitionLayout = findViewById(R.id.ren_tong_xing);

        playAudioLayout = findViewById(R.id.play_audio_layout);

        // Title and content are read-only from the start; the comment field stays editable until
        // audit status 3 disables it as well.
        AppUtils.setEditTextEnabled(titleEdit, false);
        AppUtils.setEditTextEnabled(contentEdit, false);

        backView.setOnClickListener(this);
        mediaImage.setOnClickListener(this);

        // State before loading: the comment area and the record control are shown, the author's
        // playback and the rating panel are hidden. loadDetail changes these once the response
        // arrives.
        commentLayout.setVisibility(View.VISIBLE);
        inputAudioView.setVisibility(View.VISIBLE);
        inputAudioView.setOnClickListener(this);
        playAudioView.setVisibility(View.GONE);
        satisfactionLayout.setVisibility(View.GONE);
        deleteAudioView.setOnClickListener(this);
        commitView.setOnClickListener(this);
        // The request starts at once; until it answers, detail is null and taps on commit or on
        // the media do nothing.
        loadDetail();
    }

    private void loadDetail() {
        // Fetches by phId. onResponse either fills the screen from the response data or shows the
        // server's message in a toast and leaves every view in its initial state.
        ApiService.getPhDataDetailByUm(phId, new LoadingCallback<PHDataDetailBean>(PHDataDetailBean.class, context) {
            @Override
            public void onResponse(PHDataDetailBean bean) {
                if (bean.success()) {

                    detail = bean.getData();
                    // Media type 0 loads the URL as it is; any other type loads the same URL with
                    // a fixed query suffix appended. Only type 1 is opened externally when the
                    // image is tapped.
                    if (detail.getMediaType() == 0) {
                        ImageLoader.load(context, mediaImage, detail.getMediaUrl());
                    } else {
                        ImageLoader.load(context, mediaImage, detail.getMediaUrl()+"?vframe/jpg/offset/1");
                    }
                    titleEdit.setText(detail.getTitle());
                    contentEdit.setText(detail.getContent());

                    //显示播放录音
                    voiceUrl = detail.getVoiceUrl();
                    // With no author recording the whole playback row is hidden; otherwise the
                    // play view gets its label and this activity as listener, which routes taps to
                    // the play_audio case.
                    if (ViewUtil.isEmpty(voiceUrl)) {
                        playAudioLayout.setVisibility(View.GONE);
                    } else {
                        playAudioLayout.setVisibility(View.VISIBLE);
                        playAudioView.setText("播放录音");
                        playAudioView.setOnClickListener(TeacherPHDetailActivity.this);
                    }

                    if (detail.getUserMediaEvaluateList() != null && detail.getUserMediaEvaluateList().size() > 0) {

                        evaluation = detail.getUserMediaEvaluateList().get(0);

                        // An existing audio comment is adopted as evalAudioUrl, so the teacher can
                        // commit again without re-recording, and the delete control is shown so it
                        // can be cleared.
                        if(!ViewUtil.isEmpty(evaluation.getMediaUrl())){
                            deleteAudioView.setVisibility(View.VISIBLE);
                            inputAudioView.setText("播放");
                            evalAudioUrl = evaluation.getMediaUrl();
                        }
                        if (!ViewUtil.isEmpty(evaluation.getContent())) {
                            commentEdit.setText(evaluation.getContent());
                        }
                    }

                    // Statuses 0 and 1 hide the rating panel and show the commit button with the
                    // same label. Status 2 only shows the button, without changing its label.
                    // Status 3 makes the page read-only and shows the stars. Any other value
                    // leaves the views as they were.
                    switch (detail.getAuditStatus()){
                        case 0:
                            satisfactionLayout.setVisibility(View.GONE);
                            commitView.setText("提交记录");
                            commitView.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            satisfactionLayout.setVisibility(View.GONE);
                            commitView.setText("提交记录");
                            commitView.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            commitView.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            AppUtils.setEditTextEnabled(commentEdit, false);
                            deleteAudioView.setVisibility(View.GONE);
                            inputAudioView.setText("播放录音");
                            satisfactionLayout.setVisibility(View.VISIBLE);
                            commitView.setVisibility(View.GONE);
                            // Without an evaluation the rating panel is still shown, but its star
                            // images are left untouched.
                            if(evaluation != null){
                                setStarRating(evaluation.getAttitude(),evaluation.getLevel(),evaluation.getRecognition());
                            }
                            break;
                    }
                } else {
                    ToastUtils.showToastWindow(context, bean.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.delete_audio:
                // Delete only forgets the URL locally and sends nothing; commit then refuses until
                // a new recording has been uploaded.
                evalAudioUrl = null;
                deleteAudioView.setVisibility(View.GONE);
                inputAudioView.setText("点击输入我的评话录音界面");
                break;
            case R.id.commit:
                // Nothing is sent before the detail has loaded.
                if (detail == null) {
                    break;
                }
                // Status 2 submits feedback against the eId of the first evaluation, so it needs a
                // non-empty evaluation list; every other status submits against phId.
                if (detail.getAuditStatus() == 2) {
                    String comment = commentEdit.getText().toString();
                    // Both the text comment and an uploaded audio URL are required; if either is
                    // missing the same toast is shown and nothing is sent.
                    if (!ViewUtil.isEmpty(comment) && !ViewUtil.isEmpty(evalAudioUrl)) {
                        ApiService.submitVoiceFeedback(context, detail.getUserMediaEvaluateList().get(0).geteId() + "", evalAudioUrl, comment, response -> {
                            BaseBean bean = ApiService.getGson().fromJson(response, BaseBean.class);
                            if (bean.success()) {
                                finish();
                            } else {
                                ToastUtils.showToastWindow(context, bean.getMessage());
                            }
                        });
                    } else {
                        ToastUtils.showToastWindow(context, "请完善信息");
                    }
                }else{
                    // The rating panel is visible only after status 3 was loaded, where the commit
                    // button is also hidden, so this check blocks a submit in that state.
                    if (satisfactionLayout.getVisibility() == View.GONE) {
                        String comment = commentEdit.getText().toString();
                        if (!ViewUtil.isEmpty(comment) && !ViewUtil.isEmpty(evalAudioUrl)) {
                            // As in the status 2 path, success closes the activity and a failure
                            // keeps the screen and shows the server's message.
                            ApiService.submitUmVoice(context, phId, evalAudioUrl, comment, response -> {
                                BaseBean bean = ApiService.getGson().fromJson(response, BaseBean.class);
                                if (bean.success()) {
                                    finish();
                                } else {
                                    ToastUtils.showToastWindow(context, bean.getMessage());
                                }
                            });
                        } else {
                            ToastUtils.showToastWindow(context, "请完善信息");
                        }
                    }
                }

                break;
            case R.id.image_video_image:
                // Only media type 1 opens an external viewer. The MIME type is guessed from the
                // URL's extension and is null when the extension is unknown. Before the detail has
                // loaded a tap does nothing.
                if (detail != null && detail.getMediaType() == 1) {
                    //获取文件file的MIME类型
                    String url = detail.getMediaUrl();
                    // getFileExtensionFromUrl takes the text after the last dot of the path, e.g.
                    // a URL ending in clip.mp4 gives mp4, which the MimeTypeMap lookup turns into
                    // video/mp4.
                    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
                    //打开文件
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), mimeType);
                    startActivity(intent);
                }
                break;
            case R.id.input_audio:
                // The dialog is given the current evalAudioUrl as filePath, which is null before
                // any recording or after delete; this activity learns of a new local recording
                // only through the AudioEvent handler below.
                AudioRecordDialog dialog = new AudioRecordDialog();
                dialog.filePath = evalAudioUrl;
                dialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.play_audio:
                AudioRecordDialog audioRecordDialog = new AudioRecordDialog();
                // The same dialog type is reused for the author's recording, given voiceUrl
                // instead of the teacher's own URL.
                audioRecordDialog.filePath = voiceUrl;
                audioRecordDialog.show(getSupportFragmentManager(), null);
                break;
        }
    }

    /**
     * Runs on the main thread, so uploadAudio can show the progress dialog and later update the
     * views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AudioEvent audioEvent) {
        uploadAudio(audioEvent.audioLocalPath);
    }

    /**
     * Uploads the local file under the key "wxvideo/" plus its Etag, so the same file content maps
     * to the same key. On success evalAudioUrl becomes mediaHost followed by "/wxvideo/" and that
     * hash, e.g. a hash abc gives mediaHost + "/wxvideo/abc", and the controls switch to playback
     * and delete.
     */
    private void uploadAudio(final String fromPath) {
        try {
            progressDialog.show();
            UploadManager uploadManager = App.getInstance().getUploadManager();
            // Etag.file reads the whole file and can throw, for example for a missing path; the
            // catch below then shows the failure toast and dismisses the dialog.
            final String hashKey = Etag.file(fromPath);
            uploadManager.put(fromPath, "wxvideo/" + hashKey, AppUtils.uploadToken, (key, info, response) -> {
                // The dialog is dismissed before the status check, so it closes on both success
                // and failure.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!info.isOK()) {
                    ToastUtils.showToastWindow(context,"上传失败，请重新选择");
                    return;
                }
                evalAudioUrl = UrlConfig.mediaHost + "/wxvideo/" + hashKey;
                System.out.println(evalAudioUrl);
                deleteAudioView.setVisibility(View.VISIBLE);
                inputAudioView.setText("播放");

            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastWindow(context,"上传失败，请重新选择");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Each of the three rows gives its first n children the huang_xing drawable and the rest
     * hui_xing. E.g. attitude 3 in a five-child row sets children 0 to 2 to huang_xing and
     * children 3 and 4 to hui_xing. A value of 0 or less gives every child hui_xing, and a value
     * above the child count gives all of them huang_xing. Every child must be an ImageView or the
     * cast throws.
     */
    private void setStarRating(int attitude, int level, int recognition) {
        for (int i = 0; i < attitudeLayout.getChildCount(); i++) {
            ImageView starImageView = (ImageView) attitudeLayout.getChildAt(i);
            if (i < attitude) {
                starImageView.setImageResource(R.drawable.huang_xing);
            } else {
                starImageView.setImageResource(R.drawable.hui_xing);
            }
        }

        for (int i = 0; i < levelLayout.getChildCount(); i++) {
            ImageView starImageView = (ImageView)levelLayout.getChildAt(i);
            if (i < level) {
                starImageView.setImageResource(R.drawable.huang_xing);
            } else {
                starImageView.setImageResource(R.drawable.hui_xing);
            }
        }

        for (int i = 0; i < recognitionLayout.getChildCount(); i++) {
            ImageView starImageView = (ImageView)recognitionLayout.getChildAt(i);
            if (i < recognition) {
                starImageView.setImageResource(R.drawable.huang_xing);
            } else {
                starImageView.setImageResource(R.drawable.hui_xing);
            }
        }
    }

}
