/*
 * Java front for native code that runs face action checks; the constructor creates per-instance
 * native state, and each check method returns an int worked out in native code from camera facing
 * plus landmarks and angles, or a quality value.
 */
package webank.com.faceliveaction;

/**
 * 基于动作交互的人脸活体检测系统
 */
public class FaceLiveAction {
    public static native String getVersion();

    public FaceLiveAction() {
        // Runs once per instance; its counterpart NativeDestructor runs only from finalize, so the
        // native state lives until the collector finalizes this object.
        NativeConstructor();
    }

    public native int Reset(String modelPath);

    public native int Blink(boolean isFrontCamera, int[] landmarks, float[] pitch_yaw_roll);

    public native int Shake(boolean isFrontCamera, float quality);

    public native int Mouth(boolean isFrontCamera, int[] landmarks, float[] pitch_yaw_roll);

    public native int Nod(boolean isFrontCamera, float quality);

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
