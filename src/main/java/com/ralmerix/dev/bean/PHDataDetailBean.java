/*
 * Response wrapper holding a single PHDetailBean as data beside BaseBean's status fields.
 */
package com.ralmerix.dev.bean;

public class PHDataDetailBean extends BaseBean {
  private PHDetailBean data;

  public PHDetailBean getData() {
    return data;
  }

  public void setData(PHDetailBean data) {
    this.data = data;
  }
}
