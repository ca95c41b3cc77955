/*
 * Holds a list of ContentBean entries with a totalElements count stored apart from the list, so
 * the count is whatever was set, not computed from content.size().
 */
package com.ralmerix.dev.bean;

import java.util.List;

public class DataTimeBean extends BaseBean{
  private List<ContentBean> content;
  private int totalElements;

  public List<ContentBean> getContent() {
    return content;
  }

  public int getTotalElements() {
    return totalElements;
  }

  public void setContent(List<ContentBean> content) {
    this.content = content;
  }

  public void setTotalElements(int totalElements) {
    this.totalElements = totalElements;
  }
}
