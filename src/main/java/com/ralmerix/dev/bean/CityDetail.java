package com.ralmerix.dev.bean;

/**
 * One province, city or district; only the current level's id and name are filled.
 */
public class CityDetail {
  private String provinceId;
  private String provinceName;
  private String cityId;
  private String cityName;
  private String districtId;
  private String districtName;

  public String getProvinceId() {
    return provinceId;
  }

  public String getProvinceName() {
    return provinceName;
  }

  public String getCityId() {
    return cityId;
  }

  public String getCityName() {
    return cityName;
  }

  public String getDistrictId() {
    return districtId;
  }

  public String getDistrictName() {
    return districtName;
  }
}
