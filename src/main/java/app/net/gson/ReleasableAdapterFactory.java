/*
 * Gson type adapter factory that calls release() on each freshly deserialized object whose class
 * implements Releasable. For such types, create wraps the next adapter in the chain: writes pass
 * straight through, and each read is followed by a release. Every other type gets the delegate
 * unchanged.
 */
package app.net.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 反序列化完成后，对实现了 Releasable 的对象调用 release()
 */
public class ReleasableAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, final TypeToken<T> type) {
        // getDelegateAdapter skips this factory, so the wrapper never ends up wrapping itself.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        if (isReleasable(type.getRawType())) {
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    T result = delegate.read(in);
                    releaseIfNeeded(result);
                    return result;
                }
            };
        }
        return delegate;
    }

    /**
     * A null object, or one that is not Releasable, is left alone.
     */
    public static <T> void releaseIfNeeded(Object object) {
        if (object instanceof Releasable)
            ((Releasable)object).release();
    }

    private boolean isReleasable(Class classType) {
        return Releasable.class.isAssignableFrom(classType);
    }

}
