/*
 * Response wrapper whose data is a list of LiveListDataBean entries, beside BaseBean's status
 * fields.
 */
package com.ralmerix.dev.bean;

import java.util.List;

public class LiveListBean extends BaseBean {
  private List<LiveListDataBean> data;

  public List<LiveListDataBean> getData() {
    return data;
  }

  public void setData(List<LiveListDataBean> data) {
    this.data = data;
  }
}
