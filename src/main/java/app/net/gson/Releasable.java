package app.net.gson;

/**
 * Gson 反序列化完成后回调
 */
public interface Releasable {
    /**
     * Called by ReleasableAdapterFactory once Gson has finished reading the object.
     */
    void release();
}
