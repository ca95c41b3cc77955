/*
 * Edits the baby profile: avatar, nickname, gender and birthday, plus an input-mode choice kept in
 * local preferences. initViews wires the views, restores the spinner choice, shows today's date as
 * the default birthday, asks for storage permissions, then fills fields from the current user. A
 * new avatar comes from a dialog choice of camera or gallery. The result returns through
 * onActivityResult, is uploaded through the qiniu UploadManager, and sets avatarUrl only on
 * success. Submit checks avatarUrl, nickname, gender and birthday in that order, stops at the
 * first missing one with a toast, then calls updateBasicProfile and finishes if it succeeds.
 */
package com.ralmerix.dev.activity;

import android.Manifest;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.UserBean;
import com.ralmerix.dev.bean.UserDetail;
import com.ralmerix.dev.manager.App;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.qiniu.android.http.ResponseInfo;

import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;
import app.config.PrefKeys;
import app.config.UrlConfig;
import app.dialog.SelectPhotoDialog;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.ImageLoader;
import app.util.SpUtil;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

public class EditActivity extends BaseActivity implements View.OnClickListener {


    private ImageView backButton;
    private CircularImageView avatarView;
    private EditText nicknameEdit;
    private ImageView manImage;
    private ImageView womanImage;
    private TextView birthdayView;
    private Spinner typeSpinner;
    private TextView submitButton;

    /**
     * Empty until the current user has an avatar or an upload succeeds. Submit is refused while it
     * is empty.
     */
    private String avatarUrl;
    /**
     * 0 means none chosen and blocks submit, 1 is the man image and 2 the woman image.
     */
    private int gender;
    private File photoFile = null;


    /**
     * Read by index elsewhere: index 1 is write storage and index 2 is camera, so the order must
     * not change.
     */
    private static String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,};


    private void showDatePicker() {
        // The picker opens on the current date, not on the birthday already shown.
        Calendar calendar = Calendar.getInstance();
        // month is zero-based, so month < 9 covers months 1 to 9, which get a leading zero. Month
        // index 2 and day 5 become "03" and "05", while index 10 and day 21 become "11" and "21".
        // The year is not padded.
        DatePickerDialog pickerDialog = new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            String date = year + "-";
            if (month < 9) {
                date += "0" + (month + 1);
            } else {
                date += (month + 1);
            }
            date += "-";
            if (dayOfMonth <= 9) {
                date += "0" + dayOfMonth;
            } else {
                date += dayOfMonth + "";
            }
            birthdayView.setText(date);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        pickerDialog.show();
    }

    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to a fixed fileImg.jpg at the external storage root. The 101 branch of
        // onActivityResult reads that same path back, so the two must match.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "fileImg.jpg")));
        // Request code 101 marks the camera and 100 the gallery. Both are matched in
        // onActivityResult.
        startActivityForResult(intent, 101);
    }

    private void pickPhoto() {
        Intent mIntent = new Intent(Intent.ACTION_PICK);
        mIntent.setType("image/*");
        startActivityForResult(mIntent, 100);
    }

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_edit);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                break;

            case 100:
                // no data when the picker was cancelled
                if (data == null) {
                    break;
                }
                // The gallery returns a content Uri, which is turned into a file path because
                // uploadAvatar works on paths.
                String path = AppUtils.getFilePathFromUri(context, data.getData());
                uploadAvatar(path);
                break;
            case 101:
                // a cancelled camera leaves no new photo behind
                if (resultCode != RESULT_OK) {
                    break;
                }
                // The same file is overwritten by each photo. The content-hash key in uploadAvatar
                // still gives each upload its own name.
                photoFile = new File(Environment.getExternalStorageDirectory(), "fileImg.jpg");
                uploadAvatar(photoFile.getAbsolutePath());
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_finish:
                finish();
                break;
            case R.id.photo_image:
                SelectPhotoDialog dialog = new SelectPhotoDialog();
                dialog.show(getSupportFragmentManager(), null);
                // type 1 is the camera; any other value opens the gallery. The dialog closes after
                // either choice.
                dialog.setListener(type -> {
                    if (type == 1) {
                        // checkPermission returns 0 when a permission is not granted. If camera or
                        // write storage is missing, all three permissions are requested with code
                        // 3 and the camera is not opened. Nothing in this class acts on that
                        // result, so the user taps again.
                        if (checkPermission(this, PERMISSIONS[2]) == 0 || checkPermission(this,
                                PERMISSIONS[1]) == 0) {
                            ActivityCompat.requestPermissions(this, PERMISSIONS, 3);
                        } else {
                            takePhoto();
                        }
                    } else {
                        pickPhoto();
                    }
                    dialog.dismiss();
                });
                break;
            case R.id.man_image:
                gender = 1;
                // A color filter of 0 (transparent) leaves the chosen image unchanged, while the
                // other is tinted light grey to show it is not selected.
                manImage.setColorFilter(0);
                womanImage.setColorFilter(Color.parseColor("#ECECEC"));
                break;
            case R.id.women_image:
                gender = 2;
                manImage.setColorFilter(Color.parseColor("#ECECEC"));
                womanImage.setColorFilter(0);
                break;
            case R.id.et_baby_bir:
                showDatePicker();
                break;
            case R.id.start_register:
                // Checks run in field order and return at the first failure, so only one toast
                // shows at a time.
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
                // initViews pre-fills today's date, so this check fails only when the text is
                // empty.
                String birthday = birthdayView.getText().toString();
                if (ViewUtil.isEmpty(birthday)) {
                    ToastUtils.showToastWindow(context, "请填写宝贝生日");
                    return;
                }
                // The callback receives raw JSON, which is parsed here into BaseBean to read the
                // success flag and message.
                ApiService.updateBasicProfile(context, nickname, avatarUrl, birthday, gender, responseJson -> {
                    BaseBean bean = ApiService.getGson().fromJson(responseJson, BaseBean.class);
                    if (bean.success()) {
                        finish();
                    } else {
                        ToastUtils.showToastWindow(context, bean.getMessage());
                    }

                });
                break;
        }
    }

    private void uploadAvatar(String path) {
        try {
            UploadManager uploadManager = App.getInstance().getUploadManager();
            // The storage key is the hash of the file's content plus ".jpg", stored under
            // "wxvideo/", so each new photo gets its own key.
            String key = Etag.file(path);
            key += ".jpg";
            String finalKey = key;
            // The object is stored under "wxvideo/" plus the hash key. The same prefix is used to
            // build avatarUrl on success.
            uploadManager.put(path, "wxvideo/" + finalKey, AppUtils.uploadToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo response, JSONObject obj) {
                    // On failure avatarUrl keeps its previous value, so an earlier avatar still
                    // counts for submit.
                    if (!response.isOK()) {
                        ToastUtils.showToastWindow(context, "选择头像失败，请重新选择头像");
                        return;
                    }
                    // avatarUrl changes only in complete, so a new avatar counts for submit only
                    // after its upload succeeds.
                    avatarUrl = UrlConfig.mediaHost + "/wxvideo/" + finalKey;
                    ImageLoader.loadCircle(context, avatarView, avatarUrl);
                }
            }, null);
        } catch (Exception e) {
            // Etag.file reads the whole file, so a missing or unreadable path ends up here, as
            // does any exception thrown while starting the upload.
            e.printStackTrace();
            ToastUtils.showToastWindow(context, "选择头像失败，请重新选择头像");
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backButton = findViewById(R.id.back_finish);
        avatarView = findViewById(R.id.photo_image);
        nicknameEdit = findViewById(R.id.et_baby_nick);
        manImage = findViewById(R.id.man_image);
        womanImage = findViewById(R.id.women_image);
        birthdayView = findViewById(R.id.et_baby_bir);
        submitButton = findViewById(R.id.start_register);
        typeSpinner = findViewById(R.id.spinner);
        // Position 0 is touch input and position 1 is voice, saved as the boolean yuYinKey (true
        // when position is 1).
        String[] typesResources = new String[]{"手触", "语音"};
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typesResources);
// 设置下拉框样式
        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(modeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This also fires for the selection restored below, which writes back the same
                // value.
                SpUtil.putBoolean(PrefKeys.userInfoPrefName, PrefKeys.yuYinKey, position == 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        boolean showYuYin = SpUtil.getBoolean(PrefKeys.userInfoPrefName,
                PrefKeys.yuYinKey);
        typeSpinner.setSelection(showYuYin ? 1 : 0);

        backButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        manImage.setOnClickListener(this);
        womanImage.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        avatarView.setBorderColor(Color.parseColor("#ffffff"));
        // The current time goes in as seconds (milliseconds divided by 1000) and shows until the
        // profile load replaces it.
        birthdayView.setText(DateUtil.formatDate(
                System.currentTimeMillis() / 1000));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // lets the camera intent receive a file:// output uri
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        // At start the permissions are requested only when write storage is missing. The camera is
        // checked again when the user picks it.
        if (checkPermission(this, PERMISSIONS[1]) == 0) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 3);
        }
        // Server values replace the defaults only when present. A gender other than 1 or 2 leaves
        // gender at 0, so submit still asks for one.
        ApiService.getCurrentUser(new LoadingCallback<UserBean>(UserBean.class, context) {
            @Override
            public void onResponse(UserBean bean) {
                if (bean.success() && bean.getData() != null) {
                    UserDetail userDetail = bean.getData();
                    if (!ViewUtil.isEmpty(userDetail.getAvatar())) {
                        avatarUrl = userDetail.getAvatar();
                        ImageLoader.loadCircle(context, avatarView, avatarUrl);
                    }
                    if (!ViewUtil.isEmpty(userDetail.getNickname())) {
                        nicknameEdit.setText(userDetail.getNickname());
                    }
                    if (userDetail.getGender() == 1) {
                        gender = 1;
                        manImage.setColorFilter(0);
                        womanImage.setColorFilter(Color.parseColor("#ECECEC"));
                    } else if (userDetail.getGender() == 2) {
                        gender = 2;
                        manImage.setColorFilter(Color.parseColor("#ECECEC"));
                        womanImage.setColorFilter(0);
                    }
                    if (!ViewUtil.isEmpty(userDetail.getBirthday())) {
                        birthdayView.setText(userDetail.getBirthday());
                    }
                }
            }
        });
    }

    /**
     * Returns 1 when granted and 0 otherwise. Callers test for 0 to decide whether to request.
     */
    public int checkPermission(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager
                .PERMISSION_GRANTED) {
            return 1;
        } else {
            return 0;
        }

    }
}
