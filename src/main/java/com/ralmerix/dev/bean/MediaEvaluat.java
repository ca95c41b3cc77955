/*
 * Holds one evaluation: text content, a media URL and integer attitude, eId, level and recognition
 * values. It neither extends BaseBean nor implements Serializable.
 */
package com.ralmerix.dev.bean;

public class MediaEvaluat {
  private int attitude;
  private String content;
  private int eId;
  private int level;
  private String mediaUrl;
  private int recognition;

  public int getAttitude() {
    return attitude;
  }

  public String getContent() {
    return content;
  }

  public int getLevel() {
    return level;
  }

  public String getMediaUrl() {
    return mediaUrl;
  }

  public int getRecognition() {
    return recognition;
  }

  /**
   * The lower-case e after get and set keeps geteId and seteId matching the field name eId.
   */
  public int geteId() {
    return eId;
  }

  public void setAttitude(int attitude) {
    this.attitude = attitude;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setMediaUrl(String mediaUrl) {
    this.mediaUrl = mediaUrl;
  }

  public void setRecognition(int recognition) {
    this.recognition = recognition;
  }

  public void seteId(int eId) {
    this.eId = eId;
  }
}
