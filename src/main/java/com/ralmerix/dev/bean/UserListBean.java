package com.ralmerix.dev.bean;

import java.util.List;

/**
 * Reply whose data holds a list of users.
 */
public class UserListBean extends BaseBean {
  private List<UserDetail> data;

  public List<UserDetail> getData() {
    return data;
  }
}
