/*
 * Stand-in for the Qiniu RTC SDK's track description (QNDroidRTC; no registry serves it).
 */
package com.qiniu.droid.rtc;

public class QNTrackInfo {
    private static int nextId;

    private final String trackId = "track_" + (++nextId);
    private final QNSourceType sourceType;
    private final int bitrate;
    private final boolean master;
    String userId;

    QNTrackInfo(QNSourceType sourceType, int bitrate, boolean master) {
        this.sourceType = sourceType;
        this.bitrate = bitrate;
        this.master = master;
    }

    public QNTrackKind getTrackKind() {
        return sourceType == QNSourceType.AUDIO ? QNTrackKind.AUDIO : QNTrackKind.VIDEO;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getUserId() {
        return userId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public boolean isMaster() {
        return master;
    }
}
