/*
 * Wraps the app's server endpoints as static methods that build a parameter map and pass it to one
 * of two transport paths. Read calls go through getWithHeaders and getWithParams, which issue GET
 * requests via OkHttpUtils with the headers from getAuthHeaders and report to a ResultCallback.
 * When the callback is a LoadingCallback, its context tags the request. Write calls serialize
 * their map with the shared Gson and go through postJson. postJson shows a LoadingDialog, enqueues
 * the POST on the client held by OkHttpUtils, and routes the status code to the callback, a toast,
 * or a forced return to login. Both paths use the client registered by the static block, and
 * cancelRequests reaches requests through their context tag.
 */
package app.net.api;

import android.app.Activity;
import android.content.Context;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.BannerBean;
import com.ralmerix.dev.bean.BaseBean;
import com.ralmerix.dev.bean.ChargeBean;
import com.ralmerix.dev.bean.CityBean;
import com.ralmerix.dev.bean.DataForTimeBean;
import com.ralmerix.dev.bean.GroupListBean;
import com.ralmerix.dev.bean.LiveListBean;
import com.ralmerix.dev.bean.LoginBean;
import com.ralmerix.dev.bean.PHDataBean;
import com.ralmerix.dev.bean.PHDataDetailBean;
import com.ralmerix.dev.bean.QuestionBean;
import com.ralmerix.dev.bean.StarBean;
import com.ralmerix.dev.bean.UserBean;
import com.ralmerix.dev.bean.UserListBean;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import app.config.PrefKeys;
import app.config.UrlConfig;
import app.dialog.LoadingDialog;
import app.net.callback.LoadingCallback;
import app.net.callback.ResultCallback;
import app.net.callback.TextCallback;
import app.net.gson.ReleasableAdapterFactory;
import app.util.SpUtil;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Holds no instance state; every member is static and shares the OkHttpUtils singleton configured
 * below and the Gson kept in GsonHolder.
 */
public class ApiService {

    static {
        // Runs once during class initialization, before any static method here can execute, so
        // OkHttpUtils already has the logging, timeout-limited client when the first request is
        // built.
        OkHttpUtils.getInstance(createHttpClient());
    }

    /**
     * Java initializes a nested class only on first use, so Gson is built the first time something
     * reads GsonHolder.gson, and class-init locking makes that happen once.
     */
    public static class GsonHolder {
        public static Gson gson;

        static {
            GsonBuilder gsonBuilder = new GsonBuilder();
            // Every JSON body produced through getGson carries this factory, so postJson bodies
            // and any other caller of getGson share the same type handling.
            gsonBuilder.registerTypeAdapterFactory(new ReleasableAdapterFactory());
            gson = gsonBuilder.create();
        }
    }

    /**
     * Returns the one shared instance rather than a new Gson, so callers always get the registered
     * adapter factory.
     */
    public static Gson getGson() {
        return GsonHolder.gson;
    }

    /**
     * Builds a distinct client on each call; both the static block and cancelRequests call it.
     */
    public static OkHttpClient createHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> Platform.get().log(1, msg, null));
        // BASIC level logs only the request and response lines, so the JWTForFront header and the
        // bodies (tokens, personal data) stay out of the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // Only the connect timeout is set, to 6 seconds, so read and write timeouts keep OkHttp's
        // defaults. Logging is added as an application interceptor, so it sees each call once
        // rather than once per network attempt.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                .connectTimeout(6L, TimeUnit.SECONDS).addInterceptor(loggingInterceptor);
        return builder.build();
    }

    //提交绘画数据
    public static void submitOcrAnswer(Context context, String beginTime, String endTime,
                                        long duration, String userGenContent, String pId,
                                        TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        // duration becomes a string before it goes into the map, so 1500 is sent as the JSON
        // string "1500" rather than a number; the other submit methods convert it the same way.
        params.put("duration", duration + "");
        params.put("userGenContent", userGenContent);
        params.put("pId", pId);

        // Through postJson, the context decides whether a loading dialog appears, and the callback
        // gets the raw response text only on HTTP 200.
        postJson(context, UrlConfig.ocrRespondUrl, params, callback);
    }

    //提交反应采集数据
    public static void submitScanAnswer(Context context, String beginTime, String endTime,
                                        long duration, String userChoiceCardId, String pId,
                                        TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("duration", duration + "");
        // Carries the chosen card id where the OCR and log submissions carry generated content;
        // the rest of the body is the same.
        params.put("userChoiceCardId", userChoiceCardId);
        params.put("pId", pId);

        postJson(context, UrlConfig.scanRespondUrl, params, callback);
    }

    //根据分类获取随机反应问题
    public static void getScanQuestion(String productId, LoadingCallback<QuestionBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);

        // Because the callback is a LoadingCallback, getWithHeaders uses its context as the
        // request tag, so cancelling that context's dialog also drops this GET.
        getWithHeaders(UrlConfig.scanGetByRandomUrl, getAuthHeaders(), params, callback);
    }

    //获取用户列表
    public static void getUserList(LoadingCallback<UserListBean> callback) {
        // Passes null params, which getWithParams checks before adding any, so this GET carries
        // only the auth header.
        getWithHeaders(UrlConfig.followingListUrl, getAuthHeaders(), null, callback);
    }

    //建立房间
    public static void startLive(LoadingCallback<LoginBean> callback) {
        getWithHeaders(UrlConfig.turnOnRoomUrl, getAuthHeaders(), null, callback);
    }

    //邀请用户建立房间
    public static void leaveLive(LoadingCallback<LoginBean> callback) {
        // Uses the same URL as leaveRoom but sends no roomId and expects a LoginBean rather than a
        // BaseBean.
        getWithHeaders(UrlConfig.leaveRoomForUserUrl, getAuthHeaders(), null, callback);
    }

    //管理员建立房间
    public static void stopLive(LoadingCallback<LoginBean> callback) {
        getWithHeaders(UrlConfig.leaveRoomForAdminUrl, getAuthHeaders(), null, callback);
    }

    //获取发布人用户详细资料
    public static void getCurrentUser(LoadingCallback<UserBean> callback) {
        getWithHeaders(UrlConfig.userDetailUrl, getAuthHeaders(), null, callback);
    }

    //预处理
    public static void sendSmsCode(String phoneNumber, LoadingCallback<BaseBean> callback) {
        Map<String, String> params = new HashMap<>();
        // The key is phone_number in snake case, unlike the camelCase keys most other calls here
        // use.
        params.put("phone_number", phoneNumber);

        getWithHeaders(UrlConfig.pretreatmentUrl, getAuthHeaders(), params, callback);
    }

    //加入房间
    public static void joinLive(String roomId, LoadingCallback<LoginBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);

        getWithHeaders(UrlConfig.enterRoomUrl, getAuthHeaders(), params, callback);
    }

    //获取用户表达详情
    public static void getPhDataDetailByUm(String umId, LoadingCallback<PHDataDetailBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("umId", umId);

        getWithHeaders(UrlConfig.userMediaEDetailUrl, getAuthHeaders(), params, callback);
    }

    //获取房间人气
    public static void getRoomStar(String roomId, LoadingCallback<StarBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);

        getWithHeaders(UrlConfig.liveSupportHeartUrl, getAuthHeaders(), params, callback);
    }

    /**
     * Cancels requests whose tag is this context. GETs are tagged in getWithParams when a context
     * is present, and POSTs from postJson are tagged in the Request builder.
     */
    public static void cancelRequests(Context context) {
        OkHttpUtils.getInstance(createHttpClient()).cancelTag(context);
    }

    //获取城市列表
    public static void getCitiesByProvince(String provinceId, LoadingCallback<CityBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("provinceId", provinceId);

        getWithHeaders(UrlConfig.cityListUrl, getAuthHeaders(), params, callback);
    }

    //关注
    public static void followUser(String targetUserId, LoadingCallback<BaseBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("targetUserId", targetUserId);

        getWithHeaders(UrlConfig.followUrl, getAuthHeaders(), params, callback);
    }

    //取关
    public static void unfollowUser(String targetUserId, LoadingCallback<BaseBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("targetUserId", targetUserId);

        // Mirrors followUser with the same targetUserId key; only the endpoint differs.
        getWithHeaders(UrlConfig.unfollowUrl, getAuthHeaders(), params, callback);
    }

    //退出房间
    public static void leaveRoom(String roomId, LoadingCallback<BaseBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);

        // Sends the roomId as a query parameter; leaveLive hits the same URL with no parameters.
        getWithHeaders(UrlConfig.leaveRoomForUserUrl, getAuthHeaders(), params, callback);
    }

    //送礼
    public static void sendStar(String roomId, LoadingCallback<BaseBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);

        // Only the room is identified; the sender comes from the JWTForFront header added by
        // getAuthHeaders.
        getWithHeaders(UrlConfig.liveSupportUrl, getAuthHeaders(), params, callback);
    }

    //删除反应记录
    public static void removeUmRecord(String umId, LoadingCallback<BaseBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("umId", umId);

        getWithHeaders(UrlConfig.userMediaRemoveUrl, getAuthHeaders(), params, callback);
    }

    /**
     * Any callback that is not a LoadingCallback leaves the request untagged, so cancelRequests
     * cannot reach it.
     */
    public static void getWithHeaders(String url, Map<String, String> headers,
                                      Map<String, String> params, ResultCallback callback) {
        // A loading callback's context tags the request, so cancelling its dialog cancels it.
        getWithParams(callback instanceof LoadingCallback ? ((LoadingCallback<?>) callback).getContext() : null,
                url, headers, params, callback);
    }

    //登录
    public static void loginByPhone(Context context, String phone, String code, TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);

        // Login goes through postJson like the other writes. With no stored token the header map
        // is empty, and the request goes out without JWTForFront.
        postJson(context, UrlConfig.verificationUrl, params, callback);
    }

    public static void getWithParams(Context context, String url, Map<String, String> headers,
                                     Map<String, String> params, ResultCallback callback) {
        // headers goes straight to the builder, so callers must supply a map. The callers here
        // always pass getAuthHeaders(), which returns a new map and never null.
        GetBuilder getBuilder = OkHttpUtils.get().url(url).headers(headers);

        // Without a context the request has no tag and stays out of reach of cancelRequests.
        if (context != null) {
            getBuilder.tag(context);
        }

        // A null params map means the URL is requested with no extra parameters.
        if (params != null) {
            getBuilder.params(params);
        }

        RequestCall call = getBuilder.build();

        // Hands the built call and the callback to OkHttpUtils, which reports the outcome through
        // the callback's methods.
        call.execute(callback);
    }

    //获得省列表
    public static void getProvinceList(LoadingCallback<CityBean> callback) {
        getWithHeaders(UrlConfig.provinceListUrl, getAuthHeaders(), null, callback);
    }

    //提交Log日志
    public static void submitLogAnswer(Context context, String beginTime, String endTime,
                                           long duration, String userGenContent, String pId,
                                           TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("duration", duration + "");
        params.put("userGenContent", userGenContent);
        params.put("pId", pId);

        // Same body shape as submitOcrAnswer; only the endpoint differs.
        postJson(context, UrlConfig.logRespondUrl, params, callback);
    }

    public static void postJson(Context context, String url, Map<String, Object> params, final TextCallback callback) {
        System.out.println(url);

        final LoadingDialog dialog;

        // The dialog is shown only when the context is an Activity that is not finishing. A
        // non-Activity context still gets a dialog object that is never shown, so the later
        // isShowing checks skip dismissing it.
        if (context != null) {
            dialog = new LoadingDialog(context, R.style.add_dialog);

            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.show();
                    // The cancel action cancels every request tagged with this context, including
                    // GETs started from the same screen, not only this POST.
                    dialog.setCancelCallback(() -> cancelRequests(context));
                }
            }
        } else {
            // dialog is final so the callbacks below can capture it, so the null branch must
            // assign it explicitly.
            dialog = null;
        }

        // This call uses the OkHttpClient given to OkHttpUtils and is tagged with the context, so
        // cancelRequests(context) cancels it as it does a tagged GET.
        OkHttpClient client = OkHttpUtils.getInstance(null).getOkHttpClient();
        // Values put in as strings, such as duration, stay JSON strings, while Integer values,
        // such as age in submitRealNameAuth, become JSON numbers. HashMap gives no fixed key order
        // in the body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), getGson().toJson(params));
        // The token is read from preferences at the moment each POST is built, so a login that
        // just stored it takes effect on the next call.
        final Request request = new Request.Builder()
                .url(url)
                .headers(Headers.of(getAuthHeaders()))
                .tag(context)
                .post(body)
                .build();

        try {
            Call call = client.newCall(request);
            // enqueue returns at once, and OkHttp runs these callbacks on its worker thread, which
            // is why the dialog and toast work is handed to ViewUtil.runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A call cancelled through the dialog also ends here, because OkHttp reports
                    // cancellation as an IOException, so it too shows the network error toast.
                    e.printStackTrace();

                    ViewUtil.runOnUiThread(() -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        ToastUtils.showToast(context, "    网络错误   ");
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    String string = null;
                    try {
                        // The body is read on the worker thread before switching threads. If
                        // reading fails, string stays null, and a 200 response passes null to the
                        // callback.
                        string = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    final String finalString = string;

                    ViewUtil.runOnUiThread(() -> {
                        // The dialog is dismissed before the status is examined, so it closes for
                        // every status code.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        // A 403 clears the userInfoPrefName store, which holds the token
                        // getAuthHeaders reads, and opens login. The callback is not called in
                        // this case.
                        if (response.code() == 403) {
                            SpUtil.clear(PrefKeys.userInfoPrefName);
                            ActivityNavigator.startLoginActivity(context);

                            // Only an Activity context can be finished, so the calling screen
                            // closes behind the login screen; other contexts stay as they are.
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        } else if (response.code() == 200) {
                            // Only exactly 200 reaches the callback, and only when one was given.
                            // A 201 or 204 falls through to the failure toast.
                            if (callback != null) {
                                callback.onResult(finalString);
                            }
                        } else {
                            ToastUtils.showToast(context, "请求失败");
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while creating or enqueuing the call are only printed here.
            e.printStackTrace();
        }
    }

    //提交Time日志
    public static void submitMleAnswer(Context context, String beginTime, String endTime,
                                         long duration, String userGenContent, String pId,
                                         TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("duration", duration + "");
        params.put("userGenContent", userGenContent);
        params.put("pId", pId);

        // Same body as submitLogAnswer and submitOcrAnswer; only the endpoint differs.
        postJson(context, UrlConfig.mleRespondUrl, params, callback);
    }

    //根据问题编号获取问题详情
    public static void getMleQuestion(String actionCardId, String productId, LoadingCallback<QuestionBean> callback) {
        Map<String, String> params = new HashMap<>();
        // The Mle, OCR, Dem, Log and Ans question lookups all send actionCardId and productId and
        // differ only in endpoint.
        params.put("actionCardId", actionCardId);
        params.put("productId", productId);

        getWithHeaders(UrlConfig.mleGetByCardUrl, getAuthHeaders(), params, callback);
    }

    //根据问题编号获取问题详情
    public static void getOcrQuestion(String actionCardId, String productId, LoadingCallback<QuestionBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("actionCardId", actionCardId);
        params.put("productId", productId);

        getWithHeaders(UrlConfig.ocrGetByCardUrl, getAuthHeaders(), params, callback);
    }

    public static void getPushToken(LoadingCallback<LoginBean> callback) {
        getWithHeaders(UrlConfig.adminTokenUrl, getAuthHeaders(), null, callback);
    }

    //获取用户列表
    public static void getRandomServicers(LoadingCallback<UserListBean> callback) {
        getWithHeaders(UrlConfig.randomServicerListUrl, getAuthHeaders(), null, callback);
    }

    //选择房间
    public static void getPullToken(String roomId, LoadingCallback<LoginBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomId);

        // Sends the room id as a query parameter and expects a LoginBean, the same response type
        // startLive and joinLive use.
        getWithHeaders(UrlConfig.userTokenUrl, getAuthHeaders(), params, callback);
    }

    //获得市列表
    public static void getDistrictsByCity(String cityId, LoadingCallback<CityBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("cityId", cityId);

        getWithHeaders(UrlConfig.districtListUrl, getAuthHeaders(), params, callback);
    }

    //根据问题编号获取问题详情
    public static void getDemQuestion(String actionCardId, String productId, LoadingCallback<QuestionBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("actionCardId", actionCardId);
        params.put("productId", productId);

        getWithHeaders(UrlConfig.demGetByCardUrl, getAuthHeaders(), params, callback);
    }

    //根据问题的索引获取内容
    public static void getLogQuestion(String actionCardId, String productId, LoadingCallback<QuestionBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("actionCardId", actionCardId);
        params.put("productId", productId);

        getWithHeaders(UrlConfig.logGetByCardUrl, getAuthHeaders(), params, callback);
    }

    //资料接口
    public static void setPictureBookOpenId(Context context, String openId, TextCallback callback) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("openId", openId);

        postJson(context, UrlConfig.pictureBookSetOpenIdUrl, postData, callback);
    }

    //房间信息接口
    public static void checkLiveStatus(Context context, String roomId, TextCallback callback) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("roomId", roomId);

        // Unlike the GET room calls, this goes through postJson, so it may show a dialog and the
        // response arrives as raw text.
        postJson(context, UrlConfig.userSpentUrl, postData, callback);
    }

    //服务者信息
    public static void getUserStep(LoadingCallback<UserBean> callback) {
        getWithHeaders(UrlConfig.userStepUrl, getAuthHeaders(), null, callback);
    }

    //获取反应数据分页
    public static void getPhDataPage(int page, int rowsPrePage, LoadingCallback<PHDataBean> callback) {
        Map<String, String> params = new HashMap<>();
        // Numbers are sent as strings: getPhDataPage(2, 20) sends page=2 and rowsPrePage=20 in
        // camelCase, while getLiveList and getDataForTime send the same value as rows_pre_page.
        params.put("page", page + "");
        params.put("rowsPrePage", rowsPrePage + "");

        getWithHeaders(UrlConfig.userMediaListUrl, getAuthHeaders(), params, callback);
    }

    //获取电驴珠统计信息
    public static void getChargeByInvite(String inviteCode, LoadingCallback<ChargeBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("inviteCode", inviteCode);

        getWithHeaders(UrlConfig.userMediaChargeByInviteCodeUrl, getAuthHeaders(), params, callback);
    }

    public static Map<String, String> getAuthHeaders() {
        // The token comes from the user info preferences with an empty default, so before login,
        // or after a 403 clears them, no header is added.
        String token = SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, "");

        // A new map is built on each call, so a caller that adds entries does not affect other
        // requests.
        HashMap<String, String> headers = new HashMap<>();

        if (!ViewUtil.isEmpty(token)) {
            headers.put("JWTForFront", token);
        }

        return headers;
    }

    //获取用户表达小组
    public static void getGroupList(LoadingCallback<GroupListBean> callback) {
        getWithHeaders(UrlConfig.userMediaGroupListUrl, getAuthHeaders(), null, callback);
    }

    //获取用户表达详情
    public static void getPhDataDetail(String umId, LoadingCallback<PHDataDetailBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("umId", umId);

        // Same umId query as getPhDataDetailByUm, against a different endpoint and with the same
        // response type.
        getWithHeaders(UrlConfig.userMediaDetailUrl, getAuthHeaders(), params, callback);
    }

    //所有表达
    public static void getPhDataList(int page, int rowsPrePage, LoadingCallback<PHDataBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("rowsPrePage", rowsPrePage + "");

        getWithHeaders(UrlConfig.userMediaEListAllUrl, getAuthHeaders(), params, callback);
    }

    //更新用户资料
    public static void updateUserProfile(Context context, String nickname, String avatar, String birthday, int gender, String inviteCode, String provinceId, String cityId, String districtId, TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("birthday", birthday);
        // gender is converted to a string, so 1 is sent as "1".
        params.put("gender", gender + "");
        params.put("inviteCode", inviteCode);
        params.put("provinceId", provinceId);
        params.put("cityId", cityId);
        // The district id goes out under the key districId exactly as written, so renaming the key
        // changes the request.
        params.put("districId", districtId);

        postJson(context, UrlConfig.userUpdateUrl, params, callback);
    }

    /**
     * 提交, 接受反馈后 播放的语音
     */
    public static void submitVoiceFeedback(Context context, String eId, String voiceUrl, String content, TextCallback callback) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("eId", eId);
        postData.put("voiceUrl", voiceUrl);
        postData.put("content", content);

        // Posts the voice link and text for an existing item identified by eId; the response is
        // handled only by postJson's status rules.
        postJson(context, UrlConfig.userMediaEUpdateAuditUrl, postData, callback);
    }

    //基本信息
    public static void updateBasicProfile(Context context, String nickname, String avatar, String birthday, int gender, TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("avatar", avatar);
        params.put("birthday", birthday);
        // A shorter form of updateUserProfile without invite code or region fields, sent to a
        // different endpoint.
        params.put("gender", gender + "");

        postJson(context, UrlConfig.userChangeInfoUrl, params, callback);
    }

    public static void getDataForTime(int page, String createDate, int rowsPrePage, LoadingCallback<DataForTimeBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // This endpoint takes snake case keys, so page 1 with 20 rows and a create date sends
        // page=1, rows_pre_page=20 and create_date as given.
        params.put("rows_pre_page", rowsPrePage + "");
        params.put("create_date", createDate);

        getWithHeaders(UrlConfig.userLogListUrl, getAuthHeaders(), params, callback);
    }

    public static void submitLog(Context context, String logContent, String beginTime, String endTime,
                                 long duration, TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("logContent", logContent);
        params.put("duration", duration + "");
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);

        // Posts logContent with the timing fields; duration becomes a string as in the other
        // submissions.
        postJson(context, UrlConfig.pictureBookHadReadUrl, params, callback);
    }

    public static void getActivityData(Context context, String beginDate, String endDate, TextCallback callback) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("beginDate", beginDate);
        postData.put("endDate", endDate);

        // The date range is sent as the two strings given, with no check here that beginDate
        // precedes endDate.
        postJson(context, UrlConfig.userActivityDataUrl, postData, callback);
    }

    //根据问题编号获取问题详情
    public static void getAnsQuestion(String actionCardId, String productId, LoadingCallback<QuestionBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("actionCardId", actionCardId);
        params.put("productId", productId);

        getWithHeaders(UrlConfig.ansGetByCardUrl, getAuthHeaders(), params, callback);
    }

    //提交反应采集数据
    public static void submitAnsAnswer(Context context, String beginTime, String endTime,
                                          long duration, String userChoiceCardId, String pId,
                                          TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        params.put("duration", duration + "");
        params.put("userChoiceCardId", userChoiceCardId);
        params.put("pId", pId);

        postJson(context, UrlConfig.ansRespondUrl, params, callback);
    }

    public static void submitRealNameAuth(Context context, String realname, String idCard, int age,
                                          String work, String photo, String houseName,
                                          TextCallback callback) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("realname", realname);
        postData.put("idCard", idCard);
        // age is put in as an Integer, so it is serialized as a JSON number: 30 becomes 30, not
        // "30".
        postData.put("age", age);
        postData.put("work", work);
        postData.put("photo", photo);
        postData.put("houseName", houseName);

        postJson(context, UrlConfig.nannyApplyUrl, postData, callback);
    }

    //获取直播列表
    public static void getLiveList(int page, int rowsPrePage, LoadingCallback<LiveListBean> callback) {

        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("rows_pre_page", rowsPrePage + "");

        // Uses snake case rows_pre_page like getDataForTime, so getLiveList(1, 10) sends page=1
        // and rows_pre_page=10.
        getWithHeaders(UrlConfig.listActivateByRpcUrl, getAuthHeaders(), params, callback);
    }

    public static void searchServicers(Context context, String nickname, TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("nickname", nickname);

        // The nickname search uses a POST with the name in the JSON body rather than a GET query.
        postJson(context, UrlConfig.findAllServicerUrl, params, callback);
    }

    //展示banner图
    public static void getBanners(LoadingCallback<BannerBean> callback) {
        getWithHeaders(UrlConfig.bannerListUrl, getAuthHeaders(), null, callback);
    }

    //获取用户详情
    public static void getServicerById(String servicerId, LoadingCallback<UserBean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("servicerId", servicerId);

        // Looks up one servicer by id and returns a UserBean, the same type as getCurrentUser.
        getWithHeaders(UrlConfig.servicerDetailUrl, getAuthHeaders(), params, callback);
    }

    /**
     * 创建 表达
     */
    public static void publishMedia(Context context, String mediaType, String mediaUrl, String voiceUrl, String title, String content, int chargeActivityId, String inviteCode, TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("mediaType", mediaType);
        params.put("mediaUrl", mediaUrl);
        params.put("voiceUrl", voiceUrl);
        params.put("title", title);
        params.put("content", content);
        // chargeActivityId is always sent as a string, so 0 becomes "0" and is still included.
        params.put("chargeActivityId", chargeActivityId + "");

        // 邀请码仅在非空时提交
        if (!ViewUtil.isEmpty(inviteCode)) {
            params.put("inviteCode", inviteCode);
        }

        postJson(context, UrlConfig.userMediaCreateUrl, params, callback);
    }

    //提交评价
    public static void submitEvaluation(Context context, int eId, int attitude, int level, int recognition, TextCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // All four values become strings, so an eId of 7 goes out as "7".
        params.put("eId", eId + "");
        params.put("attitude", attitude + "");
        params.put("level", level + "");
        params.put("recognition", recognition + "");

        postJson(context, UrlConfig.userMediaSetCommentUrl, params, callback);
    }

    /**
     * 更新 反馈语音
     */
    public static void submitUmVoice(Context context, String umId, String voiceUrl, String content, TextCallback callback) {
        Map<String, Object> postData = new HashMap<>();
        postData.put("umId", umId);
        postData.put("voiceUrl", voiceUrl);
        postData.put("content", content);

        // Mirrors submitVoiceFeedback with umId in place of eId and a different endpoint.
        postJson(context, UrlConfig.userMediaEAuditUrl, postData, callback);
    }

    //获取聊天记录
    public static void getChatLog(Context context, int targetId, int page, int rowsPrePage, TextCallback callback) {
        Map<String, Object> postData = new HashMap<>();
        // Unlike most bodies here, the ints go in unconverted, so targetId, page and rows_pre_page
        // become JSON numbers.
        postData.put("targetId", targetId);
        postData.put("page", page);
        postData.put("rows_pre_page", rowsPrePage);

        postJson(context, UrlConfig.chatLogListByCreateDateUrl, postData, callback);
    }
}
