/*
 * Shows a two-column grid of users with a search box. loadUsers fills users from the full list or
 * a text search and, in a separate request, fills filteredUsers with random users; both lists go
 * to one adapter. Each response clears its own list and notifies the adapter before checking
 * success, so a failed reply leaves that list empty. Positions inside users take one column and
 * all later positions the full row.
 */
package com.ralmerix.dev.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.UserDetail;
import com.ralmerix.dev.bean.UserListBean;

import app.list.adapter.UserListAdapter;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class UserListActivity extends BaseActivity implements View.OnClickListener {
  // UI
  private TextView backImage;
  private EditText inputText;
  private RecyclerView userList;
  // User List
  List<UserDetail> users = new ArrayList<>();
  /**
   * Only the random-user request writes this list.
   */
  private List<UserDetail> filteredUsers = new ArrayList<>();
  private UserListAdapter adapter;
  private GridLayoutManager layoutManager;

  private void hideKeyboard() {
    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard only when the input manager is active and a focused view has a
    // window token; otherwise it does nothing.
    if (manager.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
      manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  @Override
  protected View createContentView() {
    setLightStatusBar(false);
    return ViewUtil.inflate(context, R.layout.activity_user_list);
  }

  /**
   * An empty box loads the full list. Otherwise the text goes to searchServicers and the JSON
   * result is parsed as a user list. Both paths then fetch getRandomServicers into filteredUsers.
   */
  public void loadUsers() {
    if (inputText.getText() == null || ViewUtil.isEmpty(inputText.getText().toString())) {
      // Load from API
      ApiService.getUserList(new LoadingCallback<UserListBean>(UserListBean.class, context) {
        @Override
        public void onResponse(UserListBean userListBean) {
          users.clear();
          adapter.notifyDataSetChanged();
          if (userListBean.success()) {
            if (userListBean.getData() != null && userListBean.getData().size() > 0) {
              List<UserDetail> datas = userListBean.getData();
              users.addAll(datas);
              // The lookup reads users.size() on every call, so it follows later changes to the
              // list; with five users, positions 0 to 4 take one column and position 5 onward
              // spans both.
              layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                  if (position >= users.size()) {
                    return 2;
                  } else {
                    return 1;
                  }
                }
              });
              adapter.notifyDataSetChanged();
            }
          }
        }
      });
    } else {
      // Both lists are emptied before the search goes out, so stale results vanish at once; the
      // random-user request below then refills filteredUsers.
      users.clear();
      filteredUsers.clear();
      adapter.notifyDataSetChanged();
      // This callback gets the raw result string rather than going through LoadingCallback, so the
      // reply is parsed here with the shared Gson instance before the same success checks.
      ApiService.searchServicers(context, inputText.getText().toString(), (result) -> {
        UserListBean userListBean = ApiService.getGson().fromJson(result, UserListBean.class);
        users.clear();
        adapter.notifyDataSetChanged();
        if (userListBean.success()) {
          if (userListBean.getData() != null && userListBean.getData().size() > 0) {
            List<UserDetail> datas = userListBean.getData();
            users.addAll(datas);
            // Inside the lambda, this is the enclosing UserListActivity, whose users list the
            // lookup reads.
            layoutManager.setSpanSizeLookup(new UserGridSpanLookup(this));
            adapter.notifyDataSetChanged();
          }
        }
      });
    }

    // Load from API
    ApiService.getRandomServicers(new LoadingCallback<UserListBean>(UserListBean.class, context) {
      @Override
      public void onResponse(UserListBean userListBean) {
        filteredUsers.clear();
        adapter.notifyDataSetChanged();
        if (userListBean.success()) {
          if (userListBean.getData() != null && userListBean.getData().size() > 0) {
            List<UserDetail> datas = userListBean.getData();
            filteredUsers.addAll(datas);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
              @Override
              public int getSpanSize(int position) {
                if (position >= users.size()) {
                  return 2;
                } else {
                  return 1;
                }
              }
            });
            adapter.notifyDataSetChanged();
          }
        }
      }
    });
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
  protected void initViews(Bundle savedInstanceState) {

    backImage = findViewById(R.id.back_image);
    inputText = findViewById(R.id.input_txt);
    userList = findViewById(R.id.user_list);

    backImage.setOnClickListener(this);
    inputText.setOnEditorActionListener((v, actionId, event) -> {
      // Only the keyboard's search action triggers a reload; returning true marks it handled, and
      // other actions fall through to default handling.
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        hideKeyboard();
        loadUsers();
        return true;
      }
      return false;
    });

    layoutManager = new GridLayoutManager(context, 2);
    userList.setLayoutManager(layoutManager);

    // The adapter holds these same list objects, which is why every response changes them in place
    // and then notifies it.
    adapter = new UserListAdapter(this, users, filteredUsers);
    userList.setAdapter(adapter);
    loadUsers();
  }
}
