/*
 * Holds one sound request: where to read it from, whether that place is assets, a file or a
 * network address, its category, loop flag, start time, priority and id. Instances come only from
 * the nested Builder, whose setters write straight into a single held item and return the builder
 * for chaining. The defaults are an empty url, assets source, voice type, no loop and zeros.
 */
package com.dravaren.vtbrsdk.audio.base;

public class AudioItem {
    private String url = "";  //路径：可能为asset下的路径，也可为文件路径
    private float startTime = 0;  //开始
    private boolean isLoop = false;   //否循环播放
    private int srcType = SRC_TYPE_ASSETS;  //内容来源
    private int type = TYPE_VOICE;  //类型，1 语音， 2 背景音乐  3 音效 4 点击音效
    private int priority = 0;   //优先级
    private int id = 0;  //ID

    //来源type
    public static final int SRC_TYPE_ASSETS = 1;   //assets目录下
    public static final int SRC_TYPE_FILE = 2;   //文件
    public static final int SRC_TYPE_URL = 3;    //网络地址

    //音乐类型
    public static final int TYPE_VOICE = 1;  //语音
    public static final int TYPE_BGM = 2;   //背景音乐
    public static final int TYPE_EFFECT = 3;   //音效
    public static final int TYPE_VIEW_CLICK = 4;  //view点击音效

    /**
     * Private, so the Builder is the only way to make an item.
     */
    private AudioItem() {
    }

    /**
     * 是否assets目录下的内容
     */
    public boolean isLocal() {
        // A file on the device (SRC_TYPE_FILE) is not local by this test; only assets are.
        return srcType == SRC_TYPE_ASSETS;
    }

    public String getUrl() {
        return url;
    }

    public float getStartTime() {
        return startTime;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public int getSrcType() {
        return srcType;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // isLoop and id are left out of this text.
        return "AudioItem{" +
                "url='" + url + '\'' +
                ", startTime=" + startTime +
                ", srcType=" + srcType +
                ", type=" + type +
                ", priority=" + priority +
                '}';
    }

    public static class Builder {
        private AudioItem audio;

        public Builder() {
            audio = new AudioItem();
        }

        public Builder setUrl(String url) {
            audio.url = url;
            return this;
        }

        public Builder setStartTime(float startTime) {
            audio.startTime = startTime;
            return this;
        }

        public Builder setLoop(boolean isLoop) {
            audio.isLoop = isLoop;
            return this;
        }

        /**
         * Any int is stored; VTExoPlayer.generateUri yields a null Uri for values outside the
         * three SRC_TYPE constants.
         */
        public Builder setSrcType(int srcType) {
            audio.srcType = srcType;
            return this;
        }

        public Builder setType(int type) {
            audio.type = type;
            return this;
        }

        public Builder setPriority(int priority) {
            audio.priority = priority;
            return this;
        }

        public Builder setId(int id) {
            audio.id = id;
            return this;
        }

        public AudioItem build() {
            // Returns the held item itself, so setters called after build() still change it, and a
            // second build() returns the same object.
            return audio;
        }
    }
}
