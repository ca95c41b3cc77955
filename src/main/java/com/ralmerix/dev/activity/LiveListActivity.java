/*
 * Lists live streams in a two-column grid loaded page by page, with a user list rendered by the
 * same adapter. Every onResume restarts from page 1, which also reloads the users. Reaching the
 * last item while scrolling is idle loads currentPage next, and the loading flag keeps two page
 * requests from overlapping. Separately, the current user's status decides whether the
 * start-streaming button shows; pressing it fetches a push token and hands off to the push screen.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.LiveListBean;
import com.ralmerix.dev.bean.LiveListDataBean;
import com.ralmerix.dev.bean.LoginBean;
import com.ralmerix.dev.bean.UserBean;
import com.ralmerix.dev.bean.UserDetail;
import com.ralmerix.dev.bean.UserListBean;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.list.adapter.LiveListAdapter;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表
 */

public class LiveListActivity extends BaseActivity implements View.OnClickListener{
    private ImageView  startPushButton,noLiveImage;
    private TextView  backButton;
    private RecyclerView liveList;
    /**
     * Items rendered by the adapter. They are cleared only when a page-1 reply arrives, so old
     * items stay visible until then.
     */
    private List<LiveListDataBean> liveItems = new ArrayList<>();

    /**
     * Shared with the adapter; loadUserList refills it in place.
     */
    private List<UserDetail> users = new ArrayList<>();
    private LiveListAdapter liveAdapter;

    /**
     * hasMore becomes false after a failed reply and true again when paging restarts from page 1.
     */
    private boolean hasMore = true;
    /**
     * Set before each page request and cleared in its reply whatever the outcome; the scroll
     * listener skips loading while it is set.
     */
    private boolean loading;
    /**
     * Next page to request, advanced only after a reply that returned items.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    private GridLayoutManager gridLayoutManager;


    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_live_list);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        startPushButton = (ImageView) findViewById(R.id.start_push);
        backButton = (TextView) findViewById(R.id.back_image);
        liveList = (RecyclerView) findViewById(R.id.live_list);
        noLiveImage = (ImageView) findViewById(R.id.no_live_img);
        backButton.setOnClickListener(this);
        startPushButton.setOnClickListener(this);
        gridLayoutManager = new GridLayoutManager(context, 2);
        liveList.setLayoutManager(gridLayoutManager);

        liveAdapter = new LiveListAdapter(context, users, liveItems);
        liveList.setAdapter(liveAdapter);

        // The live list itself is not loaded here; onResume, which follows, loads page 1.
        loadServicerStatus();


        liveList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid
                // set in initViews.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    int totalItemCount = linearLayoutManager.getItemCount();

                    // Loads when the last item is visible, more pages may exist and no request is
                    // running. A successful but empty page neither advances currentPage nor clears
                    // hasMore, so the next scroll to the bottom requests the same page again.
                    if (lastVisibleItem == (totalItemCount - 1) && hasMore && !loading) {
                        loadLives(currentPage);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

        });

    }
    private void loadUserList() {
        ApiService.getUserList(new LoadingCallback<UserListBean>(UserListBean.class, context, false) {
            @Override
            public void onResponse(UserListBean resBean) {
                // Cleared before the checks, so a failed or empty reply leaves the user list
                // empty.
                users.clear();
                if (!resBean.success() || resBean.getData() == null || resBean.getData().size() <= 0) {
                    return;
                }

                users.addAll(resBean.getData());

                // Once users exist, position 0 spans both columns and every other position takes
                // one.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if(position == 0) {
                            return 2;
                        }
                        return 1;
                    }
                });

                liveAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 检查主播状态
     *
     */
    public void loadServicerStatus() {
        ApiService.getCurrentUser(new LoadingCallback<UserBean>(UserBean.class, context) {
            @Override
            public void onResponse(UserBean resBean) {
                if (!resBean.success()){
                    return;
                }

                if (resBean.getData() == null){
                    return;
                }

                UserDetail userBean = resBean.getData();
                // The button shows only when the servicer apply status is 1.
                startPushButton.setVisibility(userBean.getServicerApplyStatus() == 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_image:
               finish();
                break;
            case R.id.start_push:
                ApiService.getPushToken(new LoadingCallback<LoginBean>(LoginBean.class, context) {
                    @Override
                    public void onResponse(LoginBean resBean) {
                        // A token must be present in data; otherwise the server message is shown
                        // as a toast.
                        if (!resBean.success() || ViewUtil.isEmpty(resBean.getData())) {
                            ToastUtils.showToastWindow(context, resBean.getMessage());
                            return;
                        }

                        ActivityNavigator.startLivePushActivity(context,resBean.getData());
                        // This list closes after handing off to the push screen.
                        LiveListActivity.this.finish();
                    }
                });
                break;
            default:break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paging is reset on each resume, so returning to this screen reloads from the first page.
        currentPage = 1;
        hasMore = true;
        loadLives(currentPage);
    }

    private void loadLives(int page) {
        loading = true;
        ApiService.getLiveList(page, pageSize, new LoadingCallback<LiveListBean>(LiveListBean.class, context) {
            @Override
            public void onResponse(LiveListBean resBean) {
                if (resBean.success()) {

                    // A page-1 reply replaces the list; later pages append.
                    if(page == 1) {
                        liveItems.clear();
                    }

                    if(resBean.getData() != null && resBean.getData().size() > 0) {
                        liveItems.addAll(resBean.getData());
                        currentPage += 1;
                    }

                } else {

                    hasMore = false;
                    ToastUtils.showToastWindow(context, resBean.getMessage());
                }

                loading = false;
                // The empty-state image shows whenever no items are held after the reply.
                noLiveImage.setVisibility(liveItems.size() == 0?View.VISIBLE:View.GONE);
                liveAdapter.notifyDataSetChanged();
            }
        });
        // Page 1 also refreshes the user list, in a request running alongside the page request.
        if(page == 1) {
            loadUserList();
        }
    }
}
