/*
 * Closes any Closeable without letting its IOException escape, so a finally block needs no nested
 * try.
 */
package com.dravaren.basesdk.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /**
     * Closes quietly; a null stream is skipped.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // The failure shows up only as a printed stack trace.
            e.printStackTrace();
        }
    }
}
