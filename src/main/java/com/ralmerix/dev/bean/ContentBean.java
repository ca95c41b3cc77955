/*
 * One log entry with begin and end times kept as strings, an integer duration, a log text, a
 * user-generated text and an integer pType. DataTimeBean holds these in its content list.
 */
package com.ralmerix.dev.bean;

public class ContentBean extends BaseBean{
  private String beginTime;
  private int duration;
  private String endTime;
  private String logContent;
  private String userGenContent;
  private int pType;

  public String getBeginTime() {
    return beginTime;
  }

  public int getDuration() {
    return duration;
  }

  public String getEndTime() {
    return endTime;
  }

  public String getLogContent() {
    return logContent;
  }

  public String getUserGenContent() {
    return userGenContent;
  }

  /**
   * The lower-case p after get and set keeps the accessor names matching the field name pType.
   */
  public int getpType() {
    return pType;
  }

  public void setBeginTime(String beginTime) {
    this.beginTime = beginTime;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public void setLogContent(String logContent) {
    this.logContent = logContent;
  }

  public void setUserGenContent(String userGenContent) {
    this.userGenContent = userGenContent;
  }

  public void setpType(int pType) {
    this.pType = pType;
  }
}
