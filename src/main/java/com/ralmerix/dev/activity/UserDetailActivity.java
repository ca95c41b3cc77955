/*
 * Shows one user's profile, chosen by the id passed in the launching intent, and lets the viewer
 * follow or unfollow that user. initViews binds the views, sets a two-column grid for the replay
 * list and then calls loadDetail, which fills name, invite code, avatar, follow button and replay
 * grid from one lookup by id. The follow button's text doubles as the follow state: onClick reads
 * it to pick the follow or unfollow call, and each successful reply rewrites text, colour and
 * background together.
 */
package com.ralmerix.dev.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BackPlayBean;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.UserBean;
import com.ralmerix.dev.bean.UserDetail;
import com.github.siyamed.shapeimageview.CircularImageView;

import app.list.adapter.BackPlayAdapter;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.ImageLoader;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Intent extra key under which callers pass the user id that initViews reads.
   */
  public static String USER_ID = "uid";
  private String userId;
  // UI
  private TextView backImage;
  private TextView followState;
  private CircularImageView userIcon;
  private TextView userName;
  private TextView userDesc;
  private RecyclerView videoList;
  private List<BackPlayBean> backPlayList = new ArrayList<>();
  private BackPlayAdapter adapter;

  /**
   * Requests the user by userId; nothing on screen changes unless the reply reports success and
   * carries data.
   */
  private void loadDetail() {
    // Load from API
    ApiService.getServicerById(userId, new LoadingCallback<UserBean>(UserBean.class, context) {
      @Override
      public void onResponse(UserBean userBean) {
        if (userBean.success()) {
          if (userBean.getData() != null) {
            UserDetail user = userBean.getData();
            userName.setText(user.getNickname());
            userDesc.setText("邀请码：" + user.getInviteCode());
            ImageLoader.loadCircle(context, userIcon, user.getAvatar());
            // Only followed == 1 counts as followed; any other value gets the unfollowed style,
            // and the label set here is what onClick later tests.
            if (user.getFollowed() == 1) {
              followState.setText("已关注");
              followState.setTextColor(Color.parseColor("#8D8D8D"));
              followState.setBackgroundResource(R.drawable.bg_18_f7f7f7);
            } else {
              followState.setText("关注");
              followState.setTextColor(Color.parseColor("#ffffff"));
              followState.setBackgroundResource(R.drawable.bg_18_ea5420);
            }
            // Without a replay log or its content the grid keeps whatever it showed before.
            if (user.getLiveShowLogs()!=null && user.getLiveShowLogs().getContent()!=null){
              backPlayList.clear();
              backPlayList.addAll(user.getLiveShowLogs().getContent());
              // A new adapter is built on each load over the refilled list, passing the room image
              // URL from the same reply.
              adapter = new BackPlayAdapter(context, backPlayList, user.getRoomImageUrl());
              videoList.setAdapter(adapter);
            }
          }
        }
      }
    });
  }

  @Override
  protected View createContentView() {
    setLightStatusBar(false);
    return ViewUtil.inflate(context, R.layout.activity_user_detail);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_image:
        finish();
        break;
      case R.id.follow_state:
        // The state is taken from the label rather than a field, so the label strings here, in
        // loadDetail and in both callbacks must stay identical; on failure the label is left as it
        // was and the server message is shown as a toast.
        if (followState.getText().toString().equals("关注")) {
          // 调用关注接口
          ApiService.followUser(userId, new LoadingCallback<BaseBean>(BaseBean.class, context) {
            @Override
            public void onResponse(BaseBean dt) {
              if (dt.success()) {
                followState.setText("已关注");
                followState.setTextColor(Color.parseColor("#8D8D8D"));
                followState.setBackgroundResource(R.drawable.bg_18_f7f7f7);
              } else {
                ToastUtils.showToastWindow(context, dt.getMessage());
              }
            }
          });
        } else {
          ApiService.unfollowUser(userId, new LoadingCallback<BaseBean>(BaseBean.class, context) {
            @Override
            public void onResponse(BaseBean dt) {
              if (dt.success()) {
                followState.setText("关注");
                followState.setTextColor(Color.parseColor("#ffffff"));
                followState.setBackgroundResource(R.drawable.bg_18_ea5420);
              } else {
                ToastUtils.showToastWindow(context, dt.getMessage());
              }
            }
          });
        }
        break;
    }
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    userId = getIntent().getStringExtra(USER_ID);
    backImage = findViewById(R.id.back_image);
    videoList = findViewById(R.id.video_list);
    userIcon = findViewById(R.id.user_icon);
    userName = findViewById(R.id.user_name);
    userDesc = findViewById(R.id.user_desc);
    followState = findViewById(R.id.follow_state);

    TextView userLevel = findViewById(R.id.user_level);

    backImage.setOnClickListener(this);
    followState.setOnClickListener(this);

    // Two columns per row; with no span lookup set, each replay item takes one column.
    GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
    videoList.setLayoutManager(layoutManager);

    userIcon.setBorderColor(Color.parseColor("#ffffff"));

    loadDetail();
  }
}
