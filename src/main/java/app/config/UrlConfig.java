package app.config;

public class UrlConfig {
    /**
     * Points at a page bundled in the app's assets rather than at the server, so the host
     * properties do not affect it.
     */
    public static String customerServiceHtml = "file:///android_asset/customer-service.html";

    /**
     * Read from the app.websocketUrl property on its own and not derived from serverHost, so
     * overriding serverHost alone leaves the socket on the default host.
     */
    public static String websocketUrl = System.getProperty("app.websocketUrl", "wss://api.example/dhw/app/websocket/waplay");
    /**
     * Must stay above every field that uses it. The qualified UrlConfig.serverHost form would
     * still compile if it were moved below them, but it would then read null during initialization
     * and yield strings such as "null/dhw/app/front/user/detail".
     */
    public static String serverHost = System.getProperty("app.serverHost", "https://api.example");
    /**
     * Read from app.mediaHost in the same one-time way, so property changes made after class
     * loading are not seen.
     */
    public static String mediaHost = System.getProperty("app.mediaHost", "https://cdn.example");
    //预处理
    public static String pretreatmentUrl = serverHost + "/dhw/app/front/user/pretreatment";
    //验证码登录
    public static String verificationUrl = serverHost + "/dhw/app/front/user/verification";
    //详情
    public static String userDetailUrl = UrlConfig.serverHost + "/dhw/app/front/user/detail";
    //修改
    public static String userUpdateUrl = UrlConfig.serverHost + "/dhw/app/front/user/update";
    /**
     * A separate endpoint from userUpdateUrl; the two differ only in their last path segment, so
     * callers must choose the right one.
     */
    public static String userChangeInfoUrl = UrlConfig.serverHost + "/dhw/app/front/user/changeInfo";
    /**
     * The activity-data endpoint below shares this user_log path prefix.
     */
    public static String userLogListUrl =
            UrlConfig.serverHost + "/dhw/app/front/user_log/list";
    /**
     * Uses snake_case path segments. The paths must match the server character for character,
     * because this class mixes snake_case and camelCase segments.
     */
    public static String pictureBookHadReadUrl =
            UrlConfig.serverHost + "/dhw/app/front/picture_book/had_read";

    /**
     * A second user_log endpoint, built in the same way as userLogListUrl.
     */
    public static String userActivityDataUrl =
            UrlConfig.serverHost + "/dhw/app/front/user_log/get_user_activity_data";

    //获取扫描数据
    public static String scanGetByRandomUrl =
            UrlConfig.serverHost + "/dhw/app/front/scan/get_by_random";
    //答题扫码
    public static String scanRespondUrl = UrlConfig.serverHost + "/dhw/app/front/scan/respond";

    /**
     * Card lookup and answer submission come in get_by_card / respond pairs under one feature
     * segment; ocr, mle, log and ans follow the same pattern.
     */
    public static String ocrGetByCardUrl = UrlConfig.serverHost + "/dhw/app/front/ocr/get_by_card";
    ///答题OCR
    public static String ocrRespondUrl = UrlConfig.serverHost + "/dhw/app/front/ocr/respond";


    /**
     * Same pair shape as the ocr endpoints, with only the feature segment changed.
     */
    public static String mleGetByCardUrl = UrlConfig.serverHost + "/dhw/app/front/mle/get_by_card";
    public static String mleRespondUrl = UrlConfig.serverHost + "/dhw/app/front/mle/respond";

    /**
     * Another get_by_card / respond pair, this one under the log segment.
     */
    public static String logGetByCardUrl = UrlConfig.serverHost + "/dhw/app/front/log/get_by_card";
    public static String logRespondUrl = UrlConfig.serverHost + "/dhw/app/front/log/respond";

    /**
     * Pair for the ans feature segment.
     */
    public static String ansGetByCardUrl = UrlConfig.serverHost + "/dhw/app/front/ans/get_by_card";
    public static String ansRespondUrl = UrlConfig.serverHost + "/dhw/app/front/ans/respond";

    /**
     * Card lookup under the dem segment.
     */
    public static String demGetByCardUrl = UrlConfig.serverHost + "/dhw/app/front/dem/get_by_card";

    /**
     * Shares the picture_book segment with pictureBookHadReadUrl.
     */
    public static String pictureBookSetOpenIdUrl =
            UrlConfig.serverHost + "/dhw/app/front/picture_book/set_open_id";

    /**
     * 协议与政策
     */
    //用户协议
    public static String userAgreementUrl = serverHost + "/userDeal.html";
    //隐私条约
    public static String privacyPolicyUrl = serverHost + "/privacyRegime.html";
    //保姆申请
    public static String nannyApplyUrl = serverHost + "/dhw/app/front/user/nanny_apply";

    //直播
    //获取主播token
    public static String adminTokenUrl = serverHost + "/dhw/app/front/room/getAdminToken";

    //主播开启直播
    public static String turnOnRoomUrl = serverHost + "/dhw/app/front/room/turnOnRoom";

    //关闭直播
    public static String leaveRoomForAdminUrl =
            serverHost + "/dhw/app/front/room/leaveRoomForAdmin";
    /**
     * The path ends in uppercase "RPC" while the field name uses "Rpc". Keep the path's casing
     * exactly as written.
     */
    public static String listActivateByRpcUrl =
            serverHost + "/dhw/app/front/live/listActivateByRPC";
    //获取用户token
    public static String userTokenUrl = serverHost + "/dhw/app/front/room/getUserToken";
    //进入房间
    public static String enterRoomUrl = serverHost + "/dhw/app/front/room/enterRoom";
    //离开房间
    public static String leaveRoomForUserUrl = serverHost + "/dhw/app/front/room/leaveRoomForUser";

    //用户消费记录
    public static String userSpentUrl = serverHost + "/dhw/app/front/user/spent";

    //关注
    //关注
    public static String followUrl = serverHost + "/dhw/app/front/user/follow";
    //取消关注
    public static String unfollowUrl = serverHost + "/dhw/app/front/user/unfollow";
    //关注列表
    public static String followingListUrl = serverHost + "/dhw/app/front/user/followingList";

    /**
     * Sits under the user segment like followUrl; the path uses camelCase.
     */
    public static String randomServicerListUrl =
            serverHost + "/dhw/app/front/user/randomServicerList";

    /**
     * A different endpoint from randomServicerListUrl, at the same user path level.
     */
    public static String findAllServicerUrl =
            serverHost + "/dhw/app/front/user/findAllServicer";

    //获取省份/城市/地区
    //获取省份
    public static String provinceListUrl = serverHost + "/dhw/app/front/location/provinceList";

    //获取城市
    public static String cityListUrl = serverHost + "/dhw/app/front/location/cityList";

    //获取地区/县/市
    public static String districtListUrl = serverHost + "/dhw/app/front/location/districtList";

    //送礼
    public static String liveSupportUrl = serverHost + "/dhw/app/front/live/support";
    //直播间获赠豆粒排行
    public static String liveSupportHeartUrl = serverHost + "/dhw/app/front/live/getSupportHeart";
    //直播间广告
    public static String bannerListUrl = serverHost + "/dhw/app/front/banner/list";
    //更新步数
    public static String userStepUrl = serverHost + "/dhw/app/front/user/step";
    //用户详情
    public static String servicerDetailUrl = serverHost + "/dhw/app/front/user/servicerDetail";

    //动态列表
    public static String userMediaListUrl = serverHost + "/dhw/app/front/userMedia/list";
    //删除动态
    public static String userMediaRemoveUrl = serverHost + "/dhw/app/front/userMedia/remove";

    //新增动态
    public static String userMediaCreateUrl = serverHost + "/dhw/app/front/userMedia/create";

    //动态详情
    public static String userMediaDetailUrl = serverHost + "/dhw/app/front/userMedia/detail";

    //我的匹配对象
    public static String userMediaEListAllUrl = serverHost + "/dhw/app/front/userMediaE/listAll";


    //匹配对象详情
    public static String userMediaEDetailUrl = serverHost + "/dhw/app/front/userMediaE/detail";

    //通过与不通过
    public static String userMediaEAuditUrl = serverHost + "/dhw/app/front/userMediaE/audit";

    //通过与不通过
    public static String userMediaEUpdateAuditUrl =
            serverHost + "/dhw/app/front/userMediaE/update_audit";

    //聊天记录
    public static String chatLogListByCreateDateUrl =
            serverHost + "/dhw/app/front/chat_log/listByCreateDate";

    /**
     * One of several userMedia endpoints; this path uses camelCase "setComment".
     */
    public static String userMediaSetCommentUrl =
            serverHost + "/dhw/app/front/userMedia/setComment";

    //推荐列表
    public static String userMediaGroupListUrl =
            serverHost + "/dhw/app/front/userMedia/getGroupList";

    //提交邀请码
    public static String userMediaChargeByInviteCodeUrl =
            serverHost + "/dhw/app/front/userMedia/getChargeByInviteCode";


}
