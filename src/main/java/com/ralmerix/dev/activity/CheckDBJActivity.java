/*
 * Collects name, age, work and card number, then sends them with a photo for real-name
 * verification. The next button checks that no field is empty, stores the values and opens the
 * person-check screen. A CheckPersonEvent later delivers the photo path, which is uploaded under a
 * content-hash key with the stored token. Once the upload succeeds, its URL is built and
 * submitInfo posts everything, opening the success screen on acceptance. The fields carry state
 * from the click through to that callback.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.CheckDBJBean;
import com.ralmerix.dev.event.CheckPersonEvent;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.ralmerix.dev.manager.App;

import app.config.UrlConfig;
import app.dialog.LoadingDialog;
import app.net.api.ApiService;
import app.util.AppUtils;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckDBJActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton;
    private EditText nameEdit, ageEdit, workEdit, cardNumEdit;
    private TextView nextButton;

    /**
     * Copied from the inputs on each next click and read again in submitInfo, after the photo
     * round trip.
     */
    private String name, age, work, cardNum;

    private LoadingDialog loadingDialog;

    private String photoUrl;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_check_d_b_j);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(context, R.style.add_dialog);

        backButton = findViewById(R.id.back_image);

        nameEdit = findViewById(R.id.et_dbj_name);
        ageEdit = findViewById(R.id.et_dbj_age);
        workEdit = findViewById(R.id.et_dbj_work);
        cardNumEdit = findViewById(R.id.et_dbj_card_num);

        nextButton = findViewById(R.id.next_btn);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.next_btn:
                name = nameEdit.getText().toString();
                age = ageEdit.getText().toString();
                work = workEdit.getText().toString();
                cardNum = cardNumEdit.getText().toString();

                if (ViewUtil.isEmpty(name)
                        || ViewUtil.isEmpty(age)
                        || ViewUtil.isEmpty(work)
                        || ViewUtil.isEmpty(cardNum)) {
                    ToastUtils.showToast(context, "请完善资料");
                    return;
                }

                ActivityNavigator.startPersonCheckActivity(context);
                break;
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CheckPersonEvent event) {
        // Stays visible from the photo through the upload (an abandoned check leaves none). It is
        // dismissed in the upload callback or the catch block.
        loadingDialog.show();
        uploadPhoto(event.personImage, AppUtils.uploadToken);
    }


    //上传图片或者视频获取key
    private void uploadPhoto(String filePath, String token) {
        // The upload starts one second after the event, on the App handler. Failures thrown while
        // setting up, such as Etag.file failing to read the file, land in the catch, which shows
        // the toast and dismisses the dialog.
        App.getHandler().postDelayed(() -> {
            try {
                UploadManager manager = App
                        .getInstance()
                        .getUploadManager();
                // The key comes from the file's content hash, so the same photo maps to the same
                // key under wxvideo/.
                String fileName = Etag.file(filePath) + ".jpg";
                //以文件名作为上传的 key
                manager.put(filePath, "wxvideo/" + fileName, token, (key, info, response) -> {
                    // Dismissed first, so it closes whether the upload succeeded or not.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // On failure nothing is submitted, and photoUrl keeps its previous value.
                    if (!info.isOK()) {
                        ToastUtils.showToastWindow(context, "上传失败，请重试");
                        return;
                    }

                    // Built from mediaHost and the key path once the upload succeeded.
                    photoUrl = UrlConfig.mediaHost + "/wxvideo/"
                            + fileName;

                    submitInfo();

                }, null);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToastWindow(context, "上传失败，请重试");
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }, 1000);
    }

    private void submitInfo() {
        // Integer.parseInt throws NumberFormatException unless age is a plain decimal integer;
        // onClick only checked that it is non-empty.
        ApiService.submitRealNameAuth(context, name, cardNum, Integer.parseInt(age), work, photoUrl,"我的直播间",
                response -> {
                    CheckDBJBean bean = ApiService.getGson().fromJson(response, CheckDBJBean.class);
                    if (bean.success() && bean.getData() != null) {
                        // On success the success screen opens with 2 and this screen closes;
                        // otherwise the server message is shown and the form stays open for
                        // another attempt.
                        ActivityNavigator.startDBJSuccessActivity(context, 2);
                        finish();
                    } else {
                        ToastUtils.showToastWindow(context, bean.getMessage());
                    }
                });
    }


}
