package com.dravaren.basesdk.service.paycloud.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Endpoint paths are relative to the base URL the interface is built with. Every argument is sent
 * as a URL query parameter, including on the POST calls, so no request body is sent.
 * getActivationCode is the only GET. The two code-pay calls return different entities: aliCodePay
 * gives PreOrderInfoEntity, wxCodePay gives PayCodeOrderInfoEntity.
 */
public interface PayCloudApi {
    /**
     * 创建支付订单
     *
     * @param goodsId    商品id
     * @param goodsCount 购买数量
     * @return 支付相关信息
     */
    @POST("payment/createOrder")
    Observable<BaseEntityT<PreOrderInfoEntity>> createOrder(@Query("goodsId") long goodsId,
                                                   @Query("goodsCount") int goodsCount);

    /**
     * 使用支付宝app拉起支付
     *
     * @param orderId 订单号
     * @return 支付信息
     */
    @POST("payment/aliAppPay")
    Observable<BaseEntityT<PreOrderInfoEntity>> aliAppPay(@Query("orderId") String orderId);

    /**
     * 获取应用授权信息
     *
     * @return 授权信息
     */
    @POST("app/getAppLicenseInfo")
    Observable<BaseEntityT<LicenseInfoEntity>> getLicenseInfo();

    /**
     * 使用微信app拉起支付
     *
     * @param orderId 订单号
     * @return 支付信息
     */
    @POST("payment/wxAppPay")
    Observable<BaseEntityT<PreOrderInfoEntity>> wxAppPay(@Query("orderId") String orderId);

    /**
     * 获取激活码
     *
     * @return 激活码
     */
    @GET("app/getQrCodeInfo")
    Observable<BaseEntityT<ActivationCodeEntity>> getActivationCode();

    /**
     * 根据订单号获取订单状态
     *
     * @param orderId 订单号
     * @return 订单状态
     */
    @POST("payment/getOrderState")
    Observable<BaseEntityT<PayOrderStatusEntity>> getOrderState(@Query("orderId") String orderId);

    /**
     * 获取商品信息
     *
     * @return 商品信息
     */
    @POST("app/getQrCodeGoodsInfo")
    Observable<BaseEntityT<GoodsInfoEntity>> getGoodsInfo();

    /**
     * 支付宝唤醒二维码支付
     *
     * @param orderId 支付订单号
     * @return 支付信息、二维码内容等
     */
    @POST("payment/aliCodePay")
    Observable<BaseEntityT<PreOrderInfoEntity>> aliCodePay(@Query("orderId") String orderId);

    /**
     * 微信唤醒二维码支付
     *
     * @param orderId 支付订单号
     * @return 支付信息、二维码内容等
     */
    @POST("payment/wxCodePay")
    Observable<BaseEntityT<PayCodeOrderInfoEntity>> wxCodePay(@Query("orderId") String orderId);
}
