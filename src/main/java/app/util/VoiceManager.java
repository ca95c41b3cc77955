/*
 * Drives three speech engines held in static fields: wake-word detection, speech recognition and
 * text to speech. Each engine object is created on first use and kept across calls, and the stop
 * and release methods drop what they hold so the next start sets it up again. Listeners are
 * registered only when the engine or the listener slot is empty, so a listener passed while one is
 * already in place goes unused.
 */
package app.util;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import app.net.api.ApiService;

import java.util.HashMap;
import java.util.Map;

public class VoiceManager {

    private static EventListener asrListener;
    private static EventManager wakeUpManager;
    private static EventManager asrManager;

    private static SpeechSynthesizer ttsSynthesizer;//语音播报对象

    private static String textModelName = "bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat";//离线语音文本模型文件
    private static String voiceModelName = "bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat";//离线语音声音模型文件

    static {
        String textModelPath = "/sdcard/baiduTTS/" + textModelName;
        String voiceModelPath = "/sdcard/baiduTTS/" + voiceModelName;
    }


    public static void initWakeUp(Context context, EventListener eventListener) {
        // The listener is registered only when the manager is created; the engine is started on
        // every call.
        if (wakeUpManager == null) {
            wakeUpManager = EventManagerFactory.create(context, "wp");
            wakeUpManager.registerListener(eventListener);
        }
        startWakeUpEngine();
    }

    public static void stopWakeUp() {
        if (wakeUpManager != null) {
            wakeUpManager.send("wp.stop", null, null, 0, 0);
            // Clearing the field makes the next initWakeUp create a new manager and register that
            // call's listener.
            wakeUpManager = null;
        }
    }

    public static void releaseTts() {
        // The field is nulled after release, so the next speak sets the synthesizer up again.
        if (ttsSynthesizer != null) {
            ttsSynthesizer.release();
            ttsSynthesizer = null;
        }
    }

    /**
     * Requires wakeUpManager to be set, which initWakeUp ensures before it calls this. The keyword
     * file is read from the app assets, and the params are sent as JSON built by Gson.
     */
    private static void startWakeUpEngine() {
        Map<String, Object> params = new HashMap<>();
        params.put("kws-file", "assets://WakeUp.bin");
        wakeUpManager.send("wp.start", ApiService.getGson().toJson(params), null, 0, 0);
    }

    public static void startAsr(Context ctx,  String eventPath, EventListener eventListener) {
        if (asrManager == null) {
            asrManager = EventManagerFactory.create(ctx, "asr");
        }
        // Only the first listener passed since the last stopAsr is registered; later ones are
        // ignored until stopAsr clears the slot.
        if (asrListener == null) {
            asrListener = eventListener;
            asrManager.registerListener(asrListener);
        }
        // eventPath is placed into the outfile field of this JSON parameter string.
        String params = "{\"accept-audio-data\":true,\"outfile\":\""+eventPath+"\",\"disable-punctuation\":false,\"accept-audio-volume\":false,\"pid\":1537}";
        asrManager.send("asr.start", params, null, 0, 0);
    }

    public static void stopAsr() {
        if (asrManager != null) {
            // Sends stop and then cancel, and unregisters the listener; the manager itself is kept
            // for the next startAsr.
            asrManager.send("asr.stop", null, null, 0, 0);
            asrManager.send("asr.cancel", null, null, 0, 0);
            asrManager.unregisterListener(asrListener);
            asrListener = null;
        }
    }

    public static void speak(Context context, String message, SpeechSynthesizerListener listener) {
        // The synthesizer is set up once, with its listener, and initialized and authorized in
        // online mode. Later calls reuse it and ignore their listener until releaseTts clears it.
        if (ttsSynthesizer == null) {
            ttsSynthesizer = SpeechSynthesizer.getInstance();
            ttsSynthesizer.setContext(context);
            ttsSynthesizer.setAppId("YOUR_APP_ID");
            ttsSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
            ttsSynthesizer.setParam(SpeechSynthesizer.PARAM_AUTH_SN, "YOUR_AUTH_SN");
            ttsSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
            ttsSynthesizer.initTts(TtsMode.ONLINE);
            ttsSynthesizer.auth(TtsMode.ONLINE);
            ttsSynthesizer.setSpeechSynthesizerListener(listener);
        }
        ttsSynthesizer.speak(message);
    }
}
