package com.ralmerix.dev.bean;

/**
 * A chat websocket message: text content or an audio url; transferType 3 is text, 4 audio.
 */
public class WebSocketBean {
  private String content;
  private String url;
  private int transferType;

  public String getContent() {
    return content;
  }

  public String getUrl() {
    return url;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setTransferType(int transferType) {
    this.transferType = transferType;
  }
}
