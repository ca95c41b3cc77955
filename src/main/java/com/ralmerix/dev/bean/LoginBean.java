package com.ralmerix.dev.bean;

/**
 * Reply whose data is a single string (a token or a room id).
 */
public class LoginBean extends BaseBean {
  private String data;

  public String getData() {
    return data;
  }
}
