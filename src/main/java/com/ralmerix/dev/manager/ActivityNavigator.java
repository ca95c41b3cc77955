/*
 * Static launchers, one per screen, that build an explicit Intent for the target Activity, attach
 * the caller's values as extras and start it from the given Context. Most extra keys come from
 * constants or fields on the target class and a few are literal strings, so sender and reader must
 * agree on each key and its type. The class holds no state and the helpers do not depend on one
 * another, so they can be called in any order. Recent Android versions reject a start from a
 * non-Activity Context unless FLAG_ACTIVITY_NEW_TASK is set, and no helper adds it, so callers
 * pass an Activity.
 */
package com.ralmerix.dev.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralmerix.dev.activity.AnimatorActivity;
import com.ralmerix.dev.activity.AnsGameActivity;
import com.ralmerix.dev.activity.CheckDBJActivity;
import com.ralmerix.dev.activity.CityActivity;
import com.ralmerix.dev.activity.CustomCaptureActivity;
import com.ralmerix.dev.activity.DBJSuccessActivity;
import com.ralmerix.dev.activity.DateDetailActivity;
import com.ralmerix.dev.activity.DemGameActivity;
import com.ralmerix.dev.activity.EditActivity;
import com.ralmerix.dev.activity.ImagePagerActivity;
import com.ralmerix.dev.activity.InitActivity;
import com.ralmerix.dev.activity.LiveListActivity;
import com.ralmerix.dev.activity.LivePullActivity;
import com.ralmerix.dev.activity.LivePushActivity;
import com.ralmerix.dev.activity.LogGameActivity;
import com.ralmerix.dev.activity.LoginActivity;
import com.ralmerix.dev.activity.MOGameActivity;
import com.ralmerix.dev.activity.MineActivity;
import com.ralmerix.dev.activity.PHActivity;
import com.ralmerix.dev.activity.PersonCheckActivity;
import com.ralmerix.dev.activity.PrepareGameActivity;
import com.ralmerix.dev.activity.PreviewActivity;
import com.ralmerix.dev.activity.ReadActivity;
import com.ralmerix.dev.activity.RegisterActivity;
import com.ralmerix.dev.activity.ScanGameActivity;
import com.ralmerix.dev.activity.TeacherPHDetailActivity;
import com.ralmerix.dev.activity.TeacherPHListActivity;
import com.ralmerix.dev.activity.TimerGameActivity;
import com.ralmerix.dev.activity.UploadPHActivity;
import com.ralmerix.dev.activity.UserDetailActivity;
import com.ralmerix.dev.activity.UserListActivity;
import com.ralmerix.dev.activity.WebActivity;
import com.google.zxing.integration.android.IntentIntegrator;

public class ActivityNavigator {

    /**
     * No launch flags are set, so each call pushes a fresh instance on top of the caller even when
     * one is already open; the same holds for each helper here that builds its own Intent, except
     * startInitActivity and startPrepareGameActivity.
     */
    public static void startCheckDBJActivity(Context context) {
        Intent intent = new Intent(context, CheckDBJActivity.class);
        context.startActivity(intent);
    }

    public static void startCityActivity(Context context) {
        Intent intent = new Intent(context, CityActivity.class);
        context.startActivity(intent);
    }

    public static void startEditActivity(Context context) {
        Intent intent = new Intent(context, EditActivity.class);
        context.startActivity(intent);
    }

    /**
     * A home screen already in the stack comes back to the front with the screens above it closed,
     * so going home (DBJSuccessActivity's back) does not pile up copies.
     */
    public static void startInitActivity(Context context) {
        Intent intent = new Intent(context, InitActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void startUploadPHActivity(Context context, String id) {
        Intent intent = new Intent(context, UploadPHActivity.class);
        // The id goes under UploadPHActivity's own key constant, so a renamed key needs no change
        // here; a null id is stored as a null extra and getStringExtra hands back null for it.
        intent.putExtra(UploadPHActivity.PH_ID_KEY, id);
        context.startActivity(intent);
    }

    public static void startPHActivity(Context context) {
        Intent intent = new Intent(context, PHActivity.class);
        context.startActivity(intent);
    }

    public static void startWebActivity(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // The url is passed on unchecked, so a null or empty string reaches WebActivity as it is.
        intent.putExtra(WebActivity.URL_KEY, url);
        context.startActivity(intent);
    }

    public static void startPersonCheckActivity(Context context) {
        Intent intent = new Intent(context, PersonCheckActivity.class);
        context.startActivity(intent);
    }

    public static void startPreviewActivity(Context context) {
        Intent intent = new Intent(context, PreviewActivity.class);
        context.startActivity(intent);
    }

    public static void startReadActivity(Context context) {
        Intent intent = new Intent(context, ReadActivity.class);
        context.startActivity(intent);
    }

    public static void startRegisterActivity(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    public static void startTeacherPHListActivity(Context context) {
        Intent intent = new Intent(context, TeacherPHListActivity.class);
        context.startActivity(intent);
    }

    public static void startTimerGameActivity(Context context) {
        Intent intent = new Intent(context, TimerGameActivity.class);
        context.startActivity(intent);
    }

    public static void startUserListActivity(Context context) {
        Intent intent = new Intent(context, UserListActivity.class);
        context.startActivity(intent);
    }

    public static void startDBJSuccessActivity(Context context, int state) {
        Intent intent = new Intent(context, DBJSuccessActivity.class);
        // The key is the literal "state", not a constant, so DBJSuccessActivity must read exactly
        // that string with getIntExtra, and a missing key yields whatever default it passes there.
        intent.putExtra("state", state);
        context.startActivity(intent);
    }

    public static void startDateDetailActivity(Context context, String date) {
        Intent intent = new Intent(context, DateDetailActivity.class);
        // The date string goes through unparsed, so its format is whatever the caller built.
        intent.putExtra(DateDetailActivity.EXTRA_DATE, date);
        context.startActivity(intent);
    }

    /**
     * Product id and card id travel together under the target's own key constants; the Dem, Log and
     * MO game launchers follow the same pattern.
     */
    public static void startScanGameActivity(Context context, String productId, String cardId) {
        Intent intent = new Intent(context, ScanGameActivity.class);
        intent.putExtra(ScanGameActivity.EXTRA_PRODUCT_ID, productId);
        intent.putExtra(ScanGameActivity.EXTRA_CARD_ID, cardId);
        context.startActivity(intent);
    }

    public static void startTeacherPHDetailActivity(Context context, String id) {
        Intent intent = new Intent(context, TeacherPHDetailActivity.class);
        intent.putExtra(TeacherPHDetailActivity.EXTRA_PH_ID, id);
        context.startActivity(intent);
    }

    public static void startUserDetailActivity(Context context, String userId) {
        Intent intent = new Intent(context, UserDetailActivity.class);
        // userId travels as a String extra under UserDetailActivity.USER_ID, and the String
        // parameter keeps callers from storing a number under that key.
        intent.putExtra(UserDetailActivity.USER_ID, userId);
        context.startActivity(intent);
    }

    public static void startImagePagerActivity(Context context, String image) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        // Only one image string is passed, under the literal key "url"; this helper sends no list
        // and no start position.
        intent.putExtra("url", image);
        context.startActivity(intent);
    }

    public static void startMineActivity(Context context) {
        Intent intent = new Intent(context, MineActivity.class);
        context.startActivity(intent);
    }

    public static void startPeiLiaoActivity(Context context) {
        // Opens LiveListActivity, not a class named after this method.
        Intent intent = new Intent(context, LiveListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Unlike the other helpers this needs an Activity and builds no Intent itself: it hands
     * CustomCaptureActivity and the camera to scan with (0 back, 1 front) to the integrator.
     */
    public static void startCustomCaptureActivity(Activity activity, int cameraId) {
        IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
        intentIntegrator.setCaptureActivity(CustomCaptureActivity.class);
        intentIntegrator.setCameraId(cameraId);
        // These setters only configure the integrator, so they must run before initiateScan, which
        // builds and sends the scan Intent from them.
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setBeepEnabled(false);
        // The scan result comes back to this activity's onActivityResult, where
        // IntentIntegrator.parseActivityResult decodes it; this is the only helper here whose
        // screen returns a result.
        intentIntegrator.initiateScan();
    }

    public static void startDemGameActivity(Context context, String productId, String cardId) {
        Intent intent = new Intent(context, DemGameActivity.class);
        intent.putExtra(DemGameActivity.EXTRA_PRODUCT_ID, productId);
        intent.putExtra(DemGameActivity.EXTRA_CARD_ID, cardId);
        context.startActivity(intent);
    }

    public static void startLogGameActivity(Context context, String productId, String cardId) {
        Intent intent = new Intent(context, LogGameActivity.class);
        intent.putExtra(LogGameActivity.EXTRA_PRODUCT_ID, productId);
        intent.putExtra(LogGameActivity.EXTRA_CARD_ID, cardId);
        context.startActivity(intent);
    }

    public static void startLivePushActivity(Context context, String pushToken) {
        Intent intent = new Intent(context, LivePushActivity.class);
        // The token travels under the literal key "push_token", so LivePushActivity must read that
        // exact spelling.
        intent.putExtra("push_token", pushToken);
        context.startActivity(intent);
    }

    /**
     * Stored as a boolean extra; the reader needs getBooleanExtra, and a missing extra reads as
     * the default it passes. A hub already in the stack comes back to the front (onNewIntent) with
     * the game screens above it closed, so copies do not pile up.
     */
    public static void startPrepareGameActivity(Context context, boolean isChuangGuang) {
        Intent intent = new Intent(context, PrepareGameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(PrepareGameActivity.IS_CHUANG_GUANG_KEY, isChuangGuang);
        context.startActivity(intent);
    }

    /**
     * MOGameActivity also takes the game type ("mle" or "ocr"); AnsGameActivity takes no type.
     */
    public static void startMOGameActivity(Context context, String productId, String type, String cardId) {
        Intent intent = new Intent(context, MOGameActivity.class);
        // Keys come from fields on MOGameActivity, so sender and reader share one definition; the
        // type string is passed through unchecked.
        intent.putExtra(MOGameActivity.productIdExtra, productId);
        intent.putExtra(MOGameActivity.typeExtra, type);
        intent.putExtra(MOGameActivity.cardIdExtra, cardId);
        context.startActivity(intent);
    }

    public static void startAnsGameActivity(Context context, String productId, String cardId) {
        Intent intent = new Intent(context, AnsGameActivity.class);
        // Uses the same key fields as the MOGameActivity launcher but sends no type extra; a null
        // product or card id is stored and read back as null.
        intent.putExtra(AnsGameActivity.productIdExtra, productId);
        intent.putExtra(AnsGameActivity.cardIdExtra, cardId);
        context.startActivity(intent);
    }

    public static void startLivePullActivity(Context context, String liveId, String masterAvatar, String masterNickname, String liveBg) {
        // Four String extras, each under a LivePullActivity constant; none is checked, so a null
        // reaches the screen as a null extra.
        Intent intent = new Intent(context, LivePullActivity.class);
        intent.putExtra(LivePullActivity.EXTRA_LIVE_ID, liveId);
        intent.putExtra(LivePullActivity.EXTRA_MASTER_AVATAR, masterAvatar);
        intent.putExtra(LivePullActivity.EXTRA_MASTER_NICKNAME, masterNickname);
        intent.putExtra(LivePullActivity.EXTRA_LIVE_BG, liveBg);
        context.startActivity(intent);
    }

    public static void startAnimatorActivity(Context context, String url) {
        Intent intent = new Intent(context, AnimatorActivity.class);
        // The url is stored under the key held in AnimatorActivity.mediaUrlExtra, with no check on
        // its value.
        intent.putExtra(AnimatorActivity.mediaUrlExtra, url);
        context.startActivity(intent);
    }
}
