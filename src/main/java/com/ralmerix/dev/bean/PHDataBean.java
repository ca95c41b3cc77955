/*
 * Response wrapper holding one PHDataListBean as data beside BaseBean's status fields.
 */
package com.ralmerix.dev.bean;

public class PHDataBean extends BaseBean {
  private PHDataListBean data;

  public PHDataListBean getData() {
    return data;
  }

  public void setData(PHDataListBean data) {
    this.data = data;
  }
}
