package com.ralmerix.dev.bean;

import java.io.Serializable;

/**
 * One replay of a live room, with its begin and end time.
 */
public class BackPlayBean implements Serializable {
  private String beginTime;
  private String endTime;

  public String getBeginTime() {
    return beginTime;
  }

  public String getEndTime() {
    return endTime;
  }
}
