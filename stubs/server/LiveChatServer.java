package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import okio.Buffer;

/**
 * Stands in for the app's own server: the API that ApiClient calls and the chat socket that
 * WebSocketManager opens, in-process on 127.0.0.1 at a free port. It holds the accounts of
 * stubs/server/accounts.json (their Base64 images moved into its image store) and answers only
 * from them and from what it is sent:
 * - POST / with app_id and enc_request (Base64 of a JSON request): operation "login" (username,
 *   password) answers {"success":true,"data":{identification, name, lastname, mobile, email}};
 *   "update_mobile" / "update_email" (identification, password, mobile / email) stores the value
 *   and answers {"success":true,"data":"success"}; a wrong password gets {"success":false}.
 * - POST /api.php with a method field (form or multipart; a multipart file part is stored as an
 *   image and stands as its URL): get_personalize, update_personalize, add_channel, close_thread,
 *   upload_image, send_satisfaction; all answer {"status":"ok",...}, an unknown account or thread
 *   HTTP 404.
 * - GET /images/n.png: a stored image.
 * - /ws/channel: the app's chat socket. Its frames reach the channel's agent (joinAsAgent), its
 *   final (realtime false) frames come back to it, and its automessage (clientconnect) is taken
 *   here. The agent's frames reach the app as they are sent.
 * start() points the app's setting (livechat.api.url, livechat.chat.url) at it.
 */
public class LiveChatServer {

    private final MockWebServer server = new MockWebServer();
    private final List<JsonObject> accounts = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /**
     * The chats addChannel opened, thread id n at index n - 1.
     */
    public final List<ChatThread> threads = new CopyOnWriteArrayList<>();
    private String url;

    public static LiveChatServer start() throws IOException {
        LiveChatServer liveChatServer = new LiveChatServer();
        liveChatServer.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return liveChatServer.answer(request);
            }
        });
        liveChatServer.server.start(InetAddress.getByName("127.0.0.1"), 0);
        liveChatServer.url = "http://127.0.0.1:" + liveChatServer.server.getPort() + "/";
        String data = new String(Files.readAllBytes(Paths.get("stubs/server/accounts.json")), StandardCharsets.UTF_8);
        for (JsonElement account : JsonParser.parseString(data).getAsJsonArray()) {
            liveChatServer.accounts.add(liveChatServer.load(account.getAsJsonObject()));
        }
        System.setProperty("livechat.api.url", liveChatServer.url);
        System.setProperty("livechat.chat.url", "ws://127.0.0.1:" + liveChatServer.server.getPort() + "/ws/");
        return liveChatServer;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /**
     * The account as held now (JSON of the data file, with image URLs and the places' images in
     * poi_image), or null.
     */
    public JsonObject account(String username) {
        return find("username", username);
    }

    /**
     * The bytes of an image stored here, by its URL, or null.
     */
    public byte[] image(String imageUrl) {
        return images.get(HttpUrl.get(imageUrl).encodedPath());
    }

    /**
     * Joins a channel as the relay agent, on a second socket. Returns once this server holds that
     * socket, so nothing the app sends after it is missed.
     */
    public Agent joinAsAgent(String channel) throws InterruptedException {
        Agent agent = new Agent();
        Request request = new Request.Builder().url(url + "ws/" + channel + "?role=agent").build();
        agent.socket = new OkHttpClient().newWebSocket(request, agent);
        while (thread(channel).agent == null) {
            Thread.sleep(10);
        }
        return agent;
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        HttpUrl requestUrl = request.getRequestUrl();
        List<String> path = requestUrl.pathSegments();
        if (path.get(0).equals("ws")) {
            ChatThread thread = thread(path.get(1));
            return thread == null ? notFound("no such channel")
                    : thread.socket("agent".equals(requestUrl.queryParameter("role")));
        }
        if (request.getMethod().equals("GET")) {
            byte[] image = images.get(requestUrl.encodedPath());
            return image == null ? notFound("no such image") : new MockResponse().setBody(new Buffer().write(image));
        }
        Map<String, String> fields = fields(request);
        return path.get(0).equals("api.php") ? api(fields) : encRequest(fields);
    }

    private MockResponse encRequest(Map<String, String> fields) {
        String json = new String(Base64.getDecoder().decode(fields.get("enc_request")), StandardCharsets.UTF_8);
        JsonObject request = JsonParser.parseString(json).getAsJsonObject();
        String operation = request.get("operation").getAsString();
        String key = operation.equals("login") ? "username" : "identification";
        JsonObject account = find(key, request.get(key).getAsString());
        JsonObject reply = new JsonObject();
        if (account == null || !account.get("password").equals(request.get("password"))) {
            reply.addProperty("success", false);
            reply.addProperty("errormsg", "wrong username or password");
        } else if (operation.equals("login")) {
            JsonObject user = new JsonObject();
            for (String field : new String[]{"identification", "name", "lastname", "mobile", "email"}) {
                user.add(field, account.get(field));
            }
            reply.addProperty("success", true);
            reply.add("data", user);
        } else {
            // "update_mobile" carries "mobile", "update_email" carries "email".
            String field = operation.substring("update_".length());
            account.add(field, request.get(field));
            reply.addProperty("success", true);
            reply.addProperty("data", "success");
        }
        return json(reply);
    }

    private MockResponse api(Map<String, String> fields) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        JsonObject account = find("identification", fields.get("identification"));
        ChatThread thread = thread("channel-" + fields.get("thread_id"));
        switch (fields.get("method")) {
            case "get_personalize":
                if (account == null) {
                    return notFound("no such account");
                }
                JsonObject poi = new JsonObject();
                poi.add("locations", account.get("poi"));
                // poi and poi_image travel as JSON text inside strings.
                reply.add("identification", account.get("identification"));
                reply.add("profile_image", account.get("profile_image"));
                reply.addProperty("poi", poi.toString());
                reply.addProperty("poi_image", account.get("poi_image").toString());
                return json(reply);
            case "update_personalize":
                if (account == null) {
                    return notFound("no such account");
                }
                JsonArray places = JsonParser.parseString(fields.get("poi")).getAsJsonObject().getAsJsonArray("locations");
                JsonArray placeImages = new JsonArray();
                for (int i = 0; i < places.size(); i++) {
                    placeImages.add(fields.get("poi_image_" + i));
                }
                account.add("poi", places);
                account.add("poi_image", placeImages);
                account.addProperty("profile_image", fields.get("profile_image"));
                return json(reply);
            case "add_channel":
                if (account == null) {
                    return notFound("no such account");
                }
                thread = new ChatThread(threads.size() + 1, fields);
                threads.add(thread);
                reply.addProperty("channel", thread.channel);
                reply.addProperty("thread_id", thread.id);
                return json(reply);
            case "close_thread":
                if (thread == null) {
                    return notFound("no such thread");
                }
                thread.closed = true;
                send(thread.app, "{\"sender\":\"automessage\",\"text\":\"close;\",\"type\":\"clientclose\"}");
                return json(reply);
            case "upload_image":
                reply.addProperty("url", fields.get("image"));
                return json(reply);
            case "send_satisfaction":
                if (thread == null) {
                    return notFound("no such thread");
                }
                thread.satisfaction = Integer.valueOf(fields.get("score"));
                return json(reply);
            default:
                return notFound("no such method");
        }
    }

    /**
     * A form's fields (repeated ones joined by ","), or a multipart body's parts, each file part
     * stored as an image and given as its URL.
     */
    private Map<String, String> fields(RecordedRequest request) {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = request.getHeader("Content-Type");
        if (type.startsWith("multipart/")) {
            // Latin-1 keeps every byte as one char, so file parts come back out unchanged.
            String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            for (String part : body.split(Pattern.quote(boundary))) {
                int start = part.indexOf("\r\n\r\n");
                // The empty preamble and the closing "--" have no headers.
                if (start < 0) {
                    continue;
                }
                Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
                name.find();
                byte[] value = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                boolean isFile = part.substring(0, start).contains("filename=");
                fields.put(name.group(1), isFile ? store(value) : new String(value, StandardCharsets.UTF_8));
            }
        } else {
            HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
            for (int i = 0; i < form.querySize(); i++) {
                fields.merge(form.queryParameterName(i), form.queryParameterValue(i), (a, b) -> a + "," + b);
            }
        }
        return fields;
    }

    /**
     * Moves the data file's Base64 images into the store: profile_image becomes a URL, and each
     * place's location_image moves to poi_image, as getPersonalize sends them.
     */
    private JsonObject load(JsonObject account) {
        account.addProperty("profile_image", storeBase64(account.get("profile_image").getAsString()));
        JsonArray placeImages = new JsonArray();
        for (JsonElement place : account.getAsJsonArray("poi")) {
            placeImages.add(storeBase64(place.getAsJsonObject().remove("location_image").getAsString()));
        }
        account.add("poi_image", placeImages);
        return account;
    }

    private String storeBase64(String image) {
        return image.isEmpty() ? "" : store(Base64.getDecoder().decode(image));
    }

    private String store(byte[] image) {
        String path = "/images/" + (images.size() + 1) + ".png";
        images.put(path, image);
        return url + path.substring(1);
    }

    private JsonObject find(String key, String value) {
        for (JsonObject account : accounts) {
            if (account.get(key).getAsString().equals(value)) {
                return account;
            }
        }
        return null;
    }

    private ChatThread thread(String channel) {
        for (ChatThread thread : threads) {
            if (thread.channel.equals(channel)) {
                return thread;
            }
        }
        return null;
    }

    private static void send(WebSocket socket, String frame) {
        if (socket != null) {
            socket.send(frame);
        }
    }

    private static MockResponse json(JsonObject reply) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
    }

    private static MockResponse notFound(String reason) {
        return new MockResponse().setStatus("HTTP/1.1 404 " + reason);
    }

    /**
     * One chat addChannel opened: what the app sent for it, its two sockets, whether the app's
     * clientconnect came, whether closeThread closed it, and the survey score.
     */
    public static class ChatThread {
        public final int id;
        public final String channel;
        /**
         * The add_channel fields: identification, title, latitude, longitude, location_name,
         * geocode (absent when unknown), is_emergency, emergency_questions (answers joined by ",",
         * absent when none).
         */
        public final Map<String, String> request;
        public volatile WebSocket app;
        public volatile WebSocket agent;
        public volatile boolean clientConnected;
        public volatile boolean closed;
        public volatile Integer satisfaction;

        ChatThread(int id, Map<String, String> request) {
            this.id = id;
            this.channel = "channel-" + id;
            this.request = request;
        }

        private MockResponse socket(final boolean isAgent) {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    if (isAgent) {
                        agent = webSocket;
                    } else {
                        app = webSocket;
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    if (isAgent) {
                        send(app, text);
                        return;
                    }
                    JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                    if (frame.get("sender").getAsString().equals("automessage")) {
                        clientConnected = true;
                        return;
                    }
                    send(agent, text);
                    // The app shows its own message only when it comes back.
                    if (!frame.get("realtime").getAsBoolean()) {
                        webSocket.send(text);
                    }
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, null);
                }
            });
        }
    }

    /**
     * A test acting as the relay agent on a channel. say and end send frames that reach the app
     * as they are; heard gets every frame the app sends after its clientconnect.
     */
    public static class Agent extends WebSocketListener {
        public final BlockingQueue<JsonObject> heard = new LinkedBlockingQueue<>();
        private WebSocket socket;

        /**
         * Live text while typing (realtime true), or a final message (false).
         */
        public void say(String text, boolean realtime) {
            JsonObject frame = new JsonObject();
            frame.addProperty("sender", "agent");
            frame.addProperty("text", text);
            frame.addProperty("realtime", realtime);
            socket.send(frame.toString());
        }

        /**
         * Ends the chat from the agent's side: type "agentclose" leaves the app's screen as a
         * transcript, "clientclose" closes it.
         */
        public void end(String type) {
            JsonObject frame = new JsonObject();
            frame.addProperty("sender", "automessage");
            frame.addProperty("text", "close;");
            frame.addProperty("type", type);
            frame.addProperty("realtime", false);
            socket.send(frame.toString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            heard.add(JsonParser.parseString(text).getAsJsonObject());
        }
    }
}
