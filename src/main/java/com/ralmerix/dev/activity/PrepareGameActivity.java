/*
 * Scan results arrive as SaoMaEvent on the main thread, since usesEventBus returns true. Both the
 * first launch and each later intent go through offerNextScan. The event handler remembers the
 * game type and product id from a game card, then either starts the game or asks for a question
 * card. startGame sets gameInFront, which stays set until onResume clears it, so scans made inside
 * a game are ignored here.
 */
package com.ralmerix.dev.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.event.SaoMaEvent;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.util.AudioPlayer;
import app.util.ImageLoader;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Game hub. A game card "type_productId" picks the game, as GameActivity's stage 0 reads it; a scan
 * game starts at once, the others wait for a numeric question card (GameActivity's stage 1), whose
 * text is the card id. Each round ends by opening this screen again with IS_CHUANG_GUANG_KEY, which
 * offers the next scan: a question card plays the same game again, a game card picks another.
 */
public class PrepareGameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra read by offerNextScan; a missing extra reads as false, so a plain launch does not open
     * the scanner.
     */
    public static String IS_CHUANG_GUANG_KEY = "is_chuang_guang";
    /**
     * Card prefixes accepted as game cards; "mle" and "ocr" have no case of their own in startGame
     * and go to the default branch with the type passed along.
     */
    private static final List<String> GAME_TYPES = Arrays.asList("scan", "dem", "log", "mle", "ocr", "ans");

    private ImageView centerGif;
    private TextView guideText;
    /**
     * gameType and productId stay set across scans, so a later numeric card plays the game from
     * the last game card; gameType is null until the first valid game card.
     */
    private String gameType;
    private String productId;
    /**
     * Set while a game started here is in front: the scans it asks for are not the hub's.
     */
    private boolean gameInFront;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_prepare_game);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        centerGif = findViewById(R.id.center_gif);
        guideText = findViewById(R.id.yin_dao_txt);
        findViewById(R.id.back_finish).setOnClickListener(this);
        findViewById(R.id.start_scan).setOnClickListener(this);
        ImageLoader.loadResource(context, centerGif, R.drawable.no_say_gif);
        offerNextScan(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later getIntent calls see the newest extras.
        setIntent(intent);
        offerNextScan(intent);
    }

    private void offerNextScan(Intent intent) {
        if (intent.getBooleanExtra(IS_CHUANG_GUANG_KEY, false)) {
            ActivityNavigator.startCustomCaptureActivity(this, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back in front after a game, so scans are the hub's again.
        gameInFront = false;
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_finish) {
            finish();
        } else if (v.getId() == R.id.start_scan) {
            ActivityNavigator.startCustomCaptureActivity(this, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaoMaEvent event) {
        // Scans requested by a running game are not the hub's to handle.
        if (gameInFront) {
            return;
        }
        // For example, "dem_42" gives gameType "dem" and productId "42" and asks for a question
        // card; "scan_5" starts at once with no card id; "a_b_c" splits into 3 parts and falls to
        // the branches below.
        String[] card = event.result.split("_");
        if (card.length == 2 && GAME_TYPES.contains(card[0])) {
            gameType = card[0];
            productId = card[1];
            if (gameType.equals("scan")) {
                startGame(null);
            } else {
                guideText.setText("请扫描题卡");
                ActivityNavigator.startCustomCaptureActivity(this, 1);
            }
        } else if (gameType != null && !gameType.equals("scan") && event.result.matches("\\d+")) {
            startGame(event.result);
        } else {
            ToastUtils.showToastWindow(context, "卡片错误，请重新扫描");
            // The scanner is reopened from the callback given to playAsset, not straight away.
            AudioPlayer.playAsset(context, "hw_tip_7.mp3",
                    mp -> ActivityNavigator.startCustomCaptureActivity(PrepareGameActivity.this, 1));
        }
    }

    private void startGame(String cardId) {
        // Set before the game starts, so a scan arriving while the game is up is skipped.
        gameInFront = true;
        guideText.setText("");
        switch (gameType) {
            case "scan":
                ActivityNavigator.startScanGameActivity(context, productId, cardId);
                break;
            case "dem":
                ActivityNavigator.startDemGameActivity(context, productId, cardId);
                break;
            case "log":
                ActivityNavigator.startLogGameActivity(context, productId, cardId);
                break;
            case "ans":
                ActivityNavigator.startAnsGameActivity(context, productId, cardId);
                break;
            // Covers "mle" and "ocr", the only other values GAME_TYPES lets through.
            default:
                ActivityNavigator.startMOGameActivity(context, productId, gameType, cardId);
                break;
        }
    }
}
