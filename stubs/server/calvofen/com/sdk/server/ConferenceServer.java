/*
 * Stand-in for the conference server (test scope, on okhttp's MockWebServer): the REST calls of
 * IConferenceRService and IUserRService, and the push WebSocket at /push. Conferences live in
 * memory; every answer and push is computed from the requests. The caller is the user named by
 * the X-User-Id header: a request without it gets 403, an unknown conference 404. Pushes to a
 * user whose socket is not open yet wait for it.
 */
package calvofen.com.sdk.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ConferenceServer extends Dispatcher {
    public static final String USER_HEADER = "X-User-Id";
    public static final String[] DEMO_USERS = {"demo-11111", "demo-22222", "demo-33333"};

    private final MockWebServer mServer = new MockWebServer();
    private final Gson mGson = new Gson();
    private final Map<String, Conference> mConferences = new HashMap<>();
    private final Map<String, WebSocket> mSockets = new HashMap<>();
    private final Map<String, List<String>> mOutbox = new HashMap<>();
    private int mCounter = 0;

    private static class Conference {
        String id;
        String alias;
        String owner;
        String type = "conference";
        boolean stats;
        boolean recording;
        final Map<String, String> users = new LinkedHashMap<>();
        final Set<String> joined = new LinkedHashSet<>();
        final Set<String> subscribers = new LinkedHashSet<>();
        final Set<String> callSubscribers = new LinkedHashSet<>();
        final List<Map<String, Object>> history = new ArrayList<>();
    }

    public void start(int port) throws IOException {
        mServer.setDispatcher(this);
        mServer.start(port);
    }

    public void stop() throws IOException {
        synchronized (this) {
            for (WebSocket socket : mSockets.values()) socket.close(1001, "server stops");
        }
        mServer.shutdown();
    }

    public MockWebServer getServer() {
        return mServer;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        final String user = request.getHeader(USER_HEADER);
        if (null == user || user.isEmpty()) return new MockResponse().setResponseCode(403);

        String method = request.getMethod();
        List<String> path = Arrays.asList(request.getPath().split("\\?")[0].substring(1).split("/"));
        JsonObject body = request.getBodySize() > 0
                ? mGson.fromJson(request.getBody().readUtf8(), JsonObject.class) : new JsonObject();

        switch (path.get(0)) {
            case "push":
                return new MockResponse().withWebSocketUpgrade(socketFor(user));
            case "users":
                return json(map("uploadToken", "upload-" + user + "-" + (++mCounter)));
            case "logout":
                if (null == request.getHeader("Authorization")) return new MockResponse().setResponseCode(401);
                WebSocket socket = mSockets.remove(user);
                if (null != socket) socket.close(1000, "logged out");
                return ok();
            case "conferences":
                break;
            default:
                return new MockResponse().setResponseCode(404);
        }

        if (path.size() == 1 || path.get(1).equals("demo")) {
            Conference conference = create(user, path.size() == 1 ? str(body, "alias") : null);
            conference.stats = body.has("stats") && body.get("stats").getAsBoolean();
            if (path.size() > 1) {
                for (String demoUser : DEMO_USERS) {
                    conference.users.put(demoUser, "ON_AIR");
                    conference.joined.add(demoUser);
                }
            }
            return json(map("confId", conference.id, "confAlias", conference.alias));
        }

        Conference conference = mConferences.get(path.get(1));
        if (null == conference) return new MockResponse().setResponseCode(404);
        String action = path.size() > 2 ? path.get(2) : "";
        boolean joined = conference.joined.contains(user);

        switch (method + " " + action) {
            case "POST join":
                return join(conference, user, body);
            case "POST leave":
                if (!joined) return new MockResponse().setResponseCode(404);
                leave(conference, user);
                return ok();
            case "POST answer":
                if (!joined) return new MockResponse().setResponseCode(403);
                if (path.get(3).equals(user)) conference.users.put(user, "ON_AIR");
                return ok();
            case "POST invite":
                if (!joined) return new MockResponse().setResponseCode(403);
                invite(conference, user, body);
                return ok();
            case "POST decline":
                setStatus(conference, user, "DECLINE");
                return ok();
            case "POST replay":
                Conference replay = create(user, conference.alias + "@" + body.get("offset").getAsLong());
                return json(map("conferenceId", replay.id));
            case "POST recording":
                if (!joined) return new MockResponse().setResponseCode(403);
                boolean start = path.get(3).equals("start");
                if (start == conference.recording) return new MockResponse().setResponseCode(409);
                conference.recording = start;
                log(conference, user, start ? "recording started" : "recording stopped");
                pushToFollowers(conference, null, "RecordingStatusUpdate", map("event", map("userId", user,
                        "recordingStatus", start ? "RECORDING" : "NOT_RECORDING",
                        "timeStamp", System.currentTimeMillis())));
                return ok();
            case "POST video":
                if (!joined) return new MockResponse().setResponseCode(403);
                log(conference, user, "video " + path.get(4));
                return json(offer(conference, path.get(3), path.get(4).equals("start") ? "m=video" : "m=audio"));
            case "POST screen":
                if (!joined) return new MockResponse().setResponseCode(403);
                Map<String, Object> screen = offer(conference, user, "a=content:slides");
                pushToFollowers(conference, user, "OfferCreatedEvent", map("offer", screen));
                return ok();
            case "GET status":
                List<Object> users = new ArrayList<>();
                for (Map.Entry<String, String> entry : conference.users.entrySet()) {
                    users.add(map("userId", entry.getKey(), "status", entry.getValue(),
                            "userInfo", map("name", entry.getKey(), "externalId", entry.getKey())));
                }
                return json(map("conferenceId", conference.id, "type", conference.type, "conferenceUsers", users));
            case "GET history":
                return json(conference.history);
            case "POST subscribe":
                conference.subscribers.add(user);
                return json(map("conferenceId", conference.id));
            case "DELETE subscribe":
                return new MockResponse().setResponseCode(conference.subscribers.remove(user) ? 200 : 404);
            case "POST subscribeForCall":
                conference.callSubscribers.add(user);
                return json(map("conferenceId", conference.id));
            case "DELETE subscribeForCall":
                return new MockResponse().setResponseCode(conference.callSubscribers.remove(user) ? 200 : 404);
            case "POST broadcast":
                if (!joined) return new MockResponse().setResponseCode(403);
                log(conference, user, "broadcast " + str(body, "message"));
                return ok();
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private Conference create(String owner, String alias) {
        Conference conference = new Conference();
        conference.id = "conf-" + (++mCounter);
        conference.alias = null != alias ? alias : conference.id;
        conference.owner = owner;
        mConferences.put(conference.id, conference);
        log(conference, owner, "created");
        return conference;
    }

    /**
     * The joiner gets its own offer and one for each peer already in; the others learn that it is
     * connecting and get its offer. The first join starts the conference for its owner and its
     * call subscribers.
     */
    private MockResponse join(Conference conference, String user, JsonObject device) {
        boolean started = conference.joined.isEmpty();
        conference.users.put(user, "CONNECTING");
        conference.joined.add(user);
        log(conference, user, device.get("listenerMode").getAsBoolean() ? "listening" : "joined");

        Map<String, Object> own = offer(conference, user, "m=audio");
        own.put("master", true);
        push(user, "OfferCreatedEvent", map("offer", own));
        for (String peer : conference.joined) {
            if (!peer.equals(user)) {
                push(user, "OfferCreatedEvent", map("offer", offer(conference, peer, "m=audio")));
                push(peer, "OfferCreatedEvent", map("offer", offer(conference, user, "m=audio")));
            }
        }
        pushToFollowers(conference, user, "ParticipantUpdatedEvent", map("confId", conference.id, "userId", user, "status", "CONNECTING"));
        pushToFollowers(conference, user, "ParticipantAddedEvent", map("user", map("userId", user, "status", "CONNECTING")));

        if (started) {
            Map<String, Object> infos = map("event", map("conferenceInfos", map("conferenceId", conference.id, "conferenceAlias", conference.alias)));
            push(conference.owner, "OwnConferenceStartedEvent", infos);
            for (String subscriber : conference.callSubscribers) push(subscriber, "OwnConferenceStartedEvent", infos);
        }
        if (conference.stats) {
            float score = Math.max(1, 5 - 0.5f * (conference.joined.size() - 1));
            Map<String, Object> scores = new HashMap<>();
            List<Object> qualities = new ArrayList<>();
            for (String peer : conference.joined) {
                scores.put(peer, score);
                qualities.add(map("userId", peer, "quality", score >= 4 ? "ULTRA_HIGH" : "HIGH"));
            }
            pushToFollowers(conference, null, "ConferenceStatsEvent", map("event", map("conference_id", conference.id, "scores", scores)));
            pushToFollowers(conference, null, "QualityUpdatedEvent", map("event", map("user", qualities)));
        }
        return json(map("conferenceId", conference.id, "conferenceAlias", conference.alias));
    }

    private void leave(Conference conference, String user) {
        conference.joined.remove(user);
        setStatus(conference, user, "LEFT");
        if (conference.joined.isEmpty()) {
            Map<String, Object> infos = map("conferenceId", conference.id, "conferenceAlias", conference.alias);
            for (String subscriber : conference.subscribers) {
                push(subscriber, "ConferenceEndedEvent", map("event", infos));
                push(subscriber, "ConferenceDestroyedPushEvent", infos);
            }
        }
    }

    private void invite(Conference conference, String user, JsonObject invitation) {
        Set<String> invitees = new LinkedHashSet<>();
        for (String list : new String[]{"calvofenUserIds", "externalIds"}) {
            if (invitation.has(list)) {
                for (Object id : mGson.fromJson(invitation.get(list), List.class)) invitees.add((String) id);
            }
        }
        Map<String, Object> event = map("userId", user,
                "conference", map("conferenceId", conference.id, "conferenceAlias", conference.alias,
                        "conferenceType", conference.type),
                "inviter", map("userId", user, "externalId", user, "nickName", user),
                "invitations", new ArrayList<>(invitees));
        for (String invitee : invitees) {
            if (!conference.joined.contains(invitee)) {
                conference.users.put(invitee, "CONNECTING");
                log(conference, invitee, "invited by " + user);
                pushToFollowers(conference, null, "ConferenceUserAddedEvent", map("event", map("userId", invitee, "name", invitee, "externalId", invitee)));
            }
            push(invitee, "InvitationReceived", map("event", event));
        }
    }

    private void setStatus(Conference conference, String user, String status) {
        conference.users.put(user, status);
        log(conference, user, status);
        pushToFollowers(conference, user, "ParticipantUpdatedEvent", map("confId", conference.id, "userId", user, "status", status));
    }

    private Map<String, Object> offer(Conference conference, String user, String media) {
        int ssrc = Math.abs((conference.id + user).hashCode());
        String sdp = "v=0\r\no=- " + ssrc + " 2 IN IP4 127.0.0.1\r\ns=" + conference.id + "\r\n" + media
                + "\r\na=ssrc:" + ssrc + " cname:" + user;
        return map("userId", user, "externalId", user, "name", user, "device", "ANDROID", "master", false,
                "description", map("type", "offer", "sdp", sdp),
                "candidates", Arrays.asList(map("mid", "audio", "mLine", "0",
                        "sdp", "candidate:1 1 UDP 2122252543 127.0.0.1 " + (10000 + ssrc % 50000) + " typ host")));
    }

    private void log(Conference conference, String user, String type) {
        conference.history.add(map("userId", user, "type", type, "timestamp", System.currentTimeMillis()));
    }

    /**
     * To the users in the conference and its subscribers, but the one given.
     */
    private void pushToFollowers(Conference conference, String except, String type, Object data) {
        Set<String> followers = new LinkedHashSet<>(conference.joined);
        followers.addAll(conference.subscribers);
        followers.remove(except);
        for (String follower : followers) push(follower, type, data);
    }

    private void push(String user, String type, Object data) {
        String message = mGson.toJson(map("type", type, "data", data));
        WebSocket socket = mSockets.get(user);
        if (null != socket) {
            socket.send(message);
        } else {
            if (!mOutbox.containsKey(user)) mOutbox.put(user, new ArrayList<String>());
            mOutbox.get(user).add(message);
        }
    }

    private WebSocketListener socketFor(final String user) {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (ConferenceServer.this) {
                    mSockets.put(user, webSocket);
                    List<String> waiting = mOutbox.remove(user);
                    if (null != waiting) for (String message : waiting) webSocket.send(message);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(code, reason);
                synchronized (ConferenceServer.this) {
                    mSockets.remove(user, webSocket);
                }
            }
        };
    }

    private static String str(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(mGson.toJson(body));
    }

    private static MockResponse ok() {
        return new MockResponse().setResponseCode(200);
    }
}
