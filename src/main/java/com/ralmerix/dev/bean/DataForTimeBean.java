/*
 * Response wrapper holding one DataTimeBean as data beside BaseBean's status fields.
 */
package com.ralmerix.dev.bean;

public class DataForTimeBean extends BaseBean{
  private DataTimeBean data;

  public DataTimeBean getData() {
    return data;
  }

  public void setData(DataTimeBean data) {
    this.data = data;
  }
}
