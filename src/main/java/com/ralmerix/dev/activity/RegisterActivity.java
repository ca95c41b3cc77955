/*
 * Collects a child profile (avatar, nickname, gender, birthday, city and an optional invite code)
 * and sends it with ApiService.updateUserProfile, closing the screen on success. initViews fills
 * the fields from the current user. The avatar comes from the camera or the gallery through
 * onActivityResult and is uploaded by uploadAvatar, and only the resulting remote URL is sent. The
 * city arrives as a CityEvent from the city screen over the event bus. The prefill, the clicks and
 * the upload callback all write gender and avatarUrl, and the register click checks each value
 * before it submits.
 */
package com.ralmerix.dev.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.UserBean;
import com.ralmerix.dev.bean.UserDetail;
import com.ralmerix.dev.event.CityEvent;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.ralmerix.dev.manager.App;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.qiniu.android.http.ResponseInfo;

import app.config.UrlConfig;
import app.dialog.SelectPhotoDialog;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.ImageLoader;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private CircularImageView avatarView;
    private EditText nicknameEdit;
    private ImageView manImageView;
    private ImageView womanImageView;
    private TextView birthdayText;
    private TextView registerButton;
    private TextView cityText;
    private EditText inviteCodeEdit;

    //选择的省市区
    private CityEvent selectedCity;
    /**
     * Set only after a camera result, to the same path captureAvatar gave the camera.
     */
    private File avatarFile = null;

    /**
     * 0 means not chosen, 1 the man image and 2 the woman image; the register click refuses 0.
     */
    private int gender;
    /**
     * Holds a remote URL, never a local path; set by the prefill or by a finished upload, and
     * register requires it to be non-empty.
     */
    private String avatarUrl;

    /**
     * Index order matters: checkPermission is called with index 1 (write storage) and index 2
     * (camera).
     */
    private static String[] PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA};

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_register);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        avatarView = findViewById(R.id.photo_image);
        nicknameEdit = findViewById(R.id.et_baby_nick);
        manImageView = findViewById(R.id.man_image);
        womanImageView = findViewById(R.id.women_image);
        birthdayText = findViewById(R.id.et_baby_bir);
        registerButton = findViewById(R.id.start_register);
        cityText = findViewById(R.id.select_ssq);
        inviteCodeEdit = findViewById(R.id.yaoqingma);

        avatarView.setOnClickListener(this);
        manImageView.setOnClickListener(this);
        womanImageView.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        cityText.setOnClickListener(this);

        avatarView.setBorderColor(Color.parseColor("#ffffff"));
        // The birthday defaults to today's date, so the birthday check on register passes even if
        // the picker is never used.
        birthdayText.setText(DateUtil.formatDate(System.currentTimeMillis() / 1000));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // Requests all three permissions when write storage is not yet granted.
        if (checkPermission(RegisterActivity.this,
                PERMISSIONS[1]) == 0) {
            ActivityCompat.requestPermissions(RegisterActivity.this, PERMISSIONS, 3);
        }

        ApiService.getCurrentUser(new LoadingCallback<UserBean>(UserBean.class, context) {
            @Override
            public void onResponse(UserBean response) {
                // Prefill runs only on success with data; a stored gender other than 1 or 2 leaves
                // gender at 0, so the user must pick one.
                if (response.success() && response.getData() != null) {
                    UserDetail user = response.getData();
                    if (!ViewUtil.isEmpty(user.getAvatar())) {
                        RegisterActivity.this.avatarUrl = user.getAvatar();
                        ImageLoader.loadCircle(context, avatarView, RegisterActivity.this.avatarUrl);
                    }

                    if (!ViewUtil.isEmpty(user.getNickname())) {
                        nicknameEdit.setText(user.getNickname());
                    }

                    if (user.getGender() == 1) {
                        gender = 1;
                        // A color filter of 0 clears the tint on the chosen image while the other
                        // is tinted grey; the click handlers repeat this pattern.
                        manImageView.setColorFilter(0);
                        womanImageView.setColorFilter(Color.parseColor("#ECECEC"));
                    } else if (user.getGender() == 2) {
                        gender = 2;
                        manImageView.setColorFilter(Color.parseColor("#ECECEC"));
                        womanImageView.setColorFilter(0);
                    }
                    if (!ViewUtil.isEmpty(user.getBirthday())) {
                        birthdayText.setText(user.getBirthday());
                    }
                }
            }
        });
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_baby_bir:
                showBirthdayPicker();
                break;
            case R.id.man_image:
                gender = 1;
                manImageView.setColorFilter(0);
                womanImageView.setColorFilter(Color.parseColor("#ECECEC"));
                break;
            case R.id.women_image:
                gender = 2;
                manImageView.setColorFilter(Color.parseColor("#ECECEC"));
                womanImageView.setColorFilter(0);
                break;
            case R.id.photo_image:
                SelectPhotoDialog dialog = new SelectPhotoDialog();
                dialog.show(getSupportFragmentManager(), null);
                // Type 1 takes the camera path and any other type the gallery; the camera needs
                // both camera and write storage, and if either is missing the user must tap again
                // after granting.
                dialog.setListener(type -> {
                    if (type == 1) {
                        if (checkPermission(RegisterActivity.this,
                                PERMISSIONS[2]) == 0
                                || checkPermission(RegisterActivity.this,
                                PERMISSIONS[1]) == 0) {
                            ActivityCompat.requestPermissions(RegisterActivity.this, PERMISSIONS, 3);
                        } else {
                            captureAvatar();
                        }
                    } else {
                        pickAvatar();
                    }
                    // Closes the dialog on both paths, after the camera or gallery has been
                    // started.
                    dialog.dismiss();
                });
                break;
            case R.id.start_register:
                // The checks run in this order, and the first one that fails shows its toast and
                // stops the submit.
                if (ViewUtil.isEmpty(avatarUrl)) {
                    ToastUtils.showToastWindow(context, "请选择头像");
                    return;
                }
                String nickname = nicknameEdit.getText().toString();
                if (ViewUtil.isEmpty(nickname)) {
                    ToastUtils.showToastWindow(context, "请填写宝贝昵称");
                    return;
                }
                if (gender == 0) {
                    ToastUtils.showToastWindow(context, "请选择宝贝性别");
                    return;
                }
                String birthday = birthdayText.getText().toString();
                if (ViewUtil.isEmpty(birthday)) {
                    ToastUtils.showToastWindow(context, "请填写宝贝生日");
                    return;
                }
                if (selectedCity == null) {
                    ToastUtils.showToastWindow(context, "请选择地域");
                    return;
                }
                // The invite code is optional; blank input is sent as an empty string.
                String inviteCode = "";
                if (inviteCodeEdit.getText() != null && !ViewUtil.isEmpty(inviteCodeEdit.getText().toString())) {
                    inviteCode = inviteCodeEdit.getText().toString();
                }

                ApiService.updateUserProfile(context, nickname, avatarUrl, birthday, gender, inviteCode,
                        selectedCity.sheng, selectedCity.shi, selectedCity.qu, s -> {
                            // Parses the raw response string; success closes the screen, otherwise
                            // the server's message is shown.
                            BaseBean result = ApiService.getGson().fromJson(s, BaseBean.class);
                            if (result.success()) {
                                finish();
                            } else {
                                ToastUtils.showToastWindow(context, result.getMessage());
                            }
                        });
                break;
            case R.id.select_ssq:
                ActivityNavigator.startCityActivity(context);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CityEvent event) {
        // Keeps the whole event: its sheng, shi and qu values are sent on register, and its name
        // fields are shown here.
        selectedCity = event;
        cityText.setText(selectedCity.shengName + " " + selectedCity.shiName
                + " " + selectedCity.quName);
        cityText.setTextColor(Color.parseColor("#5E5D5D"));
    }

    /**
     * 头像上传
     */
    private void uploadAvatar(String avatarFileName) {
        try {
            // The uploader is shared through App, and the token comes from AppUtils.uploadToken.
            UploadManager uploadManager = App.getInstance().getUploadManager();
            // The key is derived from a hash of the file's content, so picking the same photo
            // again reuses the key "wxvideo/<hash>.jpg".
            String fileName = Etag.file(avatarFileName) + ".jpg";
            uploadManager.put(avatarFileName, "wxvideo/" + fileName, AppUtils.uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    // On failure avatarUrl keeps its previous value, so any earlier avatar is
                    // still the one submitted.
                    if (!info.isOK()) {
                        ToastUtils.showToastWindow(context, "选择头像失败，请重新选择头像");
                        return;
                    }
                    // The URL is built from the media host and the same key passed to put, so the
                    // two must stay in step.
                    avatarUrl = UrlConfig.mediaHost + "/wxvideo/" + fileName;
                    ImageLoader.loadCircle(context, avatarView, avatarUrl);
                }
            }, null);

        } catch (Exception e) {
            // Catches failures that happen before the upload starts, such as a file that cannot be
            // read for hashing.
            e.printStackTrace();
            ToastUtils.showToastWindow(context, "选择头像失败，请重新选择头像");
        }

    }


    /**
     * 拍摄照片
     */
    private void captureAvatar() {
        // The camera writes to a fixed file in the external storage root, and case 101 in
        // onActivityResult reads the same path, so both must match.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "fileImg.jpg")));
        // Request code 101 is handled by case 101 in onActivityResult.
        startActivityForResult(intent, 101);
    }

    /**
     * 从图库中获取照片
     */
    private void pickAvatar() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 100 is handled by case 100 in onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                break;
            case 100:
                //取消选择时没有返回数据
                if (data == null) {
                    break;
                }
                // Turns the picked content Uri into a file path, because uploadAvatar hashes and
                // uploads by path.
                String picPath = AppUtils.getFilePathFromUri(context, data.getData());
                uploadAvatar(picPath);
                break;
            case 101:
                // a cancelled camera leaves no new photo behind
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Each capture overwrites the same file, so only the latest photo is uploaded.
                avatarFile = new File(Environment.getExternalStorageDirectory(), "fileImg.jpg");
                uploadAvatar(avatarFile.getAbsolutePath());
                break;
            default:
                break;
        }
    }

    //已授权返回1，否则返回0
    public int checkPermission(Activity activity, String permission) {
        // Returns 1 or 0 instead of a boolean; callers test for 0 to decide whether to request
        // permissions.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 生日选择
     */
    private void showBirthdayPicker() {
        // The picker opens on today's date, not on the date currently shown.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(context, (view, pickedYear, monthOfYear, dayOfMonth) -> {
            String monthS = "";
            // monthOfYear is zero-based: 8 (September) gives "09" and 9 gives "10".
            if (monthOfYear < 9) {
                monthS = "0" + (monthOfYear + 1) + "";
            } else {
                monthS = (monthOfYear + 1) + "";
            }
            String dayS = "";
            // dayOfMonth is one-based: 5 gives "05" and 10 gives "10".
            if (dayOfMonth <= 9) {
                dayS = "0" + dayOfMonth + "";
            } else {
                dayS = dayOfMonth + "";
            }
            // For example, year 2020, month index 2 and day 7 give "2020-03-07".
            String birthday = pickedYear + "-" + monthS + "-" + dayS;
            birthdayText.setText(birthday);
        }, year, month, day);
        dialog.show();
    }

}
