package com.dravaren.basesdk.service.base.book;

/**
 * One audio clip of a page or a finger-reading frame. Clips sort by their start time.
 */
public class VTAudioBean implements Comparable<VTAudioBean> {
    private String fileName;
    /**
     * Seconds after the page's audio starts.
     */
    private float startAt;
    /**
     * 1 loops the clip.
     */
    private int loop;

    public String getFileName() {
        return fileName;
    }

    public float getStartAt() {
        return startAt;
    }

    public int getLoop() {
        return loop;
    }

    @Override
    public int compareTo(VTAudioBean other) {
        return Float.compare(startAt, other.startAt);
    }
}
