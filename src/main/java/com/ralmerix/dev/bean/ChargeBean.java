package com.ralmerix.dev.bean;

/**
 * Reply whose data is the amount in yuan for an invite code.
 */
public class ChargeBean extends BaseBean {
  private double data;

  public double getData() {
    return data;
  }
}
