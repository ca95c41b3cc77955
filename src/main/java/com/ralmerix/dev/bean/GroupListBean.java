package com.ralmerix.dev.bean;

import java.util.List;

/**
 * Reply whose data holds the charge groups a media item can join.
 */
public class GroupListBean extends BaseBean {
  private List<GroupBean> data;

  public List<GroupBean> getData() {
    return data;
  }
}
