/*
 * Holds a list of PHDetailBean entries under content; it extends nothing, so it has no status
 * fields.
 */
package com.ralmerix.dev.bean;

import java.util.List;

public class PHDataListBean {
  private List<PHDetailBean> content;

  public List<PHDetailBean> getContent() {
    return content;
  }

  public void setContent(List<PHDetailBean> content) {
    this.content = content;
  }
}
