/*
 * Home screen that links to the app's feature screens and shows a banner carousel. initViews
 * requests any denied permissions and binds each module tile and its text icon to the same
 * navigator call. It then starts two independent requests. loadBanner fills the pager and builds
 * one indicator dot per banner. loadUserInfo caches the user's id, avatar and nickname in
 * preferences and sends the user to registration when the profile is incomplete. Back opens an
 * exit dialog, and a LoginOutEvent closes the screen.
 */
package com.ralmerix.dev.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BannerBean;
import com.ralmerix.dev.bean.UserBean;
import com.ralmerix.dev.bean.UserDetail;
import com.ralmerix.dev.event.LoginOutEvent;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.config.PrefKeys;
import app.list.adapter.BannerAdapter;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.PermissionChecker;
import app.util.SpUtil;
import app.util.ViewUtil;

import androidx.core.app.ActivityCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InitActivity extends BaseActivity implements View.OnClickListener {
    private ImageView gameModuleIcon, readModuleIcon,peiliaoModuleIcon,wanbanModuleIcon,chengzhangModuleIcon;
    private ViewPager bannerPager;
    /**
     * Text shortcuts that open the same screens as the matching tiles in onClick.
     */
    private TextView hwIcon,hdIcon,plIcon,wbIcon;
    /**
     * Holds one dot view per banner; the dot whose index matches the selected page is highlighted.
     */
    private LinearLayout indexContainer;
    private static String[] REQUIRED_PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_init);
    }

    /**
		 * 获取用户信息
		 */
		public void loadUserInfo(){
        // The reply is ignored unless it succeeded and carries user data.
        ApiService.getCurrentUser(new LoadingCallback<UserBean>(UserBean.class, context) {
				@Override
				public void onResponse(UserBean resBean) {
						try {
                            if (!resBean.success()){
                                return;
                            }

                            if (resBean.getData() == null){
                                return;
                            }

                            UserDetail userBean = resBean.getData();

                            // Id, avatar and nickname are stored before the completeness check, so
                            // they are cached even for a profile that then triggers registration.
                            SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.uidKey, userBean.getUserId() + "");

                            SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.avatarKey, userBean.getAvatar());

                            SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.nicknameKey, userBean.getNickname());

                            // The profile counts as complete only with avatar, nickname and
                            // birthday present and gender 1 or 2; anything else opens
                            // registration.
                            if ( ViewUtil.isEmpty(userBean.getAvatar()) || ViewUtil.isEmpty(userBean.getNickname()) || ViewUtil.isEmpty(userBean.getBirthday()) || (userBean.getGender() != 1 && userBean.getGender() != 2) ){
                                ActivityNavigator.startRegisterActivity(context);
                                return;
                            }
                        } catch(Exception e) {
                                e.printStackTrace();
                        }
				}
        });
}

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it only shows the exit dialog.
        showExitDialog();
    }
    @Override
    public void onClick(View view) {
        // Each module is reachable from its image tile and, except chengzhang, from a text icon;
        // both ids share one case.
        switch (view.getId()) {

            case R.id.game_module:
            case R.id.hw_icon:
                ActivityNavigator.startPrepareGameActivity(context,false);
                break;
            case R.id.read_module:
            case R.id.hd_icon:
                ActivityNavigator.startReadActivity(context);
                break;
            case R.id.peiliao_module:
            case R.id.pl_icon:
                ActivityNavigator.startPeiLiaoActivity(context);
                break;
            case R.id.wanban_module:
            case R.id.wb_icon:
                ActivityNavigator.startPHActivity(context);
                break;
            case R.id.chengzhang_module:
                ActivityNavigator.startMineActivity(context);
                break;
        }
    }

    /**
     * Delivered on the main thread; a logout closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginOutEvent event){
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // All permissions are requested as one batch, with request code 3, when the checker
        // reports any as denied.
        if(new PermissionChecker(context).hasDenied(REQUIRED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, 3);
        }

        bannerPager = (ViewPager) findViewById(R.id.top_banner);
        indexContainer = (LinearLayout) findViewById(R.id.top_banner_index);
        gameModuleIcon = (ImageView) findViewById(R.id.game_module);
        readModuleIcon = (ImageView) findViewById(R.id.read_module);
        peiliaoModuleIcon = (ImageView) findViewById(R.id.peiliao_module);
        wanbanModuleIcon = (ImageView) findViewById(R.id.wanban_module);
        chengzhangModuleIcon = (ImageView) findViewById(R.id.chengzhang_module);
        hwIcon = (TextView) findViewById(R.id.hw_icon);
        hdIcon = (TextView) findViewById(R.id.hd_icon);
        plIcon = (TextView) findViewById(R.id.pl_icon);
        wbIcon = (TextView) findViewById(R.id.wb_icon);

        gameModuleIcon.setOnClickListener(this);
        readModuleIcon.setOnClickListener(this);
        wanbanModuleIcon.setOnClickListener(this);
        peiliaoModuleIcon.setOnClickListener(this);
        chengzhangModuleIcon.setOnClickListener(this);
        hwIcon.setOnClickListener(this);
        hdIcon.setOnClickListener(this);
        plIcon.setOnClickListener(this);
        wbIcon.setOnClickListener(this);

        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Repaints every dot: the one whose index equals the new page gets the highlighted
                // drawable and all others get the second drawable. This relies on the container
                // holding exactly one dot per page, as loadBanner builds it.
                for (int i =0 ; i< indexContainer.getChildCount(); i ++){
                    ((ImageView) indexContainer.getChildAt(i).findViewById(R.id.point_root)).setImageResource(i==position ? R.drawable.bg_index_ff1124: R.drawable.bg_index_848484);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        loadBanner();
        loadUserInfo();
    }

    private void loadBanner() {
        ApiService.getBanners(new LoadingCallback<BannerBean>(BannerBean.class, context) {
            @Override
            public void onResponse(BannerBean resBean) {
                // A failed, null or empty reply hides both the pager and the dots.
                if (!resBean.success() || resBean.getData() == null || resBean.getData().size() == 0){
                    bannerPager.setVisibility(View.GONE);
                    indexContainer.setVisibility(View.GONE);
                    return;
                }
                bannerPager.setVisibility(View.VISIBLE);
                // With a single banner the dots are hidden, since there is nothing to page
                // through.
                indexContainer.setVisibility(resBean.getData().size() > 1 ? View.VISIBLE : View.GONE);
                BannerAdapter bannerAdapter = new BannerAdapter(context, resBean.getData());
                bannerPager.setAdapter(bannerAdapter);
                // Old dots are removed first, so a repeated load does not append a second set.
                indexContainer.removeAllViews();
                // Builds one dot per banner; dot 0 starts highlighted to match the pager's initial
                // page.
                for (int i = 0; i< resBean.getData().size(); i++){
                    View dotView = ViewUtil.inflate(context, R.layout.init_index_point_view);
                    ((ImageView)dotView.findViewById(R.id.point_root)).setImageResource(i==0 ? R.drawable.bg_index_ff1124: R.drawable.bg_index_848484);
                    indexContainer.addView(dotView);
                }
            }
        });
    }

    /**
     * Declares that this screen uses the event bus, which the LoginOutEvent subscriber above
     * needs.
     */
    @Override
    protected boolean usesEventBus() {
        return true;
    }
}
