/*
 * Phone-number login screen. The user requests an SMS code, waits out a 60-second resend
 * countdown, then submits the phone number and the code. The countdown field also works as a lock,
 * because a code request is allowed only while the field holds its resting value of 60. A
 * successful login stores the returned token in the user-info preferences, where the launch screen
 * looks for it, and then opens the init screen.
 */
package com.ralmerix.dev.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.LoginBean;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.ralmerix.dev.manager.App;

import app.config.PrefKeys;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.SpUtil;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private TextView loginView;
    /**
     * Seconds left before another code may be requested. A value of 60 means idle; any other value
     * means a countdown is running.
     */
    private int countdown = 60;

    private void requestCode(String phone) {
        ApiService.sendSmsCode(phone, new LoadingCallback<BaseBean>(BaseBean.class, context) {
            @Override
            public void onResponse(BaseBean resp) {
                // The countdown starts only on success, but the server's message is toasted in
                // both cases.
                if (resp.success()) {
                    startCountdown();
                }
                ToastUtils.showToastWindow(context, resp.getMessage());
            }
        });
    }

    /**
     * Ticks once per second on the app-wide handler, and each call schedules the next one.
     * Starting from 60 it shows 60, 59 and so on down to 1 over sixty ticks. On the call where
     * countdown is 0 it restores the button and resets the field to 60, which unlocks the code
     * button again.
     */
    private void startCountdown() {
        if (countdown <= 0) {
            getCodeView.setTextColor(Color.parseColor("#FF622B"));
            getCodeView.setText("获取验证码");
            countdown = 60;
            return;
        }
        getCodeView.setTextColor(Color.parseColor("#979797"));
        getCodeView.setText(countdown + "重新获取");
        countdown--;
        App.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        }, 1000);
    }

    @Override
    protected View createContentView() {
        return ViewUtil.inflate(context, R.layout.activity_login);
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.get_code: {
                // Taps are ignored while a countdown is running.
                if (countdown != 60) {
                    return;
                }
                String phoneText = phoneEdit.getText().toString();
                if (ViewUtil.isEmpty(phoneText)) {
                    ToastUtils.showToastWindow(context, "请填写手机号");
                    return;
                }
                requestCode(phoneText);
                break;
            }
            case R.id.start_login: {
                String phoneText = phoneEdit.getText().toString();
                String codeText = codeEdit.getText().toString();
                if (ViewUtil.isEmpty(phoneText)) {
                    ToastUtils.showToastWindow(context, "请填写手机号");
                    return;
                }
                if (ViewUtil.isEmpty(codeText)) {
                    ToastUtils.showToastWindow(context, "请填写验证码");
                    return;
                }
                login(phoneText, codeText);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        setLightStatusBar(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A zero makes any tick still in flight take the reset branch, and every pending post on
        // the shared handler is dropped as well.
        countdown = 0;
        App.getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.get_code);
        loginView = (TextView) findViewById(R.id.start_login);
        getCodeView.setOnClickListener(this);
        loginView.setOnClickListener(this);
    }

    private void login(String phone, String code) {
        // The raw response string is parsed here with the shared Gson instance.
        ApiService.loginByPhone(context, phone, code, (String result) -> {
            LoginBean loginBean = ApiService.getGson().fromJson(result, LoginBean.class);
            if (loginBean.success()) {
                // MainActivity checks this token on launch, so once it is stored the login screen
                // is skipped next time.
                SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, loginBean.getData());
                ActivityNavigator.startInitActivity(context);
                finish();
            } else {
                ToastUtils.showToastWindow(context, loginBean.getMessage());
            }
        });
    }
}
