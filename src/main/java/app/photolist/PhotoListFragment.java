/*
 * Pages through the submission list: onResume and the scroll listener both call loadPage, whose
 * response fills the items list the adapter shows. page, hasMore and loading are shared state:
 * page is the next page to ask for, hasMore stops scroll loads after an empty or failed page, and
 * loading blocks a second scroll load while one is out.
 */
package app.photolist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.PHDataBean;
import com.ralmerix.dev.bean.PHDetailBean;

import app.list.adapter.MediaGridAdapter;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.toast.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The educator's list of submissions to review, paged and reloaded from page 1 on every resume; a
 * row opens the review screen.
 */
public class PhotoListFragment extends Fragment {

    private List<PHDetailBean> items = new ArrayList<>();
    private MediaGridAdapter adapter;
    /**
     * page advances only after a page that brought rows; e.g. after page 1 returns ten rows it
     * becomes 2, and an empty page 2 leaves it at 2 and sets hasMore false.
     */
    private int page = 1, pageSize = 10;
    private boolean hasMore = true;
    private boolean loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_photo_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MediaGridAdapter(getContext(), items);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads only when scrolling has stopped with the last row visible; the loading
                // check keeps repeated idle events from requesting the same page twice.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() == manager.getItemCount() - 1
                        && hasMore && !loading) {
                    loadPage(page);
                }
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting hasMore lets paging resume after an earlier empty or failed page, since a
        // successful page 1 replaces the whole list.
        hasMore = true;
        loadPage(1);
    }

    private void loadPage(int pager) {
        loading = true;
        ApiService.getPhDataList(pager, pageSize, new LoadingCallback<PHDataBean>(PHDataBean.class, getActivity()) {
            @Override
            public void onResponse(PHDataBean bean) {
                loading = false;
                if (!bean.success()) {
                    hasMore = false;
                    ToastUtils.showToastWindow(getActivity(), bean.getMessage());
                    return;
                }
                if (pager == 1) {
                    // Clearing inside the answer keeps the old rows on screen until the new first
                    // page arrives.
                    items.clear();
                }
                if (bean.getData() == null || bean.getData().getContent() == null || bean.getData().getContent().isEmpty()) {
                    hasMore = false;
                } else {
                    items.addAll(bean.getData().getContent());
                    page = pager + 1;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
