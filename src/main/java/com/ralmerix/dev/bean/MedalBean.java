/*
 * Holds a medal's name and image URL as strings; it implements Serializable directly and has none
 * of BaseBean's status fields.
 */
package com.ralmerix.dev.bean;

import java.io.Serializable;

public class MedalBean implements Serializable {
  private String medalImageUrl;
  private String medalName;

  public String getMedalImageUrl() {
    return medalImageUrl;
  }

  public String getMedalName() {
    return medalName;
  }

  public void setMedalImageUrl(String medalImageUrl) {
    this.medalImageUrl = medalImageUrl;
  }

  public void setMedalName(String medalName) {
    this.medalName = medalName;
  }
}
