package com.ralmerix.dev.bean;

/**
 * Reply whose data is the star count of a room.
 */
public class StarBean extends BaseBean {
  private int data;

  public int getData() {
    return data;
  }
}
