package com.ralmerix.dev.bean;

import java.util.List;

/**
 * Reply whose data holds one level of the province, city and district lists.
 */
public class CityBean extends BaseBean {
  private List<CityDetail> data;

  public List<CityDetail> getData() {
    return data;
  }
}
