/*
 * Native bindings that find faces in YUV or RGB frames and return arrays of TrackedFace. The
 * static globalInit and globalRelease are separate from instances, and each instance is built from
 * TrackerOptions. Detect calls take options on every call, while track calls take only a region.
 * NativeConstructor and NativeDestructor are public here, and nothing in the class calls
 * NativeDestructor.
 */
package webank.com.facetracker;

import android.content.res.AssetManager;

/**
 * 人脸跟踪算法
 */
public class FaceTracker {
    public static native int globalInit(String modelPath, String licensePath);
    public static native int globalInit(AssetManager assetManager, String modelPath, String licensePath);
    public static native void globalRelease();
    public static native String getVersion();

    /**
     * Has no fields or methods in Java, so it is only passed into and returned from native calls.
     */
    public static class TrackerOptions {
    }

    public static class TrackRegion {
    }

    /**
     * Filled by native detect and track calls: x, y, width and height describe a box, and the Java
     * side does not fix the lengths of the two arrays.
     */
    public static class TrackedFace {
        public int x;
        public int y;
        public int width;
        public int height;
        public float[] confidences;
        public int[] landmarks;
    }

    /**
     * The semicolon after the body is an empty member declaration and has no effect.
     */
    public FaceTracker(TrackerOptions options) { NativeConstructor(options); };

    public native TrackedFace[] detectYUV(byte[] input, final int width, final int height, int rgb_order, TrackRegion region, TrackerOptions options);

    public native TrackedFace[] trackYUV(byte[] input, final int width, final int height, int rgb_order, TrackRegion region);

    public native TrackedFace[] detectRGB(byte[] input, final int width, final int height, int rgb_order, TrackRegion region, TrackerOptions options);

    public native TrackedFace[] trackRGB(byte[] input, final int width, final int height, int rgb_order, TrackRegion region);

    public native void setOptions(TrackerOptions options);

    public native TrackerOptions getOptions();

    public native void NativeConstructor(TrackerOptions options);

    public native void NativeDestructor();
}
