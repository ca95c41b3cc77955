package com.dravaren.basesdk.service.basecloud.callback;

/**
 * The licence asked for by QR code. A refusal carries the server's code: 70001 for an invalid
 * code, 70002 when its activations are used up.
 */
public interface QRCodeAuthCallback {
    void onQRCodeAuthFail(int code, String msg);

    void onQRCodeAuthSuccess(String license);
}
