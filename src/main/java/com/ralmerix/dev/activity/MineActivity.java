/*
 * Profile screen showing the avatar, nickname, birthday, a row of level icons, the bean count,
 * medals and app version, with links to editing, web pages, logout and helper features. Both user
 * requests are sent again in every onResume, so changes made on other screens appear when the user
 * returns. The field userDetail, filled by getCurrentUser, is the only user state kept between
 * calls, and the helper-list button checks it at click time. Logout clears the user-info
 * preferences, opens login and posts LoginOutEvent for screens that listen for it.
 */
package com.ralmerix.dev.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.MedalBean;
import com.ralmerix.dev.bean.UserBean;
import com.ralmerix.dev.bean.UserDetail;
import com.ralmerix.dev.event.LoginOutEvent;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.github.siyamed.shapeimageview.CircularImageView;

import app.list.adapter.MedalAdapter;
import app.config.PrefKeys;
import app.config.UrlConfig;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.ImageLoader;
import app.util.SpUtil;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MineActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;
    private TextView nickNameView;
    private CircularImageView photoImage;
    private TextView birthdayView;
    private TextView loginOutView;
    private TextView userPro;
    private TextView userYinsi;
    private TextView findServer;
    /**
     * Null until getCurrentUser succeeds. Until then, a tap on the helper-list button shows the
     * not-applied toast.
     */
    private UserDetail userDetail;
    private LinearLayout czLayout;
    private TextView douNum;
    private RecyclerView medalRecycler;
    private TextView appVersion;
    private MedalAdapter medalAdapter;
    /**
     * Backing list handed to the adapter in initViews. It is cleared and refilled in place, so the
     * adapter always sees the same instance.
     */
    private List<MedalBean> medalBeans = new ArrayList<>();
    private TextView requestDBJ;
    private TextView peiyuyuan;
    private TextView tuanyin;

    /**
     * Two independent requests. getCurrentUser sets the field userDetail and the apply button.
     * getUserStep fills the profile, stars, bean count and medals.
     */
    private void loadUserInfo() {
        ApiService.getCurrentUser(new LoadingCallback<UserBean>(UserBean.class, context) {
            @Override
            public void onResponse(UserBean resp) {
                if (resp.success() && resp.getData() != null) {
                    userDetail = resp.getData();
                    // Status 1 and status 2 both open the success screen and pass the status
                    // along. Any other value, including 0, opens the check screen. The click
                    // listener is replaced on every load.
                    if (userDetail.getServicerApplyStatus() == 1) {
                        requestDBJ.setText("您已成功申请为陪育员");
                        requestDBJ.setOnClickListener(view -> {
                            ActivityNavigator.startDBJSuccessActivity(context, 1);
                        });
                    } else if (userDetail.getServicerApplyStatus() == 2) {
                        requestDBJ.setText("申请成为陪育员");
                        requestDBJ.setOnClickListener(view -> {
                            ActivityNavigator.startDBJSuccessActivity(context, 2);
                        });
                    } else {
                        requestDBJ.setText("申请成为陪育员");
                        requestDBJ.setOnClickListener(view -> {
                            ActivityNavigator.startCheckDBJActivity(context);
                        });
                    }
                }
            }
        });
        // Runs alongside the request above with no ordering between the two; each callback updates
        // only its own views.
        ApiService.getUserStep(new LoadingCallback<UserBean>(UserBean.class, context) {
            @Override
            public void onResponse(UserBean resp) {
                if (resp.success() && resp.getData() != null) {
                    // This local shadows the field, so the field keeps the value getCurrentUser
                    // returned.
                    UserDetail userDetail = resp.getData();
                    // An empty value leaves the previous image or text in place.
                    if (!ViewUtil.isEmpty(userDetail.getAvatar())) {
                        ImageLoader.loadCircle(context, photoImage, userDetail.getAvatar());
                    }
                    if (!ViewUtil.isEmpty(userDetail.getNickname())) {
                        nickNameView.setText(userDetail.getNickname());
                    }
                    if (!ViewUtil.isEmpty(userDetail.getBirthday())) {
                        birthdayView.setText(userDetail.getBirthday());
                    }
                    // Duration drives the level icons; showStars explains the breakdown.
                    showStars(userDetail.getDuration());
                    douNum.setText(userDetail.getGoldenBean() + "");
                    // The list is replaced in place, and then the whole grid is redrawn.
                    medalBeans.clear();
                    medalBeans.addAll(userDetail.getMedalList());
                    medalAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showLogoutDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("确定要退出登录吗？")
                .setMessage("点击确定按钮将会退出登录")
                .setPositiveButton("确定", (DialogInterface dialogInterface, int i) -> {
                    // Clearing the whole preferences file removes the login token, so the next
                    // launch goes to login.
                    SpUtil.clear(PrefKeys.userInfoPrefName);
                    ActivityNavigator.startLoginActivity(context);
                    // Posted so that other open screens subscribed to this event can react to the
                    // logout.
                    EventBus.getDefault().post(new LoginOutEvent());
                    finish();
                }).setNegativeButton("取消", null).show();
        // The colours are set after show() because AlertDialog returns its buttons only once the
        // dialog has been shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#f33780"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#f33780"));
    }

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_mine);
    }

    /**
     * Reads versionName from the package manager. Any exception returns the fallback text instead.
     */
    public String getVersionName() {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "无法获取到版本号";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nick_name: {
                ActivityNavigator.startEditActivity(context);
                break;
            }
            case R.id.back_finish: {
                finish();
                break;
            }
            case R.id.find_server: {
                ActivityNavigator.startWebActivity(context, UrlConfig.customerServiceHtml);
                break;
            }
            case R.id.login_out: {
                showLogoutDialog();
                break;
            }
            case R.id.user_yinsi: {
                ActivityNavigator.startWebActivity(context, UrlConfig.privacyPolicyUrl);
                break;
            }
            case R.id.user_pro: {
                ActivityNavigator.startWebActivity(context, UrlConfig.userAgreementUrl);
                break;
            }
            case R.id.debug_camera: {
                ActivityNavigator.startPreviewActivity(context);
                break;
            }
            case R.id.peiyuyuan: {
                // Only users whose apply status is 1 may open the list.
                if (userDetail != null && userDetail.getServicerApplyStatus() == 1) {
                    ActivityNavigator.startTeacherPHListActivity(context);
                } else {
                    ToastUtils.showToastWindow(context, "您还没有申请成为陪育员，暂时无法使用该功能！");
                }
                break;
            }
            case R.id.tuanyin: {
                ToastUtils.showToastWindow(context, "功能还在开发中，感谢关注！");
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // User info is reloaded on every resume rather than once in initViews.
        loadUserInfo();
    }

    /**
     * Splits a count into five tiers built on a base unit of 360, where each tier is worth five of
     * the one below: 360, 1800, 9000, 45000 and 225000. Each tier takes as many whole units as fit
     * and passes the remainder down to the next.
     */
    private void showStars(int totalStarCount) {
        // Old icons are removed first, so repeated resumes do not pile them up.
        czLayout.removeAllViews();
        int sXingXi = 45000 * 5;
        int sTaiYang = 9000 * 5;
        int sYueLiang = 1800 * 5;
        int sDiQiu = 360 * 5;

        int xingxiCount = 0;
        // Example: 50000 gives 0 of 225000, 1 of 45000 with 5000 left, 0 of 9000, 2 of 1800 with
        // 1400 left, and 3 of 360. The last 320 is dropped, so six icons are drawn. A total of
        // zero, a negative total or anything below 360 draws nothing.
        xingxiCount = totalStarCount / sXingXi;
        int taiyangCount = 0;
        int taiyangLowStarCount = totalStarCount % sXingXi;
        taiyangCount = taiyangLowStarCount / sTaiYang;
        int yueliangCount = 0;
        int yueliangLowStarCount = taiyangLowStarCount % sTaiYang;
        yueliangCount = yueliangLowStarCount / sYueLiang;
        int diqiuCount = 0;
        int diqiuLowStarCount = yueliangLowStarCount % sYueLiang;
        diqiuCount = diqiuLowStarCount / sDiQiu;
        int xingxingCount = 0;
        int xingxingLowStarCount = diqiuLowStarCount % sDiQiu;
        xingxingCount = xingxingLowStarCount / 360;

        // Icons are added from the largest tier down. Each loop inflates one cz_item per unit and
        // sets that loop's drawable on it.
        for (int sx = 0; sx < xingxiCount; sx++) {
            View itemView = ViewUtil.inflate(context, R.layout.cz_item);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_icon);
            imageView.setImageResource(R.drawable.yinhexi);
            czLayout.addView(itemView);
        }
        for (int st = 0; st < taiyangCount; st++) {
            View itemView = ViewUtil.inflate(context, R.layout.cz_item);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_icon);
            imageView.setImageResource(R.drawable.taiyang);
            czLayout.addView(itemView);
        }
        for (int sy = 0; sy < yueliangCount; sy++) {
            View itemView = ViewUtil.inflate(context, R.layout.cz_item);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_icon);
            imageView.setImageResource(R.drawable.diqiu);
            czLayout.addView(itemView);
        }
        for (int sd = 0; sd < diqiuCount; sd++) {
            View itemView = ViewUtil.inflate(context, R.layout.cz_item);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_icon);
            imageView.setImageResource(R.drawable.yueliang);
            czLayout.addView(itemView);
        }
        for (int sl = 0; sl < xingxingCount; sl++) {
            View itemView = ViewUtil.inflate(context, R.layout.cz_item);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.item_icon);
            imageView.setImageResource(R.drawable.xingxing);
            czLayout.addView(itemView);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        photoImage = (CircularImageView) findViewById(R.id.photo_image);
        nickNameView = (TextView) findViewById(R.id.nick_name);
        birthdayView = (TextView) findViewById(R.id.user_bir);
        requestDBJ = (TextView) findViewById(R.id.request_dbj);
        // Kept as a local because it is only needed to register the click listener.
        TextView debugCamera = (TextView) findViewById(R.id.debug_camera);
        findServer = (TextView) findViewById(R.id.find_server);
        loginOutView = (TextView) findViewById(R.id.login_out);
        backView = (ImageView) findViewById(R.id.back_finish);
        czLayout = (LinearLayout) findViewById(R.id.cz_layout);
        douNum = (TextView) findViewById(R.id.dou_num);
        medalRecycler = (RecyclerView) findViewById(R.id.my_xz_list);
        appVersion = (TextView) findViewById(R.id.app_ver);
        peiyuyuan = (TextView) findViewById(R.id.peiyuyuan);
        tuanyin = (TextView) findViewById(R.id.tuanyin);
        userPro = (TextView) findViewById(R.id.user_pro);
        userYinsi = (TextView) findViewById(R.id.user_yinsi);
        photoImage.setBorderColor(Color.parseColor("#ffffff"));
        peiyuyuan.setOnClickListener(this);
        debugCamera.setOnClickListener(this);
        tuanyin.setOnClickListener(this);
        nickNameView.setOnClickListener(this);
        findServer.setOnClickListener(this);
        loginOutView.setOnClickListener(this);
        backView.setOnClickListener(this);
        // Medals are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        medalRecycler.setLayoutManager(gridLayoutManager);
        // The adapter holds medalBeans itself, which is why loadUserInfo mutates that list instead
        // of assigning a new one.
        medalAdapter = new MedalAdapter(context, medalBeans);
        medalRecycler.setAdapter(medalAdapter);
        userYinsi.setOnClickListener(this);
        userPro.setOnClickListener(this);
        // The version text is set once, since it cannot change while the app is running.
        appVersion.setText("V：" + getVersionName());
    }

}
