/*
 * Span rule for the user grid: positions within the activity's users list take one of two columns,
 * and any later position fills the whole row.
 */
package com.ralmerix.dev.activity;

import androidx.recyclerview.widget.GridLayoutManager;

class UserGridSpanLookup extends GridLayoutManager.SpanSizeLookup {
  final UserListActivity userListActivity;

  UserGridSpanLookup(UserListActivity userListActivity) {
    this.userListActivity = userListActivity;
  }

  @Override
  public int getSpanSize(int position) {
    if (position >= userListActivity.users.size()) {
      return 2;
    } else {
      return 1;
    }
  }
}
