package com.dravaren.basesdk;

import android.content.Context;

import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.impl.BaseCloudService;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's services, looked up by their interface. Each service is made once, when this class is
 * first used, and lives as long as the process.
 */
public class VTServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put(IBaseCloudService.class, new BaseCloudService());
    }

    /**
     * Returns null for an interface no service implements.
     */
    public static <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(SERVICES.get(serviceClass));
    }

    static void start(Context context) {
        getService(IBaseCloudService.class).start(context);
    }

    static void stop() {
        getService(IBaseCloudService.class).stop();
    }
}
