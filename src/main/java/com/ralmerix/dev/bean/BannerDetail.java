/*
 * One banner: an image URL, a message string and an attached QuestionDetailBean. Unlike its
 * BannerBean wrapper it does not extend BaseBean, so it has no status fields of its own.
 */
package com.ralmerix.dev.bean;

public class BannerDetail {
  private String bmessage;
  private QuestionDetailBean demLib;
  private String imageUrl;

  public String getBmessage() {
    return bmessage;
  }

  public QuestionDetailBean getDemLib() {
    return demLib;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setBmessage(String bmessage) {
    this.bmessage = bmessage;
  }

  public void setDemLib(QuestionDetailBean demLib) {
    this.demLib = demLib;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }
}
