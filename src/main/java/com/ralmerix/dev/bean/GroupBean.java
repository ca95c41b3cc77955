/*
 * Holds one charge activity: its name, an integer id, a charge type and a criterion stored as a
 * double. It implements Serializable directly instead of extending BaseBean, so it has no code,
 * message or isok fields.
 */
package com.ralmerix.dev.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {
  private String activityName;
  private int chargeActivityId;
  private double chargeCriteria;
  private int chargeType;

  public String getActivityName() {
    return activityName;
  }

  public int getChargeActivityId() {
    return chargeActivityId;
  }

  public double getChargeCriteria() {
    return chargeCriteria;
  }

  public int getChargeType() {
    return chargeType;
  }

  public void setActivityName(String activityName) {
    this.activityName = activityName;
  }

  public void setChargeActivityId(int chargeActivityId) {
    this.chargeActivityId = chargeActivityId;
  }

  public void setChargeCriteria(double chargeCriteria) {
    this.chargeCriteria = chargeCriteria;
  }

  public void setChargeType(int chargeType) {
    this.chargeType = chargeType;
  }
}
