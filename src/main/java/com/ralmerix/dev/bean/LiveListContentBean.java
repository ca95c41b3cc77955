/*
 * Holds a name, a room id and two photo strings named topHPhoto and topVPhoto, plus a message.
 */
package com.ralmerix.dev.bean;

public class LiveListContentBean extends BaseBean {
  private String message;

  private String name;
  private String roomId;
  private String topHPhoto;
  private String topVPhoto;

    /**
     * This private message field hides BaseBean's, so getMessage and setMessage here read and
     * write only the subclass copy, and BaseBean's message stays unset through them.
     */
    @Override
  public String getMessage() {
    return message;
  }

  public String getName() {
    return name;
  }

  public String getRoomId() {
    return roomId;
  }

  public String getTopHPhoto() {
    return topHPhoto;
  }

  public String getTopVPhoto() {
    return topVPhoto;
  }

  @Override public void setMessage(String message) {
    this.message = message;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  public void setTopHPhoto(String topHPhoto) {
    this.topHPhoto = topHPhoto;
  }

  public void setTopVPhoto(String topVPhoto) {
    this.topVPhoto = topVPhoto;
  }
}
