/*
 * Payment service that turns each PayCloudLoader request into callback calls. It subscribes to the
 * loader's Observable, sends the failure code and message to the callback's failure method, and on
 * success passes only the response's data object, dropping the server time. One loader is created
 * per service and kept for its lifetime. Any callback may be null, in which case the request still
 * runs and its outcome is ignored.
 */
package com.dravaren.basesdk.service.paycloud.impl;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.paycloud.IPayCloudService;
import com.dravaren.basesdk.service.paycloud.callback.GoodsInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.LicenseInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.OrderStateCallback;
import com.dravaren.basesdk.service.paycloud.callback.PayCodeOrderInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.callback.QRCodeInfoCallback;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.impl.loader.PayCloudLoader;

/**
 * 支付云服务
 */
public class PayCloudService implements IPayCloudService {

    private PayCloudLoader mPayService;

    public PayCloudService() {
        // Created in the constructor, so the payment methods below can subscribe to it without a
        // null check.
        this.mPayService = new PayCloudLoader();
    }

    @Override
    public void start(@Nullable Context context) {

    }

    @Override
    public void stop() {
        // Cancellation is delegated to the loader's cancelAll; this class keeps no subscriptions
        // of its own to dispose.
        mPayService.cancelAll();
    }

    @Override
    public void aliScanCodePay(String orderId, PreOrderCallback callback) {
        // Scan-code Alipay maps to the loader's aliCodePay; its result type and callback methods
        // match the three other pre-order calls below.
        mPayService.aliCodePay(orderId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onFailure(int stateCode, String msg) {
                if (callback != null) {
                    callback.onPreOrderFailure(stateCode, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> baseEntityT, long serverTime) {
                if (callback != null) {
                    // Only getData() is passed on, so callers never see the entity's code or
                    // message on success.
                    callback.onPreOrderSuccess(baseEntityT.getData());
                }
            }
        });
    }

    @Override
    public void weChatAppPay(String orderId, PreOrderCallback callback) {
        // WeChat in-app payment goes through wxAppPay with the order id and reports through the
        // same PreOrderCallback methods as the Alipay calls.
        mPayService.wxAppPay(orderId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onFailure(int stateCode, String msg) {
                if (callback != null) {
                    callback.onPreOrderFailure(stateCode, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> baseEntityT, long serverTime) {
                if (callback != null) {
                    callback.onPreOrderSuccess(baseEntityT.getData());
                }
            }
        });
    }

    @Override
    public void createOrder(long qrCodeGoodsId, PreOrderCallback callback) {
        // Unlike the other pre-order calls, this one starts from a goods id rather than an order
        // id; the resulting PreOrderInfoEntity still comes back through onPreOrderSuccess.
        mPayService.createOrder(qrCodeGoodsId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onFailure(int stateCode, String msg) {
                if (callback != null) {
                    callback.onPreOrderFailure(stateCode, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> baseEntityT, long serverTime) {
                if (callback != null) {
                    callback.onPreOrderSuccess(baseEntityT.getData());
                }
            }
        });
    }

    @Override
    public void aliAppPay(String orderId, PreOrderCallback callback) {
        // Alipay in-app payment via aliAppPay; the flow is identical to weChatAppPay.
        mPayService.aliAppPay(orderId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onFailure(int stateCode, String msg) {
                if (callback != null) {
                    callback.onPreOrderFailure(stateCode, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> baseEntityT, long serverTime) {
                if (callback != null) {
                    callback.onPreOrderSuccess(baseEntityT.getData());
                }
            }
        });
    }

    @Override
    public void weChatScanCodePay(String orderId, PayCodeOrderInfoCallback callback) {
        // WeChat scan-code payment differs from the Alipay one: the loader returns a
        // PayCodeOrderInfoEntity, and it goes to a PayCodeOrderInfoCallback, not a
        // PreOrderCallback.
        mPayService.wxCodePay(orderId).subscribe(new BaseObserver<PayCodeOrderInfoEntity>() {
            @Override
            protected void onFailure(int stateCode, String msg) {
                if (callback != null) {
                    callback.onPayCodeOrderInfoFail(stateCode, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<PayCodeOrderInfoEntity> baseEntityT, long serverTime) {
                if (callback != null) {
                    callback.onPayCodeOrderInfoSuccess(baseEntityT.getData());
                }
            }
        });
    }

    @Override
    public void getOrderState(String orderId, OrderStateCallback callback) {
        // One request per call; the PayOrderStatusEntity is handed to onGetOrderStateSuccess as
        // received.
        mPayService.getOrderState(orderId).subscribe(new BaseObserver<PayOrderStatusEntity>() {
            @Override
            protected void onFailure(int stateCode, String msg) {
                if (callback != null) {
                    callback.onGetOrderStateFail(stateCode, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<PayOrderStatusEntity> baseEntityT, long serverTime) {
                if (callback != null) {
                    callback.onGetOrderStateSuccess(baseEntityT.getData());
                }
            }
        });
    }

    @Override
    public void getQrCodeInfo(QRCodeInfoCallback qrCodeInfoCallback) {
        // The QR code info is fetched through the loader's getActivationCode, and the
        // ActivationCodeEntity is delivered through onGetGoodInfoSuccess, or a failure through
        // onGetGoodInfoFail.
        mPayService.getActivationCode().subscribe(new BaseObserver<ActivationCodeEntity>() {
            @Override
            protected void onFailure(int stateCode, String msg) {
                if (qrCodeInfoCallback != null) {
                    qrCodeInfoCallback.onGetGoodInfoFail(stateCode, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<ActivationCodeEntity> baseEntityT, long serverTime) {
                if (qrCodeInfoCallback != null) {
                    qrCodeInfoCallback.onGetGoodInfoSuccess(baseEntityT.getData());
                }
            }
        });
    }

    @Override
    public void getQRCodeGoodsInfo(GoodsInfoCallback goodsInfoCallback) {
        // Takes no arguments; the GoodsInfoEntity from getGoodsInfo goes to onGetGoodsInfoSuccess,
        // and failures go to onGetGoodsInfoFail with code and message.
        mPayService.getGoodsInfo().subscribe(new BaseObserver<GoodsInfoEntity>() {
            @Override
            protected void onFailure(int stateCode, String msg) {
                if (goodsInfoCallback != null) {
                    goodsInfoCallback.onGetGoodsInfoFail(stateCode, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<GoodsInfoEntity> baseEntityT, long serverTime) {
                if (goodsInfoCallback != null) {
                    goodsInfoCallback.onGetGoodsInfoSuccess(baseEntityT.getData());
                }
            }
        });
    }

    @Override
    public void getLicenseInfo(LicenseInfoCallback licenseCallback) {
        // The license lookup follows the same pattern: only the data object reaches the callback,
        // never the server time.
        mPayService.getLicenseInfo().subscribe(new BaseObserver<LicenseInfoEntity>() {
            @Override
            protected void onFailure(int stateCode, String msg) {
                if (licenseCallback != null) {
                    licenseCallback.onGetLicenseInfoFailure(stateCode, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<LicenseInfoEntity> baseEntityT, long serverTime) {
                if (licenseCallback != null) {
                    licenseCallback.onGetLicenseInfoSuccess(baseEntityT.getData());
                }
            }
        });
    }

    @Override
    public String getVersion() {
        // Fixed version string for this implementation, the same value the log upload service
        // reports.
        return "1.0";
    }
}
