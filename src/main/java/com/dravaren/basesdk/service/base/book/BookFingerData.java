/*
 * Holds one book's tap-to-read layout as a read-only tree: a book id and timestamp, its pages,
 * each page's frames, and for each frame an outline and three lists of audio clips. No constructor
 * or setter here fills any field. The only mutator is setIndex on a frame, so the tree is
 * otherwise read through getters that return the held objects themselves.
 */
package com.dravaren.basesdk.service.base.book;

import java.util.List;

public class BookFingerData {

    /**
     * Returned as is by getPages, so a caller that changes the list changes it for every other
     * holder of this BookFingerData.
     */
    private List<PagesBean> pages;


    public int getBookId() {
        return bookId;
    }

    /**
     * Plain int with no sentinel; the finger audio wrapper compares a book id against its current
     * one to decide when to switch resource directories.
     */
    private int bookId;


    public List<PagesBean> getPages() {
        return pages;
    }

    public long getTimestamp() {
        return timestamp;
    }

    private long timestamp;

    /**
     * A non-static inner class, so each instance is tied to an enclosing BookFingerData instance.
     */
    public class PagesBean {

        private int pageId;
        /**
         * May stay null; getFrames then returns null, and callers must check before iterating.
         */
        private List<FramesBean> frames;

        public int getPageId() {
            return pageId;
        }

        public List<FramesBean> getFrames() {
            return frames;
        }

        /**
         * One tappable region on a page: an id, a type, optional extra text, an outline and its
         * audio.
         */
        public class FramesBean {

            private String extraData = null;
            /**
             * Stays -1 unless set from outside this class.
             * BookFingerAudioWrapper.playBookFingerAudio plays nothing for a frame whose id is -1.
             */
            private int frameId = -1;
            private AudiosBean audios;
            private int frameType;
            private PositionBean position;

            /**
             * Defaults to -1 and is the one field a caller can change, through setIndex.
             */
            private int index = -1;

            public AudiosBean getAudios() {
                return audios;
            }

            public String getExtraData() {
                return extraData;
            }

            public int getFrameId() {
                return frameId;
            }

            public int getFrameType() {
                return frameType;
            }

            public int getIndex() {
                return index;
            }

            public PositionBean getPosition() {
                return position;
            }

            /**
             * Stores any int with no range check, including negatives and -1.
             */
            public void setIndex(int index) {
                this.index = index;
            }


            /**
             * Outline of a frame. shapeType and strokeStyle describe how it is drawn, and shape
             * lists its points as instances of the outer Shape class.
             */
            public class PositionBean {

                private String name;
                private String nickname;

                public String getName() {
                    return name;
                }

                public String getNickname() {
                    return nickname;
                }

                public List<Shape> getShape() {
                    return shape;
                }

                public int getShapeType() {
                    return shapeType;
                }

                public String getStrokeStyle() {
                    return strokeStyle;
                }

                private int shapeType;
                private String strokeStyle;
                private List<Shape> shape;

            }


            /**
             * Three separate clip lists for one frame; any of them may be null, and the finger
             * audio builder then leaves that channel unset.
             */
            public class AudiosBean {
                private List<VTAudioBean> bgMusic;
                private List<VTAudioBean> effectSound;
                private List<VTAudioBean> voice;

                public List<VTAudioBean> getBgMusic() {
                    return bgMusic;
                }

                public List<VTAudioBean> getEffectSound() {
                    return effectSound;
                }

                public List<VTAudioBean> getVoice() {
                    return voice;
                }
            }

        }
    }

    /**
     * A point of x and y. It is nested in BookFingerData itself, not in PositionBean.
     */
    public class Shape {
        private float x;
        private float y;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
