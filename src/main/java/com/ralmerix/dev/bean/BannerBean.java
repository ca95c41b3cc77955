/*
 * Response wrapper whose data is a list of BannerDetail entries, beside BaseBean's status fields.
 */
package com.ralmerix.dev.bean;

import java.util.List;

public class BannerBean extends BaseBean {
  private List<BannerDetail> data;

  public List<BannerDetail> getData() {
    return data;
  }

  public void setData(List<BannerDetail> data) {
    this.data = data;
  }
}
