/*
 * Shows a paged timeline of content for one date, passed in under EXTRA_DATE. initViews reads the
 * date, shows it on the back view, binds TimelineAdapter to contents, loads the first page and
 * attaches a scroll listener. The listener asks for the next page when scrolling stops on the last
 * row. loadPage and the listener share three fields. page counts non-empty pages received, loading
 * blocks overlapping requests, and hasMore stops paging once the server's total is reached or a
 * response fails.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.ContentBean;
import com.ralmerix.dev.bean.DataForTimeBean;

import app.list.adapter.TimelineAdapter;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class DateDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent key for the date string, which is shown as the title and sent with every page
     * request.
     */
    public static String EXTRA_DATE = "date";

    private TextView titleView;
    private RecyclerView recyclerView;

    private String date;
    private List<ContentBean> contents = new ArrayList<>();
    private TimelineAdapter adapter;

    private ImageView emptyView;

    /**
     * Stays true until a response fails or the loaded rows reach the server's total. After that no
     * more pages are requested.
     */
    private boolean hasMore = true;

    /**
     * Starts at 0 for the first request and rises by one only after a page that returns rows.
     */
    private int page;
    /**
     * Size of every request: the server counts pages in it, so it stays the same.
     */
    private int pageSize = 10;

    /**
     * True from the moment a request is sent until its onResponse runs. The scroll listener won't
     * start another request while it is set.
     */
    private boolean loading;

    @Override
    protected View createContentView() {
        return ViewUtil.inflate(context, R.layout.activity_date_detail);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setLightStatusBar(false);
        super.onCreate(savedInstanceState);
    }


    private void loadPage(int page) {
        // Set before the call, so an idle scroll event during the request cannot send a second
        // request for the same page.
        this.loading = true;
        ApiService.getDataForTime(page, date, pageSize, new
                LoadingCallback<DataForTimeBean>(DataForTimeBean.class, context) {
                    @Override
                    public void onResponse(DataForTimeBean bean) {
                        if (bean.success() && bean.getData() != null) {
                            if (bean.getData().getContent() != null && bean.getData().getContent()
                                    .size() > 0) {
                                contents.addAll(bean.getData().getContent());
                                adapter.notifyDataSetChanged();
                                // Only non-empty pages advance the index. After two full pages of
                                // 10, page is 2 and contents holds 20 rows.
                                DateDetailActivity.this.page++;
                            }
                            // Example: with totalElements 25, the third page brings contents to
                            // 25, so 25 >= 25 turns paging off for good.
                            if (contents.size() >= bean.getData().getTotalElements()) {
                                hasMore = false;
                            }
                        } else {
                            // A failed response also turns paging off. Nothing here retries it.
                            hasMore = false;
                        }
                        // loading is reset only in onResponse, so this is the path that allows the
                        // next scroll-triggered load.
                        loading = false;
                        // The empty image appears when no rows have arrived. Because contents only
                        // grows, nothing hides it again.
                        if (contents.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        date = getIntent().getStringExtra(EXTRA_DATE);
        // The back_image view has two jobs: it shows the date as its text and it closes the screen
        // when tapped.
        titleView = findViewById(R.id.back_image);
        recyclerView = findViewById(R.id.recy_list);
        emptyView = findViewById(R.id.today_no_play);
        titleView.setText(date);
        titleView.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new TimelineAdapter(context, contents);
        recyclerView.setAdapter(adapter);
        // The first page goes out with page still 0.
        loadPage(page);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The cast relies on the LinearLayoutManager set just above in initViews.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                // load the next page once scrolling stops on the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1
                        && hasMore && !loading
                ) {
                    // With an empty list both sides of the position check are -1 (NO_POSITION and
                    // 0 - 1), so an idle event then also requests a page while hasMore holds.
                    loadPage(page);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }
}
