/*
 * Native bindings that score a face image, given as RGB or YUV bytes with landmarks, and return a
 * float. globalInit and globalRelease are static, so they are not tied to any instance, while each
 * instance creates native state in its constructor and frees it in finalize.
 */
package webank.com.facequality;

import android.content.res.AssetManager;

/**
 * 人脸质量评估算法
 */
public class FaceQuality {
    public static native String getVersion();

    public FaceQuality() { NativeConstructor(); }

    public native float evaluateRGB(int[] landmarks, byte[] input, int width, int height, int rgb_order);

    public native float evaluateYUV(int[] landmarks, byte[] input, int width, int height, int rgb_order);

    public static native int globalInit(String modelPath, String licensePath);

    /**
     * Same as the path-only overload but also passes an AssetManager, Android's accessor for files
     * packaged with the app.
     */
    public static native int globalInit(AssetManager assetManager, String modelPath, String licensePath);

    public static native void globalRelease();

    private native void NativeConstructor();

    private native void NativeDestructor();

    /**
     * Frees the native state made by the constructor once the instance is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        NativeDestructor();
        super.finalize();
    }
}
