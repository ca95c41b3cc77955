package app.websocket;

import com.ralmerix.dev.bean.WebSocketBean;

import org.greenrobot.eventbus.EventBus;

import app.config.UrlConfig;
import app.net.api.ApiService;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The chat's websocket. The first send opens it with the login header; every frame that arrives is
 * read as a WebSocketBean and posted on the default EventBus. After a failure or a close the next
 * send opens a new one.
 */
public class WebSocketSender {

    private static WebSocket socket;

    public static synchronized void send(WebSocketBean bean) {
        if (socket == null) {
            Request request = new Request.Builder()
                    .url(UrlConfig.websocketUrl)
                    .headers(Headers.of(ApiService.getAuthHeaders()))
                    .build();
            socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    EventBus.getDefault().post(ApiService.getGson().fromJson(text, WebSocketBean.class));
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    closed(webSocket);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    t.printStackTrace();
                    closed(webSocket);
                }
            });
        }
        socket.send(ApiService.getGson().toJson(bean));
    }

    private static synchronized void closed(WebSocket webSocket) {
        if (socket == webSocket) {
            socket = null;
        }
    }
}
