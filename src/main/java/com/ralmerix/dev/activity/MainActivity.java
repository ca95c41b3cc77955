/*
 * Launch screen that sends the user to login or to the init screen, depending on whether a login
 * token is stored. On first launch it shows a non-cancelable permission dialog first. Confirming
 * the dialog stores a flag, so later launches go straight to routing.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;

import com.ralmerix.dev.R;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.ralmerix.dev.manager.App;

import app.config.PrefKeys;
import app.dialog.PermissionDialog;
import app.util.SpUtil;
import app.util.ViewUtil;

public class MainActivity extends BaseActivity {

    private void navigateNext() {
        // Routing runs after a one-second delay, and then this screen finishes so that back does
        // not return to it.
        App.getHandler().postDelayed(() -> {
            // An empty or missing token sends the user to login. LoginActivity writes this key and
            // the logout dialog clears it.
            if (ViewUtil.isEmpty(SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, ""))) {
                ActivityNavigator.startLoginActivity(context);
            } else {
                ActivityNavigator.startInitActivity(context);
            }
            finish();
        }, 1000);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (SpUtil.getBoolean("second_start", "second")) {
            navigateNext();
        } else {
            PermissionDialog permissionDialog = new PermissionDialog();
            permissionDialog.setConfirmCallback(() -> {
                permissionDialog.dismiss();
                SpUtil.putBoolean("second_start", "second", true);
                navigateNext();
            });
            permissionDialog.setCancelable(false);
            permissionDialog.show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected View createContentView() {
        return ViewUtil.inflate(context, R.layout.activity_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLightStatusBar(true);
        super.onCreate(savedInstanceState);
    }

}
