/*
 * Holds a day text, a week string, two flags and an uploadBackData string, plus BaseBean's status
 * fields.
 */
package com.ralmerix.dev.bean;

public class DataBean extends BaseBean {
  private String day_txt;
  private String week;
  private boolean isRed;
  private boolean today;
  private String uploadBackData;

  public String getDay_txt() {
    return day_txt;
  }

  public String getUploadBackData() {
    return uploadBackData;
  }

  public String getWeek() {
    return week;
  }

  /**
   * The isRed field is read through isRed() and written through setRed(), so the accessor pair
   * names the property red.
   */
  public boolean isRed() {
    return isRed;
  }

  public boolean isToday() {
    return today;
  }

  public void setDay_txt(String day_txt) {
    this.day_txt = day_txt;
  }

  public void setRed(boolean red) {
    isRed = red;
  }

  public void setToday(boolean today) {
    this.today = today;
  }

  public void setUploadBackData(String uploadBackData) {
    this.uploadBackData = uploadBackData;
  }

  public void setWeek(String week) {
    this.week = week;
  }
}
