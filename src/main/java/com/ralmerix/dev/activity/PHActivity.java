/*
 * Shows a paged list from ApiService.getPhDataPage, held in a list shared with the adapter.
 * onResume reloads page 1, and a scroll listener asks for the next page when the last row is
 * visible. The page, hasMore and loading fields are shared state: a reply clears the list on page
 * 1, appends rows on success, and moves page on only when rows arrive. The add button opens the
 * upload screen with a null argument.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.PHDataBean;
import com.ralmerix.dev.bean.PHDetailBean;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.list.adapter.MediaManageAdapter;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own submissions, paged and reloaded from page 1 on every resume, and the way to a new
 * one.
 */
public class PHActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is the same list instance handed to the adapter, so it is changed in place and
     * notifyDataSetChanged redraws it; replacing the list would leave the adapter showing the old
     * one.
     */
    private List<PHDetailBean> items = new ArrayList<>();
    private MediaManageAdapter adapter;
    /**
     * page is the next page to request, not the last one loaded; each request asks for pageSize
     * (10) rows.
     */
    private int page = 1, pageSize = 10;
    /**
     * When false, the scroll listener stops requesting. It turns false on a failed or empty reply
     * and back to true on resume.
     */
    private boolean hasMore = true;
    /**
     * True from a request until its onResponse, so a scroll to the bottom during that time does
     * not send a second request.
     */
    private boolean loading;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_p_h);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.add_ph).setOnClickListener(this);
        RecyclerView list = findViewById(R.id.ph_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MediaManageAdapter(context, items);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires only once scrolling stops with the last row visible. For example, with 10
                // rows loaded the last visible position 9 equals the count 10 minus 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1
                        && hasMore && !loading) {
                    loadPage(page);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset first, so a list that had run out can page again after the reload.
        hasMore = true;
        loadPage(1);
    }

    private void loadPage(int pageNo) {
        loading = true;
        ApiService.getPhDataPage(pageNo, pageSize, new LoadingCallback<PHDataBean>(PHDataBean.class, context) {
            @Override
            public void onResponse(PHDataBean bean) {
                loading = false;
                // A failed reply also stops paging and shows the server's message.
                if (!bean.success()) {
                    hasMore = false;
                    ToastUtils.showToastWindow(context, bean.getMessage());
                    return;
                }
                // The list is cleared only after a successful page-1 reply, so a failed reload
                // keeps the old rows on screen.
                if (pageNo == 1) {
                    items.clear();
                }
                // Empty or missing content ends paging without changing page. For example, page 2
                // returning 10 rows sets page to 3, then an empty page 3 sets hasMore false.
                if (bean.getData() == null || bean.getData().getContent() == null || bean.getData().getContent().isEmpty()) {
                    hasMore = false;
                } else {
                    items.addAll(bean.getData().getContent());
                    page = pageNo + 1;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image) {
            finish();
        } else if (v.getId() == R.id.add_ph) {
            ActivityNavigator.startUploadPHActivity(context, null);
        }
    }
}
