/*
 * One entry of a live list: id, name, nickname, a user count, the master's avatar and nickname, an
 * rpcName, and the two photo strings hPhoto and vPhoto. LiveListBean holds these in its data list.
 */
package com.ralmerix.dev.bean;

public class LiveListDataBean extends BaseBean {
  private String hPhoto;
  private String vPhoto;
  private String id;
  private String name;
  private String nickname;
  private int userNum;
  private String masterAvatar;
  private String masterNickname;
  private String rpcName;

  public String getId() {
    return id;
  }

  public String getMasterAvatar() {
    return masterAvatar;
  }

  public String getMasterNickname() {
    return masterNickname;
  }

  public String getName() {
    return name;
  }

  public String getNickname() {
    return nickname;
  }

  public String getRpcName() {
    return rpcName;
  }

  public int getUserNum() {
    return userNum;
  }

  /**
   * Accessors keep the field's lower-case first letter after get and set, giving gethPhoto,
   * sethPhoto, getvPhoto and setvPhoto.
   */
  public String gethPhoto() {
    return hPhoto;
  }

  public String getvPhoto() {
    return vPhoto;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setMasterAvatar(String masterAvatar) {
    this.masterAvatar = masterAvatar;
  }

  public void setMasterNickname(String masterNickname) {
    this.masterNickname = masterNickname;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNickname(String nickname) {
    this.nickname = nickname;
  }

  public void setRpcName(String rpcName) {
    this.rpcName = rpcName;
  }

  public void setUserNum(int userNum) {
    this.userNum = userNum;
  }

  public void sethPhoto(String hPhoto) {
    this.hPhoto = hPhoto;
  }

  public void setvPhoto(String vPhoto) {
    this.vPhoto = vPhoto;
  }
}
