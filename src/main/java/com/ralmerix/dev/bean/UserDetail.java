/*
 * A read-only profile: every field is private and has a getter but no setter, so values reach it
 * without this class's own code. Object fields stay null when unset and int fields stay 0.
 */
package com.ralmerix.dev.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile. Serializable, since screens pass it as an Intent extra, and so is what it holds.
 */
public class UserDetail implements Serializable {
  private int userId;
  private String avatar;
  private String nickname;
  private String birthday;
  private int gender;
  private int servicerApplyStatus;
  private String inviteCode;
  private int followed;
  private String roomImageUrl;
  /**
   * A single LiveShowLog, not a list, despite the plural getter name.
   */
  private LiveShowLog liveShowLogs;
  private int duration;
  private int goldenBean;
  /**
   * Null when the profile carries no medals; callers that iterate it need to check first.
   */
  private List<MedalBean> medalList;

  public int getUserId() {
    return userId;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getNickname() {
    return nickname;
  }

  public String getBirthday() {
    return birthday;
  }

  public int getGender() {
    return gender;
  }

  public int getServicerApplyStatus() {
    return servicerApplyStatus;
  }

  public String getInviteCode() {
    return inviteCode;
  }

  public int getFollowed() {
    return followed;
  }

  public String getRoomImageUrl() {
    return roomImageUrl;
  }

  public LiveShowLog getLiveShowLogs() {
    return liveShowLogs;
  }

  public int getDuration() {
    return duration;
  }

  public int getGoldenBean() {
    return goldenBean;
  }

  public List<MedalBean> getMedalList() {
    return medalList;
  }
}
