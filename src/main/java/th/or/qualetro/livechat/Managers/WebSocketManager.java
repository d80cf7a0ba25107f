/*
 * Keeps one chat WebSocket for the whole app behind a lazily created shared instance. connectChat
 * opens a socket to a base URL plus the channel name and relays opening, text frames, full closing
 * and failures to a ChatListener. sendMessage and sendConnectedMessage write JSON objects with
 * sender, text and realtime keys to the held socket, and disconnectChat cancels it, so connectChat
 * has to run before any of them.
 */
package th.or.qualetro.livechat.Managers;

import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one OkHttp WebSocket at a time; each connectChat call ends and replaces the one held, and
 * socket events are forwarded to a ChatListener.
 */
public class WebSocketManager {
    private String TAG = getClass().getSimpleName();

    private WebSocket webSocket;
    private static WebSocketManager instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static WebSocketManager getInstance() {
        if (instance == null)
            instance = new WebSocketManager();
        return instance;
    }

    public void connectChat(String chatChannel, final ChatListener listener) {
        // OkHttp's cancel drops the old connection at once and discards its queued outgoing
        // messages; the field is then cleared for the new socket.
        if (webSocket != null) {
            webSocket.cancel();
            webSocket = null;
        }
        Request request = new Request.Builder()
                .url(System.getProperty("livechat.chat.url", "wss://chat-server.example/ws/") + chatChannel)
                .build();

        // OkHttp calls these methods on its own background thread, so a ChatListener that touches
        // views has to move to the main thread itself.
        WebSocketListener webSocketListener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                Log.d(TAG, "onOpen: " + response.message());
                // The socket can open or fail before newWebSocket below has returned it; an ended
                // earlier socket's late events leave the new one held.
                if (WebSocketManager.this.webSocket == null) WebSocketManager.this.webSocket = webSocket;
                listener.onOpen(response.message());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Log.d(TAG, "onMessage: " + text);
                listener.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are only logged and never reach the listener.
                Log.d(TAG, "onMessage: ByteString");
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Log.d(TAG, "onClosed: " + reason);
                // The listener hears about a close only here, once both sides have finished;
                // onClosing below just logs.
                listener.onClose();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                if (WebSocketManager.this.webSocket == null) WebSocketManager.this.webSocket = webSocket;
                listener.onFail(t.getMessage());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                Log.d(TAG, "onClosing: " + reason);
            }
        };

        OkHttpClient client = new OkHttpClient();
        // newWebSocket returns at once and connects in the background, and each call builds a
        // fresh client.
        webSocket = client.newWebSocket(request, webSocketListener);
    }

    /**
     * For example, sendMessage("hi", true) sends {"sender":"client","text":"hi","realtime":true}.
     */
    public void sendMessage(String message, boolean realtime) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sender", "client");
            jsonObject.put("text", message);
            jsonObject.put("realtime", realtime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(jsonObject.toString());
    }

    /**
     * Sends the fixed text clientconnect with sender automessage and realtime false, in the same
     * JSON shape as sendMessage.
     */
    public void sendConnectedMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sender", "automessage");
            jsonObject.put("text", "clientconnect");
            jsonObject.put("realtime", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocket.send(jsonObject.toString());
    }

    public interface ChatListener {
        void onMessage(String message);

        void onOpen(String message);

        void onClose();

        void onFail(String message);
    }

    /**
     * Leaves the cancelled socket in the field; the next connectChat cancels it again and replaces
     * it.
     */
    public void disconnectChat() {
        webSocket.cancel();
    }
}
