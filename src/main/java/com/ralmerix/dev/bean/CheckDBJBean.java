/*
 * Response wrapper holding a single CheckDBJDataBean as data beside BaseBean's status fields.
 */
package com.ralmerix.dev.bean;

public class CheckDBJBean extends BaseBean {
  private CheckDBJDataBean data;

  public CheckDBJDataBean getData() {
    return data;
  }

  public void setData(CheckDBJDataBean data) {
    this.data = data;
  }
}
