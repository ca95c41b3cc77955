package com.dravaren.basesdk;

import android.content.Context;
import android.os.Build;

import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback;

/**
 * Licence activation by QR code. The licence the server hands back goes to the callback only; this
 * class keeps no key.
 */
public class VTBaseSDKManagerExt {

    private static class SingletonHolder {
        private static final VTBaseSDKManagerExt INSTANCE = new VTBaseSDKManagerExt();
    }

    public static VTBaseSDKManagerExt getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private VTBaseSDKManagerExt() {
    }

    /**
     * Starts the cloud services the licence and login calls go through.
     */
    public void initialize(Context context) {
        VTServiceManager.start(context);
    }

    /**
     * Asks the server for a licence for the scanned code and this device. The answer, a licence or
     * a refusal with its code, arrives on the main thread.
     */
    public void getLicense(String qrCode, QRCodeAuthCallback callback) {
        VTBaseSDKManager baseSDKManager = VTBaseSDKManager.getInstance();
        baseSDKManager.setQrCode(qrCode);
        String machineType = VTBaseConfigure.getDeviceBrand() != null ? VTBaseConfigure.getDeviceBrand() : Build.BRAND;
        VTServiceManager.getService(IBaseCloudService.class)
                .getLicense(qrCode, baseSDKManager.getDeviceID(), machineType, callback);
    }
}
