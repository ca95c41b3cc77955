/*
 * Holds a list of BackPlayBean replay entries; UserDetailActivity null-checks this object and its
 * content before copying the list.
 */
package com.ralmerix.dev.bean;

import java.io.Serializable;
import java.util.List;

public class LiveShowLog implements Serializable {
  private List<BackPlayBean> content;

  public List<BackPlayBean> getContent() {
    return content;
  }

  public void setContent(List<BackPlayBean> content) {
    this.content = content;
  }
}
