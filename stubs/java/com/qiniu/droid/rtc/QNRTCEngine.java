/*
 * Stand-in for the Qiniu RTC SDK's engine (QNDroidRTC, a jar with native libraries; no registry serves it).
 * No media and no network: engines of one process that join the same room see each other's users and published
 * tracks, and every event reaches the listener on the main thread, as the SDK delivers them. The room token is
 * read as Qiniu writes it, "accessKey:sign:" + URL-safe Base64 of {"roomName":..., "userId":...}.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QNRTCEngine {
    private static final Map<String, List<QNRTCEngine>> rooms = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QNTrackInfo> published = new ArrayList<>();
    private QNRTCEngineEventListener listener;
    private boolean autoSubscribe = true;
    private String roomName;
    private String userId;

    private interface Event {
        void deliver(QNRTCEngineEventListener listener);
    }

    public static QNRTCEngine createEngine(Context context) {
        return new QNRTCEngine();
    }

    private void post(Event event) {
        handler.post(() -> {
            if (listener != null) {
                event.deliver(listener);
            }
        });
    }

    private List<QNRTCEngine> others() {
        List<QNRTCEngine> others = new ArrayList<>(rooms.get(roomName));
        others.remove(this);
        return others;
    }

    public void setEventListener(QNRTCEngineEventListener listener) {
        this.listener = listener;
    }

    public void setAutoSubscribe(boolean autoSubscribe) {
        this.autoSubscribe = autoSubscribe;
    }

    /**
     * The setting is ignored, whereas the SDK applies the beauty filter to the local camera video.
     */
    public void setBeauty(QNBeautySetting setting) {
    }

    public QNTrackInfoBuilder createTrackInfoBuilder() {
        return new QNTrackInfoBuilder();
    }

    public void setRenderWindow(QNTrackInfo track, QNSurfaceView view) {
        view.render(track);
    }

    public void joinRoom(String token) {
        try {
            String claims = token.substring(token.lastIndexOf(':') + 1);
            JSONObject access = new JSONObject(new String(Base64.decode(claims, Base64.URL_SAFE), "UTF-8"));
            roomName = access.getString("roomName");
            userId = access.getString("userId");
        } catch (Exception e) {
            post(l -> l.onError(10001, "invalid room token"));
            return;
        }
        post(l -> l.onRoomStateChanged(QNRoomState.CONNECTING));
        if (!rooms.containsKey(roomName)) {
            rooms.put(roomName, new ArrayList<>());
        }
        rooms.get(roomName).add(this);
        post(l -> l.onRoomStateChanged(QNRoomState.CONNECTED));
        for (QNRTCEngine other : others()) {
            other.post(l -> l.onRemoteUserJoined(userId, ""));
            post(l -> l.onRemoteUserJoined(other.userId, ""));
            if (!other.published.isEmpty()) {
                remotePublished(other.userId, new ArrayList<>(other.published));
            }
        }
    }

    private void remotePublished(String remoteUserId, List<QNTrackInfo> tracks) {
        post(l -> {
            l.onRemotePublished(remoteUserId, tracks);
            if (autoSubscribe) {
                subscribeTracks(tracks);
            }
        });
    }

    public void publishTracks(List<QNTrackInfo> tracks) {
        for (QNTrackInfo track : tracks) {
            track.userId = userId;
        }
        published.removeAll(tracks);
        published.addAll(tracks);
        post(l -> l.onLocalPublished(tracks));
        for (QNRTCEngine other : others()) {
            other.remotePublished(userId, tracks);
        }
    }

    public void unPublishTracks(List<QNTrackInfo> tracks) {
        published.removeAll(tracks);
        for (QNRTCEngine other : others()) {
            other.post(l -> l.onRemoteUnpublished(userId, tracks));
        }
    }

    public void subscribeTracks(List<QNTrackInfo> tracks) {
        post(l -> l.onSubscribed(tracks.get(0).getUserId(), tracks));
    }

    public void leaveRoom() {
        if (roomName == null || !rooms.get(roomName).contains(this)) {
            return;
        }
        if (!published.isEmpty()) {
            unPublishTracks(new ArrayList<>(published));
        }
        for (QNRTCEngine other : others()) {
            other.post(l -> l.onRemoteUserLeft(userId));
        }
        rooms.get(roomName).remove(this);
        post(QNRTCEngineEventListener::onRoomLeft);
    }

    public void destroy() {
        leaveRoom();
        listener = null;
    }
}
