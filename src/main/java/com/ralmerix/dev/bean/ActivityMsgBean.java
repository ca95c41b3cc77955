/*
 * Holds a result string and a list of ActivityBean entries; as a BaseBean it also has its own
 * code, message and isok fields.
 */
package com.ralmerix.dev.bean;

import java.util.List;

public class ActivityMsgBean extends BaseBean {
  private String resultStr;
  private List<ActivityBean> resultData;

  public List<ActivityBean> getResultData() {
    return resultData;
  }

  public String getResultStr() {
    return resultStr;
  }

  public void setResultData(List<ActivityBean> resultData) {
    this.resultData = resultData;
  }

  public void setResultStr(String resultStr) {
    this.resultStr = resultStr;
  }
}
