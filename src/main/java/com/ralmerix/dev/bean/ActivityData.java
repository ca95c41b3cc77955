/*
 * Response wrapper holding one ActivityMsgBean as data beside BaseBean's status fields.
 */
package com.ralmerix.dev.bean;

public class ActivityData extends BaseBean{
  private ActivityMsgBean data;

  public ActivityMsgBean getData() {
    return data;
  }

  public void setData(ActivityMsgBean data) {
    this.data = data;
  }
}
