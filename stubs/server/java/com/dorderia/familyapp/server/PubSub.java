/*
 * Part of the stand-in for the app's own backend: the pub/sub calls of the PubNub client
 * (subscribe long-poll, publish, leave, heartbeat, time) against a message log kept in memory.
 * Timetokens are 100 ns ticks, as the client expects.
 */
package com.dorderia.familyapp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PubSub {

    /**
     * How long a subscribe waits for a message before it answers with none.
     */
    static final long POLL_MILLIS = 20000;

    static class Message {
        final long timetoken;
        final String channel;
        final JsonElement payload;
        final String publisher;

        Message(long timetoken, String channel, JsonElement payload, String publisher) {
            this.timetoken = timetoken;
            this.channel = channel;
            this.payload = payload;
            this.publisher = publisher;
        }
    }

    private final List<Message> log = new ArrayList<>();
    private final Set<String> subscribed = new HashSet<>();
    private long lastTimetoken;
    private boolean closed;

    synchronized long nextTimetoken() {
        long tt = System.currentTimeMillis() * 10000L;
        lastTimetoken = Math.max(tt, lastTimetoken + 1);
        return lastTimetoken;
    }

    /**
     * Adds a message to a channel and wakes the subscribers waiting on it.
     */
    public synchronized long publish(String channel, JsonElement payload, String publisher) {
        long tt = nextTimetoken();
        log.add(new Message(tt, channel, payload, publisher));
        notifyAll();
        return tt;
    }

    /**
     * Whether a client has subscribed to the channel: messages published from now on reach it.
     */
    public synchronized boolean isSubscribed(String channel) {
        return subscribed.contains(channel);
    }

    synchronized void close() {
        closed = true;
        notifyAll();
    }

    synchronized List<Message> since(long timetoken, Set<String> channels) {
        List<Message> found = new ArrayList<>();
        for (Message m : log) {
            if (m.timetoken > timetoken && channels.contains(m.channel)) {
                found.add(m);
            }
        }
        return found;
    }

    synchronized List<Message> await(long timetoken, Set<String> channels) throws InterruptedException {
        long end = System.currentTimeMillis() + POLL_MILLIS;
        List<Message> found = since(timetoken, channels);
        while (found.isEmpty() && !closed) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            wait(left);
            found = since(timetoken, channels);
        }
        return found;
    }

    /**
     * Answers the PubNub REST paths, or returns null for other paths.
     */
    StandInServer.Resp handle(StandInServer.Req req) throws Exception {
        String[] p = req.path.split("/");
        // /v2/subscribe/{subKey}/{channels}/0
        if (p.length >= 5 && p[1].equals("v2") && p[2].equals("subscribe")) {
            // The subscribe key is only echoed back in each message and never checked, nor is the
            // publish key below, where PubNub refuses unknown keys.
            String subKey = p[3];
            Set<String> channels = new HashSet<>(Arrays.asList(StandInServer.decode(p[4]).split(",")));
            String tt = req.query.get("tt");
            long since = tt == null || tt.isEmpty() ? 0 : Long.parseLong(tt);
            JsonObject envelope = new JsonObject();
            JsonArray messages = new JsonArray();
            long next;
            if (since == 0) {
                synchronized (this) {
                    next = Math.max(lastTimetoken, nextTimetoken());
                    subscribed.addAll(channels);
                }
            } else {
                List<Message> found = await(since, channels);
                next = since;
                for (Message m : found) {
                    JsonObject sm = new JsonObject();
                    sm.addProperty("a", "1");
                    sm.addProperty("f", "0");
                    sm.addProperty("i", m.publisher);
                    sm.addProperty("k", subKey);
                    sm.addProperty("c", m.channel);
                    sm.add("d", m.payload);
                    JsonObject pub = new JsonObject();
                    pub.addProperty("t", String.valueOf(m.timetoken));
                    pub.addProperty("r", 1);
                    sm.add("p", pub);
                    messages.add(sm);
                    next = Math.max(next, m.timetoken);
                }
            }
            JsonObject meta = new JsonObject();
            meta.addProperty("t", String.valueOf(next));
            meta.addProperty("r", "1");
            envelope.add("t", meta);
            envelope.add("m", messages);
            return StandInServer.Resp.json(envelope);
        }
        // /publish/{pubKey}/{subKey}/0/{channel}/0[/{message}]
        if (p.length >= 7 && p[1].equals("publish")) {
            String channel = StandInServer.decode(p[5]);
            String text = p.length >= 8 ? StandInServer.decode(p[7]) : new String(req.body, "UTF-8");
            // A payload that is not JSON makes the parse throw here, while PubNub answers with an
            // error array.
            long tt = publish(channel, JsonParser.parseString(text), req.query.getOrDefault("uuid", ""));
            JsonArray result = new JsonArray();
            result.add(1);
            result.add("Sent");
            result.add(String.valueOf(tt));
            return StandInServer.Resp.json(result);
        }
        // /v2/presence/sub-key/{subKey}/channel/{channels}/leave|heartbeat
        if (p.length >= 8 && p[1].equals("v2") && p[2].equals("presence")) {
            // Leave and heartbeat change nothing here, so a channel once subscribed stays in the
            // subscribed set, while PubNub drops a client after a leave or missed heartbeats.
            JsonObject ok = new JsonObject();
            ok.addProperty("status", 200);
            ok.addProperty("message", "OK");
            ok.addProperty("service", "Presence");
            if (p[7].equals("leave")) {
                ok.addProperty("action", "leave");
            }
            return StandInServer.Resp.json(ok);
        }
        // /time/0
        if (p.length >= 2 && p[1].equals("time")) {
            JsonArray result = new JsonArray();
            result.add(new JsonPrimitive(nextTimetoken()));
            return StandInServer.Resp.json(result);
        }
        return null;
    }
}
