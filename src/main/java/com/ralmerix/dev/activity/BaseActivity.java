/*
 * Common base for the app's screens. onCreate stores the activity as context, builds the view
 * through createContentView, and runs initViews. It then registers with the default EventBus when
 * usesEventBus is true, and onDestroy undoes that. finish and startActivity both add the fade
 * transition, and helpers cover an exit dialog and a transparent status bar.
 */
package com.ralmerix.dev.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.ralmerix.dev.R;

import app.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;

    /**
     * Called from onCreate after context is set, so subclasses may inflate with it and adjust the
     * window here.
     */
    protected abstract View createContentView();

    /*初始化界面*/
    protected abstract void initViews(Bundle savedInstanceState);

    /*是否需要使用EventBus*/
    protected boolean usesEventBus() {
        // Must return the same value in onCreate and onDestroy, or registration and unregistration
        // will not pair up.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    protected void showExitDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("确定要退出应用吗？")
                .setMessage("点击确定按钮将会退出应用")
                .setPositiveButton("确定", (dialog, which) -> {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                })
                .setNegativeButton("取消", null)
                .show();

        // Buttons are fetched after show(), since AlertDialog creates them only when it is shown.
        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(Color.parseColor("#f33780"));

        Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.parseColor("#f33780"));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(createContentView());
        // initViews runs after setContentView so findViewById works, and registration follows it
        // so no event reaches a subscriber before its views exist.
        initViews(savedInstanceState);
        if (usesEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (usesEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    /**
     * 设置是否浅色状态
     *
     * @param darkMode 是否开启浅色模式
     */
    public void setLightStatusBar(boolean darkMode) {
        // darkMode adds the light-status-bar flag, which draws dark status icons. On M and above
        // the layout extends under a transparent bar; Lollipop does the same without that flag;
        // KitKat only sets a translucent bar.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (darkMode) {
                flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // 设置状态栏黑色字体
            }
            getWindow().getDecorView().setSystemUiVisibility(flag);

            getWindow().setStatusBarColor(Color.TRANSPARENT);

            if (darkMode) {
                ViewUtil.setMiuiDarkMode(getWindow(), true);
                ViewUtil.setMeizuDarkMode(getWindow(), true);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(flag);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


}
