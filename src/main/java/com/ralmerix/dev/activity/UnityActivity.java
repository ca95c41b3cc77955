/*
 * Hosts a Unity player in an activity and forwards lifecycle, configuration, memory, focus and
 * input events to it, mostly by direct pass-through. On create, the player is built before the
 * base setup runs, and a "-2" face message is sent at once. After that, a timed run of face
 * changes goes out both to Unity's "Canvas" object and to FaceHelper. The faceHandler queue links
 * that schedule to teardown: onDestroy empties it before the player quits.
 */
package com.ralmerix.dev.activity;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralmerix.dev.R;
import com.unity3d.player.UnityPlayer;

import app.util.ViewUtil;
import common.base.core.utils.helper.FaceHelper;

public class UnityActivity extends BaseActivity {

	private UnityPlayer unityPlayer;
	// The face changes still due are dropped when the screen is destroyed.
	private Handler faceHandler = new Handler();

	/**
	 * Posts seven one-shot runnables at 12, 18, 24, 30, 36, 42 and 48 seconds after the call,
	 * stepping the face from "2" to "8". Each runnable sends the value to Unity and then stores
	 * the same value through FaceHelper, so both sides hold the same face.
	 */
	private void scheduleFaceChanges() {
		faceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "2");
				FaceHelper.setFace(context, "2");
			}
		}, 12000);
		faceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "3");
				FaceHelper.setFace(context, "3");
			}
		}, 18000);
		faceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "4");
				FaceHelper.setFace(context, "4");
			}
		}, 24000);
		faceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "5");
				FaceHelper.setFace(context, "5");
			}
		}, 30000);
		faceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "6");
				FaceHelper.setFace(context, "6");
			}
		}, 36000);
		faceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "7");
				FaceHelper.setFace(context, "7");
			}
		}, 42000);
		faceHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "8");
				FaceHelper.setFace(context, "8");
			}
		}, 48000);
	}

	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		// Only ACTION_MULTIPLE events go straight to Unity here; other key events take the normal
		// dispatch path, which can reach onKeyDown and onKeyUp below.
		if (keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
			return unityPlayer.injectEvent(keyEvent);
		}
		return super.dispatchKeyEvent(keyEvent);
	}

	@Override
	protected View createContentView() {
		ViewGroup viewGroup = (ViewGroup) ViewUtil.inflate(context, R.layout.activity_unity);
		// The Unity view is added after the inflated layout's own children, and its height is then
		// fixed at 200 dp.
		View view = unityPlayer.getView();
		viewGroup.addView(view);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = ViewUtil.dpToPx(200);
		view.setLayoutParams(layoutParams);
		return viewGroup;
	}

	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		unityPlayer.configurationChanged(configuration);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		// It must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// createContentView reads unityPlayer, so the player has to exist before the base onCreate
		// runs.
		unityPlayer = new UnityPlayer(this);
		super.onCreate(bundle);
		// For the Unity surface.
		getWindow().setFormat(PixelFormat.RGBX_8888);
		// This first face value goes out immediately, 12 seconds before the first scheduled step.
		UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", "-2");
		scheduleFaceChanges();
	}

	protected void onDestroy() {
		// Clearing the queue before quit keeps any pending runnable from messaging a player that
		// has already shut down.
		faceHandler.removeCallbacksAndMessages(null);
		unityPlayer.quit();
		super.onDestroy();
	}

	public boolean onGenericMotionEvent(MotionEvent motionEvent) {
		return unityPlayer.injectEvent(motionEvent);
	}

	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back key ends the whole process
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Process.killProcess(Process.myPid());
			return true;
		}
		return unityPlayer.injectEvent(keyEvent);
	}

	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
		return unityPlayer.injectEvent(keyEvent);
	}

	public void onLowMemory() {
		super.onLowMemory();
		unityPlayer.lowMemory();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the newest intent so that later getIntent calls return it rather than the launch
		// intent.
		setIntent(intent);
	}

	protected void onPause() {
		super.onPause();
		unityPlayer.pause();
	}

	protected void onResume() {
		super.onResume();
		unityPlayer.resume();
	}

	public boolean onTouchEvent(MotionEvent motionEvent) {
		return unityPlayer.injectEvent(motionEvent);
	}

	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Lighter trim levels are not passed to Unity.
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
			unityPlayer.lowMemory();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		unityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	protected void initViews(Bundle bundle) {
	}
}
