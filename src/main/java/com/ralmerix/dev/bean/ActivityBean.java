package com.ralmerix.dev.bean;

/**
 * One day with activity, as create_date "yyyy-MM-dd".
 */
public class ActivityBean {
  private String create_date;

  public String getCreate_date() {
    return create_date;
  }
}
