/*
 * Part of the stand-in for the app's own backend: the state (accounts, schools, classes, school
 * child records, family children, QR and invitation codes, moments, comments, likes, skills,
 * notifications, messages, service channels, IM registrations) and the app API over it, in the
 * envelope the app reads: {"isSuccess": true, "errMsg": "", "data": ...}.
 *
 * Paths of the Retrofit interfaces of the chat module (base AppConfig.getLSHost() /
 * getCreateMomentHost(); token in the "token" header; parameters as JSON, form or query):
 *   IAddressBookService.getAllProvider  POST chat/providers         -> data [{providerId, providerName, logo}]
 *   IAddressBookService.getClassList    POST chat/classes {providerid} -> data [{classId, className, providerId}]
 *   IAddressBookService.getParentList   POST chat/parents {classid}  -> data {result2: [{userId, appkey, name}]}
 *   IAddressBookService.registerJChat   POST chat/register {userid, appkey} -> data 0
 * The IM stand-in (LocalIMService) reads the chat accounts registered here:
 *   GET chat/imuser?userid=...  -> data {userid, appkey, password}, or "User not found"
 *   INotifyParentService.notifyParent   POST notify/parent {classchildid, parentuserid} -> data null
 */
package com.dorderia.familyapp.server;

import com.dorderia.familyapp.server.StandInServer.Req;
import com.dorderia.familyapp.server.StandInServer.Resp;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Holds the app backend's state in memory and answers its API. The constructor maps each path to a
 * handler, and handle runs that handler while holding this object's lock. Records are Gson
 * JsonObjects that live in the maps and lists below and are changed in place, so all handlers
 * share them directly. loadSeed fills them from a file, and the public getters at the end hand out
 * copies for tests.
 */
public class Backend {

    /**
     * Items per page for moment/list and notification/list. The Counter a client sends back is an
     * absolute index into the sorted list, not a page number.
     */
    static final int PAGE_SIZE = 10;
    /**
     * File path of the one-colour avatar the constructor stores. pictureUrl falls back to it when
     * a user or child has no picture key.
     */
    static final String DEFAULT_AVATAR = "/files/avatars/default.png";
    /**
     * Chat app key that chat/parents and chat/imuser report for users who registered no imAppKey
     * of their own.
     */
    static final String IM_APP_KEY = "YOUR_JPUSH_APP_KEY";
    /**
     * The password of the chat accounts registered here, the one the app logs in to chat with.
     */
    static final String IM_PASSWORD = "YOUR_CHAT_PASSWORD";

    /**
     * One API handler. The constructor fills the routes map with Backend method references of this
     * type.
     */
    interface Route {
        Resp run(Req req) throws Exception;
    }

    /**
     * An answer with isSuccess false and this text as errMsg.
     */
    static class ApiError extends Exception {
        ApiError(String message) {
            super(message);
        }
    }

    /**
     * Receives each direct message made by send, as publish(receiver channel, payload, sender
     * channel).
     */
    final PubSub pubSub;
    /**
     * Served files, keyed by full path such as "/files/avatars/u1005-1006.jpg". Uploaded pictures,
     * the default avatar, seeded files and published module zips all land here.
     */
    final FileStore files = new FileStore();
    /**
     * Maps an API path, spelled and cased exactly as registered and without a trailing slash, to
     * its handler.
     */
    final Map<String, Route> routes = new HashMap<>();
    /**
     * Counter behind every generated id. It is pre-incremented, so the first id is a prefix plus
     * 1001. One counter serves all prefixes and picture names, so no two generated ids share a
     * number.
     */
    long seq = 1000;

    /**
     * Accounts by userId. The fields read here are role, logonName, email, phone, password,
     * firstName, lastName, status, pictureFile, imUser and imAppKey.
     */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /**
     * Maps an access token to a userId. One user may hold many tokens, and logout removes only the
     * token it is called with.
     */
    final Map<String, String> tokens = new HashMap<>();
    /**
     * Schools by customerId, with customerName and logo. Moments, class rows and chat providers
     * read their display names from here.
     */
    final Map<String, JsonObject> customers = new LinkedHashMap<>();
    /**
     * Classes by classId, each with customerId, className, description, teacherIds and an optional
     * config object.
     */
    final Map<String, JsonObject> classes = new LinkedHashMap<>();
    /**
     * School child records by childId. Each has name fields, gender, dob, pictureFile, the
     * classIds the child attends and the parents the school lists for it.
     */
    final Map<String, JsonObject> students = new LinkedHashMap<>();
    /**
     * Family children by paChildId. Each links school records through childIds and holds a family
     * array of members (userId, isParent, status "0" when archived). A child's classes come only
     * through those links.
     */
    final Map<String, JsonObject> kids = new LinkedHashMap<>();
    /**
     * Moments by momentId. "time" holds epoch millis, set by createMoment or by loadSeed, and is
     * what lists sort and filter on.
     */
    final Map<String, JsonObject> moments = new LinkedHashMap<>();
    /**
     * Comments and likes are keyed by momentCommentId and momentLikeId, and each carries its
     * momentId and an epoch-millis time. Skills are keyed by skillId.
     */
    final Map<String, JsonObject> comments = new LinkedHashMap<>();
    final Map<String, JsonObject> likes = new LinkedHashMap<>();
    final Map<String, JsonObject> skills = new LinkedHashMap<>();
    /**
     * Service channels by channel_id. customer_id ties a channel to one school, and public true
     * offers it to every user.
     */
    final Map<String, JsonObject> services = new LinkedHashMap<>();
    /**
     * QR codes as {text, childId, expiresAt}, searched in list order by qrStudent.
     */
    final List<JsonObject> qrCodes = new ArrayList<>();
    /**
     * Invitations as {channel, code, childId, used}. The first unused match wins.
     */
    final List<JsonObject> invitations = new ArrayList<>();
    /**
     * Notifications, one per recipient, each with userId, type, momentId, commentId or likeId,
     * isRead and time. They are kept in creation order and sorted when read.
     */
    final List<JsonObject> notifications = new ArrayList<>();
    /**
     * Direct, class and service messages, each with channel_id, send_id, receiver_id and
     * created_at in millis. Some also have parameters and readBy.
     */
    final List<JsonObject> messages = new ArrayList<>();
    /**
     * Mail the server would send, e.g. a reset password, newest last.
     */
    final List<JsonObject> outbox = new ArrayList<>();
    /**
     * Object that app/version returns as data, after its downloadUrl goes through req.abs.
     * loadSeed replaces it whole.
     */
    JsonObject appVersion = new JsonObject();
    /**
     * The local HTML modules' versions by name ({ResourceName, Version, Url}), and the message
     * sent with them.
     */
    final Map<String, JsonObject> appResources = new LinkedHashMap<>();
    /**
     * Sent as the message of every public/appResource answer. publishAppResource overwrites it, so
     * the text of the last call wins.
     */
    String appResourceMessage = "";

    /**
     * Only the default avatar is stored here. All other state starts empty until loadSeed or the
     * handlers fill it.
     */
    Backend(PubSub pubSub) {
        this.pubSub = pubSub;
        // A 96 by 96 one-colour PNG, so pictureUrl has a file to point at when a picture key is
        // empty.
        files.put(DEFAULT_AVATAR, FileStore.png(96, 96, "#9E9E9E"), "image/png");

        // /user/logon and /user/login differ only in the parameter that names the account: Account
        // for one, LogonName for the other.
        routes.put("/user/logon", this::logon);
        routes.put("/user/login", this::login);
        routes.put("/user/logout", this::logout);
        routes.put("/user/meinfo", this::meInfo);
        routes.put("/user/edit", this::editUser);
        routes.put("/user/postimage", this::postUserImage);
        routes.put("/user/changepassword", this::changePassword);
        routes.put("/user/resetpassword", this::resetPassword);
        routes.put("/user/forgotpassword", this::forgotPasswordPage);
        routes.put("/user/image", this::userImage);
        routes.put("/parent/signup", this::signUp);
        routes.put("/parent/register", this::registerParent);
        routes.put("/parent/addchild", this::addChild);
        routes.put("/parent/addlinkedchild", this::addLinkedChild);
        routes.put("/register/info", this::registerInfo);
        routes.put("/invitation/state", this::invitationState);
        routes.put("/qrcode/scan", this::scan);
        routes.put("/qrcode/scanchild", this::scanChild);
        routes.put("/class/config", this::classConfig);
        routes.put("/child/list", this::childList);
        routes.put("/child/family", this::childFamily);
        routes.put("/child/parents", this::childParents);
        routes.put("/child/image", this::childImage);
        routes.put("/child/info", this::childInfo);
        routes.put("/child/classes", this::childClasses);
        routes.put("/child/removeclass", this::removeClass);
        routes.put("/child/removefamily", this::removeFamily);
        routes.put("/child/remove", this::removeChild);
        routes.put("/child/edit", this::editChild);
        routes.put("/child/postimage", this::postChildImage);
        routes.put("/child/archive", this::archive);
        routes.put("/moment/list", this::momentList);
        routes.put("/moment/create", this::createMoment);
        routes.put("/moment/detail", this::momentDetail);
        routes.put("/dailyreport", this::dailyReport);
        routes.put("/moment/delete", this::deleteMoment);
        routes.put("/moment/like", this::like);
        routes.put("/moment/unlike", this::unlike);
        routes.put("/moment/CreateFamilyLike", this::familyLike);
        routes.put("/moment/comment", this::comment);
        // Both comment paths share one handler, so they take the same parameters and give the same
        // answer.
        routes.put("/moment/CreateFamilyComment", this::comment);
        routes.put("/moment/deletecomment", this::deleteComment);
        routes.put("/moment/createmomentshare", this::createShare);
        // Shares its name with the two-argument shareData helper. This overload is the route; the
        // helper builds the data it returns.
        routes.put("/moment/share", this::shareData);
        routes.put("/share/page", this::sharePage);
        routes.put("/skill/list", this::skillList);
        routes.put("/notification/list", this::notificationList);
        routes.put("/notification/read", this::readNotification);
        routes.put("/notification/readall", this::readAllNotifications);
        routes.put("/notification/count", this::notificationCount);
        routes.put("/message/token", this::messageToken);
        routes.put("/message/classchannels", this::classChannels);
        routes.put("/message/list", this::messageList);
        routes.put("/message/dialog", this::dialog);
        routes.put("/message/conversations", this::conversations);
        routes.put("/message/send", this::sendText);
        routes.put("/message/sendpicture", this::sendPicture);
        routes.put("/message/contacts", this::contacts);
        routes.put("/message/readannouncement", this::readAnnouncement);
        routes.put("/chat/providers", this::chatProviders);
        routes.put("/chat/classes", this::chatClasses);
        routes.put("/chat/parents", this::chatParents);
        routes.put("/chat/register", this::chatRegister);
        routes.put("/chat/imuser", this::chatImUser);
        routes.put("/notify/parent", this::notifyParent);
        routes.put("/app/version", this::appVersion);
        routes.put("/public/appResource", this::appResource);
    }

    /**
     * Answers an API path, or returns null for other paths (files).
     */
    Resp handle(Req req) throws Exception {
        // Drops one trailing slash, so "/user/login/" finds "/user/login". A bare "/" is left as
        // it is, and a path ending in two slashes keeps one and finds no route.
        String path = req.path.length() > 1 && req.path.endsWith("/") ? req.path.substring(0, req.path.length() - 1) : req.path;
        Route route = routes.get(path);
        if (route == null) {
            // A null result tells the caller this is not an API path, for example a file under
            // /files/.
            return null;
        }
        // Handlers read and change the shared maps and the seq counter without locks of their own.
        // Every route therefore runs under this object's monitor, the same one loadSeed and the
        // test getters take, so requests are handled one at a time.
        synchronized (this) {
            try {
                return route.run(req);
            } catch (ApiError e) {
                JsonObject o = envelope(false, e.getMessage());
                // The error text goes in errMsg and again in message, plus messagefa for
                // moment/list alone, so each screen finds it under the key it reads.
                o.addProperty("message", e.getMessage());
                if (path.equals("/moment/list")) {
                    o.addProperty("messagefa", e.getMessage());
                }
                // Skill list reads data before isSuccess; the chat DTOs type data, so none there.
                o.add("data", path.startsWith("/chat/") || path.startsWith("/notify/") ? JsonNull.INSTANCE : new JsonObject());
                return Resp.json(o);
            }
        }
    }

    /* -----------------------------
     * Helpers
     * ----------------------------- */

    static JsonObject envelope(boolean success, String errMsg) {
        // isSuccess and success always carry the same flag.
        JsonObject o = new JsonObject();
        o.addProperty("isSuccess", success);
        o.addProperty("success", success);
        o.addProperty("errMsg", errMsg);
        return o;
    }

    /**
     * data is always present in the envelope. A null argument becomes JSON null, which is what
     * ok() sends.
     */
    static Resp ok(JsonElement data) {
        JsonObject o = envelope(true, "");
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return Resp.json(o);
    }

    static Resp ok() {
        return ok(null);
    }

    /**
     * Never returns null. A null object, a missing key or JSON null gives "". A primitive gives
     * its text, so 3 gives "3" and true gives "true". An array or object gives its JSON text.
     */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * A missing or null key gives defaultValue. Otherwise Gson's getAsBoolean decides: a string
     * reads as true only when it is "true" in any case. o itself must not be null.
     */
    static boolean b(JsonObject o, String key, boolean defaultValue) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? defaultValue : e.getAsBoolean();
    }

    /**
     * Reading here can write. When the key is missing or holds something other than an array, a
     * fresh empty array is stored under it and returned, so later adds land in o. newKid and
     * loadSeed call it only to create such arrays.
     */
    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonArray()) {
            JsonArray arr = new JsonArray();
            o.add(key, arr);
            return arr;
        }
        return e.getAsJsonArray();
    }

    /**
     * Every element must be a JSON primitive; numbers come back as their text.
     */
    static List<String> strings(JsonArray arr) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : arr) {
            list.add(e.getAsString());
        }
        return list;
    }

    static JsonArray json(Collection<String> values) {
        JsonArray arr = new JsonArray();
        for (String v : values) {
            arr.add(v);
        }
        return arr;
    }

    /**
     * Splits "a,b," into its non-empty parts.
     */
    static List<String> split(String csv) {
        // Trims each part and drops blank ones, so "a, ,b," gives [a, b] and "" gives an empty
        // list.
        List<String> list = new ArrayList<>();
        for (String part : csv.split(",")) {
            if (!part.trim().isEmpty()) {
                list.add(part.trim());
            }
        }
        return list;
    }

    /**
     * With seq at 1004, id("m") returns "m1005" and leaves seq at 1005.
     */
    String id(String prefix) {
        return prefix + (++seq);
    }

    static String iso(long millis) {
        // Builds a fresh formatter on each call. Output is yyyy-MM-ddTHH:mm:ss.SSS in GMT with a
        // literal Z, the form that parseTime's second pattern reads back.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    /**
     * Reads "yyyy-MM-dd'T'HH:mm:ss.SSSZ" (or with a literal Z); 0 when unreadable.
     */
    static long parseTime(String text) {
        // Tries a numeric zone such as +0800 first, then a literal Z, then a bare date read as GMT
        // midnight. DateFormat.parse needs only a leading match, so the last pattern also accepts
        // longer text the first two rejected and keeps only its date part. A time of exactly epoch
        // 0 cannot be told apart from unreadable text.
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setTimeZone(TimeZone.getTimeZone("GMT"));
                return f.parse(text).getTime();
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        return 0;
    }

    JsonObject auth(Req req) throws ApiError {
        // Resolves the user behind req.token(). A token whose user no longer exists fails just
        // like an unknown token, with errMsg "token".
        String userId = tokens.get(req.token());
        if (userId == null || !users.containsKey(userId)) {
            throw new ApiError("token");
        }
        return users.get(userId);
    }

    static String name(JsonObject user) {
        // Joins first and last name and trims the result, so ("Jo", "") gives "Jo". A null user
        // gives "", since s accepts null.
        return (s(user, "firstName") + " " + s(user, "lastName")).trim();
    }

    static String channelOf(String userId) {
        // Builds each user's own message channel: "u1001" gives "user-u1001". mayRead,
        // knownChannel, dialog and conversationParameters all depend on this prefix.
        return "user-" + userId;
    }

    String pictureUrl(Req req, String key) {
        // An empty key falls back to DEFAULT_AVATAR. Other keys are file-store keys without their
        // "/files/" prefix.
        return req.abs(key.isEmpty() ? DEFAULT_AVATAR : "/files/" + key);
    }

    /**
     * Stores a base64 picture under /files/<folder>/<name>.jpg and returns its key.
     */
    String storePicture(String folder, String name, String base64) throws ApiError {
        byte[] data;
        try {
            // Uses the MIME decoder, so base64 broken over several lines still decodes.
            data = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new ApiError("Image is not valid base64");
        }
        if (data.length == 0) {
            throw new ApiError("Image is empty");
        }
        // With folder "avatars", name "u1001" and seq at 1005, the key is
        // "avatars/u1001-1006.jpg", stored at "/files/avatars/u1001-1006.jpg". Records keep the
        // key without the prefix. Content type is image/jpeg whatever the bytes are.
        String key = folder + "/" + name + "-" + (++seq) + ".jpg";
        files.put("/files/" + key, data, "image/jpeg");
        return key;
    }

    JsonObject userModel(JsonObject user) {
        // image is the stored file key, not a URL. A null user gives four empty strings.
        JsonObject u = new JsonObject();
        u.addProperty("userId", s(user, "userId"));
        u.addProperty("firstName", s(user, "firstName"));
        u.addProperty("lastName", s(user, "lastName"));
        u.addProperty("image", s(user, "pictureFile"));
        return u;
    }

    JsonObject findUser(String account) {
        // A phone logon name may carry a "+" that the caller adds or leaves out. Comparing with
        // "+" removed from both sides lets "+44-7700" find logonName "44-7700".
        String plain = account.replace("+", "");
        for (JsonObject u : users.values()) {
            // An empty account matches no one, not even a user whose fields are empty.
            if (account.isEmpty()) {
                break;
            }
            // logonName and email match ignoring case, phone matches exactly. The first matching
            // user in insertion order wins.
            if (account.equalsIgnoreCase(s(u, "logonName")) || account.equalsIgnoreCase(s(u, "email"))
                    || account.equals(s(u, "phone")) || plain.equals(s(u, "logonName").replace("+", ""))) {
                return u;
            }
        }
        return null;
    }

    /* -----------------------------
     * Children and families
     * ----------------------------- */

    /**
     * The family child by paChildId, or the one linked to this school child id.
     */
    JsonObject kid(String requestId) throws ApiError {
        // Tries the id as a paChildId first, then looks for any family child whose childIds hold
        // it, first in insertion order. Callers can therefore pass either kind of id.
        JsonObject kid = kids.get(requestId);
        if (kid == null) {
            for (JsonObject k : kids.values()) {
                if (strings(a(k, "childIds")).contains(requestId)) {
                    return k;
                }
            }
            throw new ApiError("Child not found");
        }
        return kid;
    }

    static JsonObject member(JsonObject kid, String userId) {
        // Returns the stored member object itself, so changing it changes the family.
        for (JsonElement e : a(kid, "family")) {
            if (s(e.getAsJsonObject(), "userId").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean active(JsonObject member) {
        // A member with no status counts as active, because s gives "" for it; only "0" means
        // archived.
        return member != null && !s(member, "status").equals("0");
    }

    JsonObject myKid(JsonObject me, String requestId) throws ApiError {
        // Membership is enough, archived or not. A child that exists but is not the caller's gets
        // the same "Child not found" as a missing one.
        JsonObject kid = kid(requestId);
        if (member(kid, s(me, "userId")) == null) {
            throw new ApiError("Child not found");
        }
        return kid;
    }

    List<JsonObject> myKids(String userId, boolean activeOnly) {
        // With activeOnly false, the list also includes children where the user's membership is
        // archived.
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject k : kids.values()) {
            JsonObject m = member(k, userId);
            if (m != null && (!activeOnly || active(m))) {
                list.add(k);
            }
        }
        return list;
    }

    Set<String> classIdsOf(JsonObject kid) {
        // Union, in first-seen order, of the classIds of the linked school records. A linked
        // childId with no record adds nothing.
        Set<String> ids = new LinkedHashSet<>();
        for (String childId : strings(a(kid, "childIds"))) {
            JsonObject student = students.get(childId);
            if (student != null) {
                ids.addAll(strings(a(student, "classIds")));
            }
        }
        return ids;
    }

    Set<String> classIdsOf(String userId) {
        // Covers classes of the user's active family children, plus, for role "teacher", classes
        // that list the user in teacherIds. This set gates moment classes, class channels, class
        // config and the chat lists.
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject k : myKids(userId, true)) {
            ids.addAll(classIdsOf(k));
        }
        if (s(users.get(userId), "role").equals("teacher")) {
            for (JsonObject c : classes.values()) {
                if (strings(a(c, "teacherIds")).contains(userId)) {
                    ids.add(s(c, "classId"));
                }
            }
        }
        return ids;
    }

    Set<String> customerIdsOf(String userId) {
        // Schools of the classes from classIdsOf, each listed once, in first-seen order.
        Set<String> ids = new LinkedHashSet<>();
        for (String classId : classIdsOf(userId)) {
            ids.add(s(classes.get(classId), "customerId"));
        }
        return ids;
    }

    JsonObject newKid(JsonObject student) {
        // Builds a family child from a school record, with that record as its only link and an
        // empty family, and registers it in kids. The caller then adds members.
        JsonObject kid = new JsonObject();
        kid.addProperty("paChildId", id("pa"));
        for (String k : new String[]{"firstName", "lastName", "gender", "dob"}) {
            kid.addProperty(k, s(student, k));
        }
        kid.addProperty("nickName", "");
        kid.addProperty("headerImage", s(student, "pictureFile"));
        a(kid, "childIds").add(s(student, "childId"));
        // a() is called here only to create the empty family array.
        a(kid, "family");
        kids.put(s(kid, "paChildId"), kid);
        return kid;
    }

    JsonObject addMember(JsonObject kid, JsonObject user, String createUserId) {
        // A user already in the family gets their existing membership back unchanged. Re-adding
        // does not reactivate an archived member or alter its fields.
        JsonObject m = member(kid, s(user, "userId"));
        if (m == null) {
            long now = System.currentTimeMillis();
            m = new JsonObject();
            m.addProperty("id", id("f"));
            m.addProperty("userId", s(user, "userId"));
            m.addProperty("type", "parent");
            m.addProperty("isParent", true);
            m.addProperty("status", "1");
            m.addProperty("createTime", iso(now));
            m.addProperty("updateTime", iso(now));
            m.addProperty("createUserId", createUserId);
            a(kid, "family").add(m);
        }
        return m;
    }

    JsonObject childInfo(JsonObject kid, String userId) {
        JsonObject c = new JsonObject();
        List<String> childIds = strings(a(kid, "childIds"));
        // id is the first linked school child id, or the paChildId when no record is linked.
        c.addProperty("id", childIds.isEmpty() ? s(kid, "paChildId") : childIds.get(0));
        c.addProperty("paChildId", s(kid, "paChildId"));
        c.addProperty("logonName", "");
        c.addProperty("firstName", s(kid, "firstName"));
        c.addProperty("lastName", s(kid, "lastName"));
        c.addProperty("nickName", s(kid, "nickName"));
        c.addProperty("gender", s(kid, "gender"));
        c.addProperty("headerImage", s(kid, "headerImage"));
        c.addProperty("dob", s(kid, "dob"));
        c.addProperty("dateofBirth", s(kid, "dob"));
        JsonObject m = member(kid, userId);
        // isMyChild needs a membership with isParent true. Members made by addMember always
        // qualify; seeded members qualify only when the seed sets the flag.
        c.addProperty("isMyChild", m != null && b(m, "isParent", false));
        return c;
    }

    JsonObject familyInfo(JsonObject kid, JsonObject member) {
        // Works on a deep copy, so the display fields added here never reach the stored family.
        // disable is true for an archived member.
        JsonObject f = member.deepCopy();
        JsonObject user = users.get(s(member, "userId"));
        f.addProperty("paChildId", s(kid, "paChildId"));
        f.addProperty("qRSource", "");
        f.addProperty("firstName", s(user, "firstName"));
        f.addProperty("lastName", s(user, "lastName"));
        f.addProperty("userImage", s(user, "pictureFile"));
        f.addProperty("disable", !active(member));
        return f;
    }

    /* -----------------------------
     * Account
     * ----------------------------- */

    Resp session(JsonObject user) {
        // The token is 32 hex characters from a random UUID with the dashes removed. Each login
        // adds a token, and earlier ones stay valid.
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(user, "userId"));
        JsonObject data = new JsonObject();
        data.addProperty("accessCode", token);
        data.addProperty("userId", s(user, "userId"));
        return ok(data);
    }

    Resp logon(Req req) throws Exception {
        JsonObject user = findUser(req.param("Account"));
        // Compares the password exactly as stored, case included.
        if (user == null || !s(user, "password").equals(req.param("Password"))) {
            throw new ApiError("Invalid user name or password");
        }
        return session(user);
    }

    Resp login(Req req) throws Exception {
        JsonObject user = findUser(req.param("LogonName"));
        if (user == null || !s(user, "password").equals(req.param("Password"))) {
            throw new ApiError("Invalid user name or password");
        }
        return session(user);
    }

    Resp logout(Req req) throws Exception {
        // Needs no auth: an unknown or missing token is simply not found, and the answer is still
        // success.
        tokens.remove(req.token());
        return ok();
    }

    Resp meInfo(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject data = new JsonObject();
        // Every value goes through s, so stored booleans and numbers come back as text.
        for (String k : new String[]{"userId", "logonName", "customerId", "customerCode", "nickName", "firstName",
                "lastName", "phone", "email", "gender", "status", "isMCTSupport", "pictureFile"}) {
            data.addProperty(k, s(me, k));
        }
        return ok(data);
    }

    Resp editUser(Req req) throws Exception {
        JsonObject me = auth(req);
        // Both names are overwritten on every call.
        me.addProperty("firstName", req.param("FirstName"));
        me.addProperty("lastName", req.param("LastName"));
        return ok();
    }

    Resp postUserImage(Req req) throws Exception {
        JsonObject me = auth(req);
        // The new key replaces pictureFile. The earlier file stays in the store.
        me.addProperty("pictureFile", storePicture("avatars", s(me, "userId"), req.param("Image")));
        return ok();
    }

    Resp changePassword(Req req) throws Exception {
        JsonObject me = auth(req);
        // The old password is checked first; an empty new one is refused only after that check
        // passes.
        if (!s(me, "password").equals(req.param("OldPassword"))) {
            throw new ApiError("The old password is not correct. ");
        }
        if (req.param("NewPassword").isEmpty()) {
            throw new ApiError("The new password is empty");
        }
        me.addProperty("password", req.param("NewPassword"));
        return ok();
    }

    Resp resetPassword(Req req) throws Exception {
        String email = req.param("Email");
        // Only text containing "@" is looked up, so a phone number gets the same error as an
        // unknown email. findUser still matches the text against logonName as well as email.
        JsonObject user = email.contains("@") ? findUser(email) : null;
        if (user == null) {
            throw new ApiError("the email is not exist");
        }
        // The new password is the first 8 characters of a random UUID: hex digits only, no dash.
        // It replaces the old one at once, before the mail is read.
        String password = UUID.randomUUID().toString().substring(0, 8);
        user.addProperty("password", password);
        JsonObject mail = new JsonObject();
        mail.addProperty("to", email);
        mail.addProperty("subject", "Your new password");
        mail.addProperty("body", password);
        // The mail is only recorded here; tests read the new password through getOutbox.
        outbox.add(mail);
        return ok();
    }

    /**
     * The page behind AppConfig.getForgotPasswordUrl(): a form that posts to /user/resetpassword.
     */
    Resp forgotPasswordPage(Req req) {
        // Serves a static page, with no auth.
        return Resp.text(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<title>Forgot password</title></head><body><form method=\"post\" action=\"/user/resetpassword\">"
                + "<p>Email <input type=\"email\" name=\"Email\"></p><p><button type=\"submit\">Send</button></p>"
                + "</form></body></html>");
    }

    Resp userImage(Req req) throws Exception {
        // Needs no auth, but RequestUserId must name a known user. pictureUrl sits beside
        // isSuccess rather than under data.
        JsonObject user = users.get(req.param("RequestUserId"));
        if (user == null) {
            throw new ApiError("User not found");
        }
        JsonObject o = envelope(true, "");
        o.addProperty("pictureUrl", pictureUrl(req, s(user, "pictureFile")));
        return Resp.json(o);
    }

    /**
     * registerResult 0 is a new account, 1 an account that exists already.
     */
    Resp signUp(Req req) throws Exception {
        boolean email = req.param("AccountType").equals("0");
        String account = req.param("Account");
        // AccountType "0" means email; any other value means phone. A phone logon name is
        // "<code>-<number>": code "44" and account "7700" give "44-7700", while the phone field
        // keeps "7700".
        String logonName = email ? account : req.param("PhoneCountryCode") + "-" + account;
        if (account.isEmpty() || req.param("Password").isEmpty()) {
            throw new ApiError("Account and password are required");
        }
        JsonObject o = envelope(true, "");
        // An existing account is not an error: isSuccess stays true, registerResult is 1 and
        // nothing is changed.
        if (findUser(logonName) != null) {
            o.addProperty("registerResult", 1);
            return Resp.json(o);
        }
        JsonObject user = new JsonObject();
        // A new account gets role "parent" and starts with no family children.
        user.addProperty("userId", id("u"));
        user.addProperty("role", "parent");
        user.addProperty("logonName", logonName);
        user.addProperty(email ? "email" : "phone", account);
        user.addProperty("password", req.param("Password"));
        user.addProperty("firstName", req.param("FirstName"));
        user.addProperty("lastName", req.param("LastName"));
        user.addProperty("status", "1");
        users.put(s(user, "userId"), user);
        o.addProperty("registerResult", 0);
        return Resp.json(o);
    }

    /**
     * Makes an account for a school's parent record.
     */
    Resp registerParent(Req req) throws Exception {
        String logonName = req.param("LogonName");
        // Needs no auth. An empty logon name and a taken one fail with the same message.
        if (logonName.isEmpty() || findUser(logonName) != null) {
            throw new ApiError("The user exists already");
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", id("u"));
        user.addProperty("role", "parent");
        user.addProperty("logonName", logonName);
        // The logon name is stored as email if it contains "@", otherwise as phone.
        user.addProperty(logonName.contains("@") ? "email" : "phone", logonName);
        user.addProperty("password", req.param("Psw"));
        user.addProperty("firstName", req.param("FirstName"));
        user.addProperty("lastName", req.param("LastName"));
        user.addProperty("status", "1");
        users.put(s(user, "userId"), user);
        // Links every school parent record with this ParentId, across all students, to the new
        // account.
        for (JsonObject student : students.values()) {
            for (JsonElement p : a(student, "parents")) {
                if (s(p.getAsJsonObject(), "parentId").equals(req.param("ParentId"))) {
                    p.getAsJsonObject().addProperty("userId", s(user, "userId"));
                }
            }
        }
        return ok();
    }

    /**
     * Adds the school child to the user's family children, joining the family that already follows
     * it if there is one. An empty UserId means the caller.
     */
    Resp addChild(Req req) throws Exception {
        JsonObject me = auth(req);
        // The caller must be signed in even when adding another user by UserId. A new membership
        // records the caller as createUserId.
        JsonObject user = req.param("UserId").isEmpty() ? me : users.get(req.param("UserId"));
        JsonObject student = students.get(req.param("ChildId"));
        if (user == null || student == null) {
            throw new ApiError("Child not found");
        }
        JsonObject kid;
        try {
            // A school record already linked to a family child joins that family; otherwise a new
            // family child is made. The record's childId is what gets looked up.
            kid = kid(s(student, "childId"));
        } catch (ApiError e) {
            kid = newKid(student);
        }
        addMember(kid, user, s(me, "userId"));
        // Links the record's parents whose logonName equals the user's (ignoring case) to the
        // account, as registerParent does by ParentId.
        for (JsonElement p : a(student, "parents")) {
            if (s(p.getAsJsonObject(), "logonName").equalsIgnoreCase(s(user, "logonName"))) {
                p.getAsJsonObject().addProperty("userId", s(user, "userId"));
            }
        }
        return ok();
    }

    Resp addLinkedChild(Req req) throws Exception {
        JsonObject me = auth(req);
        // PaChildId must be one of the caller's children and ChildId a known school record. Adding
        // a link that is already present changes nothing.
        JsonObject kid = myKid(me, req.param("PaChildId"));
        String childId = req.param("ChildId");
        if (!students.containsKey(childId)) {
            throw new ApiError("Child not found");
        }
        if (!strings(a(kid, "childIds")).contains(childId)) {
            a(kid, "childIds").add(childId);
        }
        return ok();
    }

    JsonObject invitation(String channel, String code) {
        // Channel is an email or a phone. "+" and case are ignored, a null code matches any code,
        // used invitations are skipped, and the first match wins.
        String plain = channel.replace("+", "");
        for (JsonObject inv : invitations) {
            if (s(inv, "channel").replace("+", "").equalsIgnoreCase(plain)
                    && (code == null || s(inv, "code").equals(code)) && !b(inv, "used", false)) {
                return inv;
            }
        }
        return null;
    }

    Resp registerInfo(Req req) throws Exception {
        // Needs no auth: a channel and code from an invitation are enough to read the child's name
        // and picture.
        JsonObject inv = invitation(req.param("channel"), req.param("code"));
        JsonObject student = inv == null ? null : students.get(s(inv, "childId"));
        if (student == null) {
            throw new ApiError("Code does not exist or has expired");
        }
        JsonObject data = new JsonObject();
        data.addProperty("ChildId", s(student, "childId"));
        data.addProperty("FirstName", s(student, "firstName"));
        data.addProperty("LastName", s(student, "lastName"));
        data.addProperty("PictureUrl", pictureUrl(req, s(student, "pictureFile")));
        return ok(data);
    }

    Resp invitationState(Req req) throws Exception {
        // Marks every invitation for this channel and child as used, whatever its code. Finding
        // none still answers success.
        String plain = req.param("Channel").replace("+", "");
        for (JsonObject inv : invitations) {
            if (s(inv, "channel").replace("+", "").equalsIgnoreCase(plain) && s(inv, "childId").equals(req.param("ChildId"))) {
                inv.addProperty("used", true);
            }
        }
        return ok();
    }

    JsonObject qrStudent(String text) throws ApiError {
        // Returns the first entry with this text whose child record exists. An entry whose child
        // is missing is passed over for a later one with the same text.
        for (JsonObject qr : qrCodes) {
            if (s(qr, "text").equals(text)) {
                // An empty expiresAt never expires. Text parseTime cannot read gives 0, which is
                // always in the past, so such a code counts as expired.
                if (!s(qr, "expiresAt").isEmpty() && parseTime(s(qr, "expiresAt")) < System.currentTimeMillis()) {
                    throw new ApiError("Expired QrCode");
                }
                JsonObject student = students.get(s(qr, "childId"));
                if (student != null) {
                    return student;
                }
            }
        }
        throw new ApiError("error QrCode and Can not Find in the database!");
    }

    Resp scan(Req req) throws Exception {
        // Needs no auth; only the childId comes back.
        JsonObject data = new JsonObject();
        data.addProperty("childId", s(qrStudent(req.param("QrCode")), "childId"));
        return ok(data);
    }

    Resp scanChild(Req req) throws Exception {
        // The signed-in form of scan, which also returns the child's name and picture URL.
        auth(req);
        JsonObject student = qrStudent(req.param("QrCode"));
        JsonObject data = new JsonObject();
        data.addProperty("childId", s(student, "childId"));
        data.addProperty("firstName", s(student, "firstName"));
        data.addProperty("lastName", s(student, "lastName"));
        data.addProperty("headerImage", pictureUrl(req, s(student, "pictureFile")));
        return ok(data);
    }

    Resp classConfig(Req req) throws Exception {
        JsonObject me = auth(req);
        // Groups the caller's classes by school, in first-seen order. Classes c1 (school A), c2
        // (B) and c3 (A) give [{A: [c1, c3]}, {B: [c2]}].
        Map<String, JsonArray> byCustomer = new LinkedHashMap<>();
        for (String classId : classIdsOf(s(me, "userId"))) {
            JsonObject c = classes.get(classId);
            JsonObject entry = new JsonObject();
            entry.addProperty("classId", classId);
            entry.add("model", config(c));
            byCustomer.computeIfAbsent(s(c, "customerId"), k -> new JsonArray()).add(entry);
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCustomer.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("customerId", e.getKey());
            o.add("model", e.getValue());
            data.add(o);
        }
        return ok(data);
    }

    static JsonObject config(JsonObject schoolClass) {
        // Each of the three switches defaults to true when the class has no config, or when the
        // key is missing or null.
        JsonObject given = schoolClass.has("config") ? schoolClass.getAsJsonObject("config") : new JsonObject();
        JsonObject c = new JsonObject();
        for (String k : new String[]{"PARENTS_ACCESS", "PARENTS_MOMENT_LIKE", "PARENTS_MOMENT_COMMENT"}) {
            c.addProperty(k, b(given, k, true));
        }
        return c;
    }

    /* -----------------------------
     * Children
     * ----------------------------- */

    Resp childList(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonArray data = new JsonArray();
        // Archived memberships are included.
        for (JsonObject k : myKids(s(me, "userId"), false)) {
            data.add(childInfo(k, s(me, "userId")));
        }
        return ok(data);
    }

    Resp childFamily(Req req) throws Exception {
        JsonObject me = auth(req);
        List<JsonObject> list = new ArrayList<>();
        // An empty PaChildId lists all the caller's children, archived memberships included.
        // followList holds every member, with archived ones marked disable true.
        if (req.param("PaChildId").isEmpty()) {
            list.addAll(myKids(s(me, "userId"), false));
        } else {
            list.add(myKid(me, req.param("PaChildId")));
        }
        JsonArray lists = new JsonArray();
        for (JsonObject k : list) {
            JsonObject entry = new JsonObject();
            entry.addProperty("paChildId", s(k, "paChildId"));
            JsonArray follow = new JsonArray();
            for (JsonElement m : a(k, "family")) {
                follow.add(familyInfo(k, m.getAsJsonObject()));
            }
            entry.add("followList", follow);
            lists.add(entry);
        }
        JsonObject data = new JsonObject();
        data.add("childUserLists", lists);
        return ok(data);
    }

    /**
     * The parents a school lists for its child; "-1" marks one without an account.
     */
    Resp childParents(Req req) throws Exception {
        // Needs no auth. A parent record with no userId, or one naming no account, shows userId
        // "-1" and the names the school gave. A linked record shows the account's names. disable
        // and status are fixed values.
        JsonObject student = students.get(req.param("ChildId"));
        if (student == null) {
            throw new ApiError("Child not found");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : a(student, "parents")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject user = users.get(s(p, "userId"));
            JsonObject parent = new JsonObject();
            parent.addProperty("parentId", s(p, "parentId"));
            parent.addProperty("userId", user == null ? "-1" : s(user, "userId"));
            parent.addProperty("firstName", user == null ? s(p, "firstName") : s(user, "firstName"));
            parent.addProperty("lastName", user == null ? s(p, "lastName") : s(user, "lastName"));
            parent.addProperty("logonName", user == null ? s(p, "logonName") : s(user, "logonName"));
            parent.addProperty("disable", 0);
            parent.addProperty("status", 1);
            list.add(parent);
        }
        JsonObject data = new JsonObject();
        data.addProperty("childFirstName", s(student, "firstName"));
        data.addProperty("childLastName", s(student, "lastName"));
        data.add("list", list);
        return ok(data);
    }

    Resp childImage(Req req) throws Exception {
        // Any signed-in user may read any child's picture; membership is not checked.
        auth(req);
        JsonObject kid = kid(req.param("PaChildId"));
        String key = s(kid, "headerImage");
        // The picture comes from the child's own headerImage first, then from the first linked
        // record with a non-empty pictureFile, and otherwise from the default avatar via
        // pictureUrl.
        for (String childId : strings(a(kid, "childIds"))) {
            if (key.isEmpty() && students.containsKey(childId)) {
                key = s(students.get(childId), "pictureFile");
            }
        }
        JsonObject o = envelope(true, "");
        o.addProperty("pictureUrl", pictureUrl(req, key));
        return Resp.json(o);
    }

    Resp childInfo(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject kid = myKid(me, req.param("PaChildId"));
        JsonObject data = new JsonObject();
        data.addProperty("nickName", s(kid, "nickName"));
        // follows counts every member, archived or not. classes counts distinct class ids across
        // all linked records.
        data.addProperty("follows", a(kid, "family").size());
        data.addProperty("classes", classIdsOf(kid).size());
        return ok(data);
    }

    JsonObject childClass(JsonObject kid, JsonObject student, JsonObject schoolClass) {
        // Sends the same values under two names each: providerId and customerId, providerName and
        // customerName. An unknown school gives empty names.
        JsonObject customer = customers.get(s(schoolClass, "customerId"));
        JsonObject c = new JsonObject();
        c.addProperty("paChildId", s(kid, "paChildId"));
        c.addProperty("classChildName", (s(student, "firstName") + " " + s(student, "lastName")).trim());
        c.addProperty("childId", s(student, "childId"));
        c.addProperty("classId", s(schoolClass, "classId"));
        c.addProperty("className", s(schoolClass, "className"));
        c.addProperty("description", s(schoolClass, "description"));
        c.addProperty("providerId", s(schoolClass, "customerId"));
        c.addProperty("providerName", s(customer, "customerName"));
        c.addProperty("customerId", s(schoolClass, "customerId"));
        c.addProperty("customerName", s(customer, "customerName"));
        return c;
    }

    Resp childClasses(Req req) throws Exception {
        JsonObject me = auth(req);
        List<JsonObject> list = new ArrayList<>();
        // Without PaChildId only active memberships count. There is one row per linked record and
        // class, so a class reached through two records appears twice. Class ids with no class
        // record are skipped.
        if (req.param("PaChildId").isEmpty()) {
            list.addAll(myKids(s(me, "userId"), true));
        } else {
            list.add(myKid(me, req.param("PaChildId")));
        }
        JsonArray data = new JsonArray();
        for (JsonObject k : list) {
            JsonArray classLists = new JsonArray();
            for (String childId : strings(a(k, "childIds"))) {
                JsonObject student = students.get(childId);
                if (student == null) {
                    continue;
                }
                for (String classId : strings(a(student, "classIds"))) {
                    if (classes.containsKey(classId)) {
                        classLists.add(childClass(k, student, classes.get(classId)));
                    }
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("paChildId", s(k, "paChildId"));
            entry.add("classLists", classLists);
            data.add(entry);
        }
        return ok(data);
    }

    /**
     * Unlinks the school child record (and so its classes) from the family child.
     */
    Resp removeClass(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject kid = myKid(me, req.param("PaChildId"));
        JsonArray kept = new JsonArray();
        // Classes come from linked school records, so dropping the ChildId link drops every class
        // that record brings. When nothing was removed the answer is "Class not found".
        for (String childId : strings(a(kid, "childIds"))) {
            if (!childId.equals(req.param("ChildId"))) {
                kept.add(childId);
            }
        }
        if (kept.size() == a(kid, "childIds").size()) {
            throw new ApiError("Class not found");
        }
        kid.add("childIds", kept);
        return ok();
    }

    void removeMember(JsonObject kid, String userId) {
        // Rebuilds the family without the user. When nobody is left, the family child is removed
        // from kids, while moments keep their paChildIds.
        JsonArray kept = new JsonArray();
        for (JsonElement m : a(kid, "family")) {
            if (!s(m.getAsJsonObject(), "userId").equals(userId)) {
                kept.add(m);
            }
        }
        kid.add("family", kept);
        if (kept.size() == 0) {
            kids.remove(s(kid, "paChildId"));
        }
    }

    Resp removeFamily(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject kid = myKid(me, req.param("PaChildId"));
        String userId = req.param("MemberUserId");
        if (member(kid, userId) == null) {
            throw new ApiError("Family member not found");
        }
        // Any member may remove themselves. Removing someone else needs isParent on the caller's
        // own membership.
        if (!userId.equals(s(me, "userId")) && !b(member(kid, s(me, "userId")), "isParent", false)) {
            throw new ApiError("No permission");
        }
        removeMember(kid, userId);
        return ok();
    }

    /**
     * A parent deletes the child with its family; a follower only leaves it.
     */
    Resp removeChild(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject kid = myKid(me, req.param("PaChildId"));
        // A parent removes the whole family child, for every member. A follower removes only their
        // own membership, and the child goes too if they were the last member.
        if (b(member(kid, s(me, "userId")), "isParent", false)) {
            kids.remove(s(kid, "paChildId"));
        } else {
            removeMember(kid, s(me, "userId"));
        }
        return ok();
    }

    /**
     * Changes the fields that are sent: name, birth date and gender from the edit screen, or the
     * nickname alone.
     */
    Resp editChild(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject kid = myKid(me, req.param("PaChildId"));
        String[][] fields = {{"FirstName", "firstName"}, {"LastName", "lastName"}, {"Dob", "dob"},
                {"Gender", "gender"}, {"NickName", "nickName"}};
        for (String[] field : fields) {
            // req.element tells a sent field from an absent one: a sent empty value clears the
            // field, an absent one leaves it. HeaderImage is taken only when non-empty and stored
            // as given, unlike in postChildImage.
            if (req.element(field[0]) != null) {
                kid.addProperty(field[1], req.param(field[0]));
            }
        }
        if (!req.param("HeaderImage").isEmpty()) {
            kid.addProperty("headerImage", req.param("HeaderImage"));
        }
        return ok();
    }

    Resp postChildImage(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject kid = myKid(me, req.param("PaChildId"));
        // The headerImage returned is the store key, not a URL; childImage turns it into one.
        String key = storePicture("avatars", s(kid, "paChildId"), req.param("Image"));
        kid.addProperty("headerImage", key);
        JsonObject data = new JsonObject();
        data.addProperty("headerImage", key);
        return ok(data);
    }

    /**
     * Status "1" makes a family member active, "0" archives it; parents only.
     */
    Resp archive(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject kid = myKid(me, req.param("PaChildId"));
        // Parents only, and a parent may archive their own membership too.
        if (!b(member(kid, s(me, "userId")), "isParent", false)) {
            throw new ApiError("No permission");
        }
        JsonObject m = member(kid, req.param("MemberUserId"));
        if (m == null) {
            throw new ApiError("Family member not found");
        }
        // "0" archives the member; any other Status, empty included, makes the member active.
        m.addProperty("status", req.param("Status").equals("0") ? "0" : "1");
        m.addProperty("updateTime", iso(System.currentTimeMillis()));
        return ok();
    }

    /* -----------------------------
     * Moments
     * ----------------------------- */

    Set<String> kidsOf(JsonObject moment) {
        // Finds the children a moment is about: its paChildIds, plus every family child that links
        // one of its school childIds. Moment childIds ["s1"] with child pa2 linking s1 adds pa2. A
        // new set is built each call, so callers may change it.
        Set<String> ids = new LinkedHashSet<>(strings(a(moment, "paChildIds")));
        List<String> childIds = strings(a(moment, "childIds"));
        for (JsonObject k : kids.values()) {
            for (String childId : strings(a(k, "childIds"))) {
                if (childIds.contains(childId)) {
                    ids.add(s(k, "paChildId"));
                }
            }
        }
        return ids;
    }

    boolean canSee(String userId, JsonObject moment) {
        // The creator always sees the moment. Anyone else needs an active membership in one of its
        // children, so archiving a member hides the moment from them. Status is not checked.
        if (s(moment, "creatorId").equals(userId)) {
            return true;
        }
        Set<String> ids = kidsOf(moment);
        for (JsonObject k : myKids(userId, true)) {
            if (ids.contains(s(k, "paChildId"))) {
                return true;
            }
        }
        return false;
    }

    JsonObject visibleMoment(JsonObject me, String momentId) throws ApiError {
        JsonObject m = moments.get(momentId);
        // A missing moment and one the caller may not see give the same error.
        if (m == null || !canSee(s(me, "userId"), m)) {
            throw new ApiError("Moment not found");
        }
        return m;
    }

    JsonArray urls(Req req, JsonArray values) {
        JsonArray arr = new JsonArray();
        for (String v : strings(values)) {
            arr.add(req.abs(v));
        }
        return arr;
    }

    static String join(JsonArray values) {
        return String.join(",", strings(values));
    }

    JsonObject commentJson(Req req, JsonObject comment, JsonObject moment) {
        // Works on a copy of the stored comment, with time swapped for createdAt. creatorUserId is
        // the moment's creator, not the commenter.
        JsonObject c = comment.deepCopy();
        c.remove("time");
        c.addProperty("createdAt", iso(comment.get("time").getAsLong()));
        c.addProperty("creatorUserId", s(moment, "creatorId"));
        c.addProperty("audioCommentURL", req.abs(s(comment, "audioCommentURL")));
        c.addProperty("classId", strings(a(moment, "classIds")).isEmpty() ? "" : strings(a(moment, "classIds")).get(0));
        c.add("classIdArr", json(strings(a(moment, "classIds"))));
        c.add("userModel", userModel(users.get(s(comment, "userId"))));
        // replyComment appears only while the comment being replied to still exists.
        JsonObject reply = comments.get(s(comment, "replyCommentId"));
        if (reply != null) {
            JsonObject r = new JsonObject();
            r.addProperty("userId", s(reply, "userId"));
            r.addProperty("studentId", "");
            r.add("userModel", userModel(users.get(s(reply, "userId"))));
            c.add("replyComment", r);
        }
        return c;
    }

    JsonObject likeJson(JsonObject like, int counter) {
        JsonObject l = like.deepCopy();
        l.remove("time");
        // counter is the like's position among the moment's likes, sent as text.
        l.addProperty("counter", String.valueOf(counter));
        l.add("userModel", userModel(users.get(s(like, "userId"))));
        return l;
    }

    List<JsonObject> commentsOf(String momentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (s(c, "momentId").equals(momentId)) {
                list.add(c);
            }
        }
        return list;
    }

    List<JsonObject> likesOf(String momentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject l : likes.values()) {
            if (s(l, "momentId").equals(momentId)) {
                list.add(l);
            }
        }
        return list;
    }

    JsonObject momentJson(Req req, JsonObject m, int counter) {
        // counter is the moment's position in whatever list the caller builds. Counts and counter
        // are strings here, while notificationJson sets its counter as a number.
        JsonObject o = new JsonObject();
        String momentId = s(m, "momentId");
        List<String> classIds = strings(a(m, "classIds"));
        JsonArray classNames = new JsonArray();
        JsonArray providers = new JsonArray();
        JsonArray logos = new JsonArray();
        // Class names, school names and logos are parallel arrays, one entry per class id. An
        // unknown class id gives empty strings.
        for (String classId : classIds) {
            JsonObject c = classes.get(classId);
            JsonObject customer = customers.get(s(c, "customerId"));
            classNames.add(s(c, "className"));
            providers.add(s(customer, "customerName"));
            logos.add(req.abs(s(customer, "logo")));
        }
        o.addProperty("counter", String.valueOf(counter));
        o.addProperty("momentId", momentId);
        o.addProperty("classId", classIds.isEmpty() ? "" : classIds.get(0));
        o.addProperty("className", classNames.size() == 0 ? "" : classNames.get(0).getAsString());
        o.addProperty("HomeEducation", s(m, "HomeEducation"));
        o.addProperty("creatorId", s(m, "creatorId"));
        o.addProperty("momentType", s(m, "momentType"));
        o.addProperty("videoURL", req.abs(s(m, "videoURL")));
        o.addProperty("videoThumbnailURL", req.abs(s(m, "videoThumbnailURL")));
        o.addProperty("audioAnnotationURL", req.abs(s(m, "audioAnnotationURL")));
        o.addProperty("status", s(m, "status"));
        String caption = s(m, "momentCaption");
        o.addProperty("momentCaption", caption);
        o.add("momentCaptionExcerpt", storyExcerpt(m));
        o.addProperty("publishedTime", iso(m.get("time").getAsLong()));
        List<JsonObject> momentComments = commentsOf(momentId);
        List<JsonObject> momentLikes = likesOf(momentId);
        o.addProperty("publicCommentsCount", String.valueOf(momentComments.size()));
        o.addProperty("likesCount", String.valueOf(momentLikes.size()));
        o.addProperty("skillIds", s(m, "skillIds"));
        o.addProperty("source", s(m, "source"));
        o.addProperty("parentMomentId", "");
        o.addProperty("approver", "");
        o.addProperty("sharers", "");
        o.add("momentTags", a(m, "momentTags").deepCopy());
        JsonObject creator = users.get(s(m, "creatorId"));
        JsonObject creatorInfo = userModel(creator);
        creatorInfo.addProperty("paChildId", "");
        o.add("creatorInfo", creatorInfo);
        o.add("cas", new JsonObject());
        o.add("classIdArr", json(classIds));
        o.add("classNameArr", classNames);
        o.add("providerNameArr", providers);
        o.add("logoArr", logos);
        o.add("childIdArr", a(m, "childIds").deepCopy());
        o.add("paChildIdArr", json(kidsOf(m)));
        JsonArray pictures = urls(req, a(m, "pictureURLs"));
        JsonArray thumbnails = urls(req, a(m, "pictureThumbnailURLs"));
        o.add("pictureURLArr", pictures);
        // Without thumbnails, the picture URLs are sent as thumbnails too.
        o.add("pictureThumbnailURLArr", thumbnails.size() == 0 ? pictures : thumbnails);
        JsonArray commentList = new JsonArray();
        for (JsonObject c : momentComments) {
            commentList.add(commentJson(req, c, m));
        }
        o.add("momentCommentList", commentList);
        JsonArray likeList = new JsonArray();
        // Likes come in stored insertion order, and each one's counter is its index.
        for (int i = 0; i < momentLikes.size(); i++) {
            likeList.add(likeJson(momentLikes.get(i), i));
        }
        o.add("momentLikeList", likeList);
        return o;
    }

    /**
     * A learning story's caption is JSON {title, content: [{title, content}]}; its excerpt is the
     * title with the first block, as JSON text. Other moments have none (null).
     */
    static JsonElement storyExcerpt(JsonObject m) {
        // For caption {"title":"Trip","content":[A,B]} the excerpt is the text
        // {"title":"Trip","content":[A]}. When the caption is not a JSON object, title is the
        // whole caption and content is empty. The result is a JSON string that holds JSON, not an
        // object.
        if (!s(m, "momentType").equals("story")) {
            return JsonNull.INSTANCE;
        }
        JsonObject excerpt = new JsonObject();
        JsonArray blocks = new JsonArray();
        try {
            JsonObject story = JsonParser.parseString(s(m, "momentCaption")).getAsJsonObject();
            excerpt.addProperty("title", s(story, "title"));
            JsonArray content = a(story, "content");
            if (content.size() > 0) {
                blocks.add(content.get(0).deepCopy());
            }
        } catch (Exception e) {
            excerpt.addProperty("title", s(m, "momentCaption"));
        }
        excerpt.add("content", blocks);
        return new JsonPrimitive(excerpt.toString());
    }

    boolean hasTag(JsonObject moment, String tagName) {
        for (JsonElement t : a(moment, "momentTags")) {
            // Tag names match ignoring case.
            if (s(t.getAsJsonObject(), "tagName").equalsIgnoreCase(tagName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Newest first, PAGE_SIZE at a time; Counter is the offset the previous page returned.
     */
    Resp momentList(Req req) throws Exception {
        JsonObject me = auth(req);
        String userId = s(me, "userId");
        Set<String> only = new LinkedHashSet<>();
        JsonElement pa = req.element("PaChildId");
        // PaChildId may arrive as a JSON array or as a comma list. Either way it becomes a set,
        // and a moment is kept only if it concerns at least one of those children.
        if (pa != null && pa.isJsonArray()) {
            only.addAll(split(String.join(",", strings(pa.getAsJsonArray()))));
        } else if (pa != null && !pa.isJsonNull()) {
            only.addAll(split(pa.getAsString()));
        }
        // startDate and endDate bound time inclusively, and an absent one leaves that side open.
        // Unreadable text parses to 0, so an unreadable endDate keeps only moments at or before
        // epoch 0.
        long start = req.param("startDate").isEmpty() ? Long.MIN_VALUE : parseTime(req.param("startDate"));
        long end = req.param("endDate").isEmpty() ? Long.MAX_VALUE : parseTime(req.param("endDate"));
        String tag = req.param("tagName");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : moments.values()) {
            long time = m.get("time").getAsLong();
            if (!canSee(userId, m) || time < start || time > end || (!tag.isEmpty() && !hasTag(m, tag))) {
                continue;
            }
            if (!only.isEmpty()) {
                Set<String> mine = kidsOf(m);
                mine.retainAll(only);
                if (mine.isEmpty()) {
                    continue;
                }
            }
            found.add(m);
        }
        // Newest first. List.sort is stable, so moments with equal times keep their insertion
        // order.
        found.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        // With 23 matches, Counter 0 returns items 0 to 9 with counter 10 and hasMore true.
        // Counter 20 returns items 20 to 22 with counter 23 and hasMore false. The list is rebuilt
        // on each call, so a moment added between pages shifts later ones by one.
        int offset = req.param("Counter").isEmpty() ? 0 : Integer.parseInt(req.param("Counter"));
        JsonArray page = new JsonArray();
        int i = offset;
        for (; i < found.size() && i < offset + PAGE_SIZE; i++) {
            page.add(momentJson(req, found.get(i), i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("counter", i);
        data.addProperty("hasMore", i < found.size());
        data.add("momentInfoList", page);
        return ok(data);
    }

    Resp createMoment(Req req) throws Exception {
        JsonObject me = auth(req);
        String userId = s(me, "userId");
        JsonObject m = new JsonObject();
        m.addProperty("momentId", id("m"));
        m.addProperty("creatorId", userId);
        m.addProperty("time", System.currentTimeMillis());
        JsonArray paChildIds = new JsonArray();
        // childIds may hold paChildIds or linked school ids; myKid turns each into the caller's
        // paChildId. Any other id fails the whole request before anything is stored. Duplicates
        // stay in paChildIds.
        for (String id : split(req.param("childIds"))) {
            paChildIds.add(s(myKid(me, id), "paChildId"));
        }
        if (paChildIds.size() == 0) {
            throw new ApiError("Choose at least one child");
        }
        m.add("paChildIds", paChildIds);
        // School childIds stay empty, so the moment reaches children only through paChildIds.
        m.add("childIds", new JsonArray());
        Set<String> allowed = classIdsOf(userId);
        JsonArray classIds = new JsonArray();
        for (String classId : split(req.param("classIds"))) {
            // Every class must be one of the caller's. With any class the moment becomes
            // "pending"; with none it is "published".
            if (!allowed.contains(classId)) {
                throw new ApiError("Class not found");
            }
            classIds.add(classId);
        }
        m.add("classIds", classIds);
        m.addProperty("momentCaption", req.param("momentCaption"));
        // Any type other than "video" is stored as "photo", so "story" moments come only from the
        // seed.
        String type = req.param("momentType").equals("video") ? "video" : "photo";
        m.addProperty("momentType", type);
        m.add("pictureURLs", json(split(req.param("pictureURLs"))));
        m.add("pictureThumbnailURLs", json(split(req.param("pictureThumbnailURLs"))));
        m.addProperty("videoURL", req.param("VideoURL"));
        m.addProperty("videoThumbnailURL", req.param("VideoThumbnailURL"));
        m.addProperty("status", classIds.size() > 0 ? "pending" : "published");
        m.addProperty("source", "family");
        m.addProperty("masterid", req.param("masterid"));
        m.addProperty("msgid", req.param("msgid"));
        moments.put(s(m, "momentId"), m);
        return ok();
    }

    Resp momentDetail(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject m = visibleMoment(me, req.param("MomentId"));
        JsonObject o = envelope(true, "");
        // momentDetail sits beside isSuccess rather than under data, with counter 0.
        o.add("momentDetail", momentJson(req, m, 0));
        return Resp.json(o);
    }

    /**
     * The daily report of the dailyreportfa H5 page: for each of the user's children (or only
     * PaChildId), the moments about the child published on the day that starts at startDate,
     * newest first.
     */
    Resp dailyReport(Req req) throws Exception {
        JsonObject me = auth(req);
        String userId = s(me, "userId");
        long start = parseTime(req.param("startDate"));
        if (start == 0) {
            throw new ApiError("startDate is required");
        }
        // The window is [start, start + 86,400,000 ms). A midnight startDate with a +0800 zone
        // opens it at 16:00 GMT the day before.
        long end = start + 86400000L;
        String only = req.param("PaChildId");
        JsonArray children = new JsonArray();
        // Only active memberships count. A PaChildId that is not among them gives an empty
        // children list, not an error. Each child's counters start at 0.
        for (JsonObject kid : myKids(userId, true)) {
            String paChildId = s(kid, "paChildId");
            if (!only.isEmpty() && !only.equals(paChildId)) {
                continue;
            }
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject m : moments.values()) {
                long time = m.get("time").getAsLong();
                if (time >= start && time < end && canSee(userId, m) && kidsOf(m).contains(paChildId)) {
                    found.add(m);
                }
            }
            found.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
            JsonArray list = new JsonArray();
            for (int i = 0; i < found.size(); i++) {
                list.add(momentJson(req, found.get(i), i));
            }
            JsonObject child = new JsonObject();
            child.addProperty("firstName", s(kid, "firstName"));
            child.addProperty("lastName", s(kid, "lastName"));
            child.add("momentInfoList", list);
            children.add(child);
        }
        JsonObject data = new JsonObject();
        data.add("children", children);
        return ok(data);
    }

    Resp deleteMoment(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject m = visibleMoment(me, req.param("MomentId"));
        // Only the creator may delete, and the creator always passes visibleMoment. The moment's
        // comments, likes and notifications go with it.
        if (!s(m, "creatorId").equals(s(me, "userId"))) {
            throw new ApiError("No permission");
        }
        String momentId = s(m, "momentId");
        moments.remove(momentId);
        comments.values().removeIf(c -> s(c, "momentId").equals(momentId));
        likes.values().removeIf(l -> s(l, "momentId").equals(momentId));
        notifications.removeIf(n -> s(n, "momentId").equals(momentId));
        return ok();
    }

    /**
     * Notifies the families of the moment's children and its creator, except the actor.
     */
    void notifyAbout(JsonObject actor, JsonObject moment, String type, JsonObject comment, JsonObject like) {
        // Recipients are the creator, if that account exists, and the active members of each of
        // the moment's children. The set removes duplicates, and removing the actor means nobody
        // is notified of their own act. If creator C's moment concerns a family of P and Q and P
        // likes it, C and Q get one notification each.
        Set<String> recipients = new LinkedHashSet<>();
        if (users.containsKey(s(moment, "creatorId"))) {
            recipients.add(s(moment, "creatorId"));
        }
        for (String paChildId : kidsOf(moment)) {
            for (JsonElement m : a(kids.get(paChildId), "family")) {
                if (active(m.getAsJsonObject())) {
                    recipients.add(s(m.getAsJsonObject(), "userId"));
                }
            }
        }
        recipients.remove(s(actor, "userId"));
        for (String userId : recipients) {
            JsonObject n = new JsonObject();
            n.addProperty("notificationId", id("n"));
            n.addProperty("userId", userId);
            n.addProperty("creatorId", s(actor, "userId"));
            n.addProperty("momentId", s(moment, "momentId"));
            n.addProperty("type", type);
            n.addProperty("commentId", comment == null ? "" : s(comment, "momentCommentId"));
            n.addProperty("likeId", like == null ? "" : s(like, "momentLikeId"));
            n.addProperty("comment", comment == null ? "" : s(comment, "comment"));
            n.addProperty("audioCommentURL", comment == null ? "" : s(comment, "audioCommentURL"));
            n.addProperty("isRead", false);
            n.addProperty("time", System.currentTimeMillis());
            notifications.add(n);
        }
    }

    Resp like(Req req) throws Exception {
        JsonObject me = auth(req);
        likeMoment(me, req.param("MomentId"));
        return ok();
    }

    JsonObject likeMoment(JsonObject me, String momentId) throws ApiError {
        // One like per user per moment. A repeat returns the existing like and sends no new
        // notification.
        JsonObject m = visibleMoment(me, momentId);
        for (JsonObject l : likesOf(momentId)) {
            if (s(l, "userId").equals(s(me, "userId"))) {
                return l;
            }
        }
        JsonObject like = new JsonObject();
        like.addProperty("momentLikeId", id("l"));
        like.addProperty("momentId", momentId);
        like.addProperty("userId", s(me, "userId"));
        like.addProperty("studentId", "");
        like.addProperty("disable", "false");
        like.addProperty("time", System.currentTimeMillis());
        likes.put(s(like, "momentLikeId"), like);
        notifyAbout(me, m, "like", null, like);
        return like;
    }

    Resp unlike(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject like = likes.get(req.param("MomentLikeId"));
        // Only the caller's own like can be removed, found by its id. Its notifications go too.
        if (like == null || !s(like, "userId").equals(s(me, "userId"))) {
            throw new ApiError("Like not found");
        }
        likes.remove(s(like, "momentLikeId"));
        notifications.removeIf(n -> s(n, "likeId").equals(s(like, "momentLikeId")));
        return ok();
    }

    Resp familyLike(Req req) throws Exception {
        JsonObject me = auth(req);
        String momentId = req.param("MomentId");
        likeMoment(me, momentId);
        // Reports every liker of the moment after this like: likers named N1 and N2 give users
        // "N1,N2" and count 2.
        List<String> names = new ArrayList<>();
        for (JsonObject l : likesOf(momentId)) {
            names.add(name(users.get(s(l, "userId"))));
        }
        JsonObject data = new JsonObject();
        data.addProperty("users", String.join(",", names));
        data.addProperty("count", names.size());
        return ok(data);
    }

    Resp comment(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject m = visibleMoment(me, req.param("MomentId"));
        String text = req.param("Comment");
        String audio = req.param("AudioCommentURL");
        // Either text or audio is enough.
        if (text.isEmpty() && audio.isEmpty()) {
            throw new ApiError("The comment is empty");
        }
        String replyId = req.param("ReplyCommentId");
        // An empty ReplyCommentId or "-1" means no reply, and "-1" is stored as "". Any other
        // value must be a stored comment id.
        if (!replyId.isEmpty() && !replyId.equals("-1") && !comments.containsKey(replyId)) {
            throw new ApiError("Comment not found");
        }
        JsonObject c = new JsonObject();
        c.addProperty("momentCommentId", id("c"));
        c.addProperty("momentId", s(m, "momentId"));
        c.addProperty("userId", s(me, "userId"));
        c.addProperty("comment", text);
        c.addProperty("audioCommentURL", audio);
        c.addProperty("replyCommentId", replyId.equals("-1") ? "" : replyId);
        c.addProperty("creatorRole", s(me, "role"));
        c.addProperty("disable", "false");
        c.addProperty("isPrivate", "false");
        c.addProperty("status", "1");
        c.addProperty("studentId", "");
        c.addProperty("parentMomentId", "");
        c.addProperty("selectedComment", "");
        c.addProperty("time", System.currentTimeMillis());
        comments.put(s(c, "momentCommentId"), c);
        notifyAbout(me, m, "comment", c, null);
        return ok();
    }

    Resp deleteComment(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject c = comments.get(req.param("MomentCommentId"));
        if (c == null) {
            throw new ApiError("Comment not found");
        }
        // Only the author may delete; the moment's visibility is not checked. Replies keep their
        // replyCommentId, and commentJson then leaves out replyComment.
        if (!s(c, "userId").equals(s(me, "userId"))) {
            throw new ApiError("No permission");
        }
        comments.remove(s(c, "momentCommentId"));
        notifications.removeIf(n -> s(n, "commentId").equals(s(c, "momentCommentId")));
        return ok();
    }

    JsonObject shareData(Req req, JsonObject m) {
        JsonObject data = new JsonObject();
        // shareUrl points at sharePage. shareImage is the first picture or "", shareTitle the
        // creator's name, and shareContent the raw caption, a story's JSON included.
        data.addProperty("shareUrl", req.abs("/share/page?momentId=" + s(m, "momentId")));
        JsonArray pictures = a(m, "pictureURLs");
        data.addProperty("shareImage", pictures.size() == 0 ? "" : req.abs(pictures.get(0).getAsString()));
        data.addProperty("shareTitle", name(users.get(s(m, "creatorId"))));
        data.addProperty("shareContent", s(m, "momentCaption"));
        return data;
    }

    Resp createShare(Req req) throws Exception {
        // Needs no auth and checks no visibility; note the lowercase momentid. The shares count
        // starts at 1.
        JsonObject m = moments.get(req.param("momentid"));
        if (m == null) {
            throw new ApiError("Moment not found");
        }
        m.addProperty("shares", m.has("shares") ? m.get("shares").getAsInt() + 1 : 1);
        return ok(shareData(req, m));
    }

    Resp shareData(Req req) throws Exception {
        // Reads the same data without counting a share, using parameter momentId.
        JsonObject m = moments.get(req.param("momentId"));
        if (m == null) {
            throw new ApiError("Moment not found");
        }
        return ok(shareData(req, m));
    }

    Resp sharePage(Req req) throws Exception {
        // A public HTML page. An unknown moment gives a plain-text 404, not an envelope.
        JsonObject m = moments.get(req.param("momentId"));
        if (m == null) {
            return Resp.text(404, "text/plain; charset=utf-8", "Moment not found");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        html.append(escape(name(users.get(s(m, "creatorId"))))).append("</title></head><body><p>");
        html.append(escape(s(m, "momentCaption"))).append("</p>");
        for (String url : strings(urls(req, a(m, "pictureURLs")))) {
            html.append("<img src=\"").append(escape(url)).append("\" style=\"max-width:100%\">");
        }
        html.append("</body></html>");
        return Resp.text(200, "text/html; charset=utf-8", html.toString());
    }

    static String escape(String text) {
        // "&" is replaced first, so the entities added by later replacements are not escaped
        // again: "<" becomes "&lt;", not "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    Resp skillList(Req req) throws Exception {
        auth(req);
        // Returns copies in stored skill order, not request order. Unknown ids are ignored.
        List<String> ids = split(req.param("SkillIds"));
        JsonArray list = new JsonArray();
        for (JsonObject skill : skills.values()) {
            if (ids.contains(s(skill, "skillId"))) {
                list.add(skill.deepCopy());
            }
        }
        JsonObject data = new JsonObject();
        data.add("skillList", list);
        return ok(data);
    }

    /* -----------------------------
     * Notifications
     * ----------------------------- */

    List<JsonObject> notificationsOf(String userId) {
        // Returns the stored objects, not copies, newest first. Callers that set isRead therefore
        // change the stored state.
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : notifications) {
            if (s(n, "userId").equals(userId)) {
                list.add(n);
            }
        }
        list.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        return list;
    }

    JsonObject notificationJson(Req req, JsonObject n, int counter) {
        // Starts from a copy. The moment fields are copied from momentJson of the moment the
        // notification names.
        JsonObject o = n.deepCopy();
        o.remove("time");
        o.addProperty("createdAt", iso(n.get("time").getAsLong()));
        o.addProperty("counter", counter);
        o.addProperty("isPrivate", false);
        o.addProperty("studentId", "");
        o.addProperty("parentMomentId", "");
        o.addProperty("sharers", "");
        o.addProperty("privateNote", "");
        o.addProperty("message", s(n, "type"));
        o.addProperty("audioCommentURL", req.abs(s(n, "audioCommentURL")));
        JsonObject creatorInfo = userModel(users.get(s(n, "creatorId")));
        creatorInfo.addProperty("paChildId", "");
        o.add("creatorInfo", creatorInfo);
        JsonObject m = momentJson(req, moments.get(s(n, "momentId")), 0);
        for (String k : new String[]{"classId", "momentType", "videoURL", "videoThumbnailURL", "audioAnnotationURL",
                "momentCaption", "momentCaptionExcerpt", "pictureURLArr", "pictureThumbnailURLArr"}) {
            o.add(k, m.get(k));
        }
        // The lists are joined before the arrays are nulled. With no pictures, pictureURLs is ""
        // and both arrays are null.
        o.addProperty("pictureURLs", join(m.getAsJsonArray("pictureURLArr")));
        o.addProperty("pictureThumbnailURLs", join(m.getAsJsonArray("pictureThumbnailURLArr")));
        if (m.getAsJsonArray("pictureURLArr").size() == 0) {
            o.add("pictureURLArr", JsonNull.INSTANCE);
            o.add("pictureThumbnailURLArr", JsonNull.INSTANCE);
        }
        return o;
    }

    /**
     * Newest first, PAGE_SIZE at a time, with counter and hasMore at the top level.
     */
    Resp notificationList(Req req) throws Exception {
        JsonObject me = auth(req);
        List<JsonObject> all = notificationsOf(s(me, "userId"));
        // Paging works as in momentList, but counter, hasMore and notificationList sit beside
        // isSuccess rather than under data.
        int offset = req.param("Counter").isEmpty() ? 0 : Integer.parseInt(req.param("Counter"));
        JsonArray page = new JsonArray();
        int i = offset;
        for (; i < all.size() && i < offset + PAGE_SIZE; i++) {
            page.add(notificationJson(req, all.get(i), i));
        }
        JsonObject o = envelope(true, "");
        o.addProperty("counter", i);
        o.addProperty("hasMore", i < all.size());
        o.add("notificationList", page);
        return Resp.json(o);
    }

    Resp readNotification(Req req) throws Exception {
        JsonObject me = auth(req);
        // Only the caller's own notifications can be marked; any other id gives "Notification not
        // found".
        for (JsonObject n : notificationsOf(s(me, "userId"))) {
            if (s(n, "notificationId").equals(req.param("NotificationId"))) {
                n.addProperty("isRead", true);
                return ok();
            }
        }
        throw new ApiError("Notification not found");
    }

    Resp readAllNotifications(Req req) throws Exception {
        JsonObject me = auth(req);
        for (JsonObject n : notificationsOf(s(me, "userId"))) {
            n.addProperty("isRead", true);
        }
        return ok();
    }

    Resp notificationCount(Req req) throws Exception {
        JsonObject me = auth(req);
        int count = 0;
        // Counts unread items; a notification with no isRead counts as unread.
        for (JsonObject n : notificationsOf(s(me, "userId"))) {
            if (!b(n, "isRead", false)) {
                count++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        return ok(data);
    }

    /* -----------------------------
     * Messages
     * ----------------------------- */

    List<String> classChannelsOf(String userId) {
        // One "class-" + classId channel for each class from classIdsOf.
        List<String> list = new ArrayList<>();
        for (String classId : classIdsOf(userId)) {
            list.add("class-" + classId);
        }
        return list;
    }

    List<JsonObject> servicesOf(String userId) {
        // Returns the services of the user's schools plus every public one.
        Set<String> customerIds = customerIdsOf(userId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject svc : services.values()) {
            if (customerIds.contains(s(svc, "customer_id")) || b(svc, "public", false)) {
                list.add(svc);
            }
        }
        return list;
    }

    /**
     * A channel the user may read: the own one, a class one or a service one.
     */
    boolean mayRead(String userId, String channel) {
        // Another user's channel is never readable here; direct messages are read through dialog.
        if (channel.equals(channelOf(userId)) || classChannelsOf(userId).contains(channel)) {
            return true;
        }
        for (JsonObject svc : servicesOf(userId)) {
            if (s(svc, "channel_id").equals(channel)) {
                return true;
            }
        }
        return false;
    }

    JsonObject messageJson(Req req, JsonObject msg, String userId) {
        // Works on a copy. readBy gives way to a per-user parameters.isRead, and both timestamps
        // are the creation millis as text. fileUrl, parameters.url, media.originalImageUrl and
        // each attachment url go through req.abs, leaving the stored message untouched.
        JsonObject o = msg.deepCopy();
        o.remove("readBy");
        o.addProperty("created_at", String.valueOf(msg.get("created_at").getAsLong()));
        o.addProperty("updated_at", String.valueOf(msg.get("created_at").getAsLong()));
        o.addProperty("fileUrl", req.abs(s(msg, "fileUrl")));
        if (o.has("parameters")) {
            JsonObject p = o.getAsJsonObject("parameters");
            p.addProperty("isRead", strings(a(msg, "readBy")).contains(userId));
            if (p.has("url")) {
                p.addProperty("url", req.abs(s(p, "url")));
            }
            if (p.has("media")) {
                JsonObject media = p.getAsJsonObject("media");
                media.addProperty("originalImageUrl", req.abs(s(media, "originalImageUrl")));
            }
            for (JsonElement att : a(p, "attachment")) {
                att.getAsJsonObject().addProperty("url", req.abs(s(att.getAsJsonObject(), "url")));
            }
        }
        return o;
    }

    Resp messageToken(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonObject data = new JsonObject();
        data.addProperty("channel_id", channelOf(s(me, "userId")));
        data.addProperty("user_id", s(me, "userId"));
        return ok(data);
    }

    Resp classChannels(Req req) throws Exception {
        JsonObject me = auth(req);
        return ok(json(classChannelsOf(s(me, "userId"))));
    }

    Resp messageList(Req req) throws Exception {
        JsonObject me = auth(req);
        String userId = s(me, "userId");
        String channel = req.param("ChannelId");
        if (!mayRead(userId, channel)) {
            // A channel the caller may not read is refused with the same "token" text as an auth
            // failure.
            throw new ApiError("token");
        }
        JsonArray data = new JsonArray();
        for (JsonObject msg : messages) {
            if (s(msg, "channel_id").equals(channel)) {
                data.add(messageJson(req, msg, userId));
            }
        }
        return ok(data);
    }

    List<JsonObject> dialogMessages(String a, String b) {
        // Collects messages in both directions between the two channels, in stored order.
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : messages) {
            String from = s(msg, "send_id");
            String to = s(msg, "receiver_id");
            if ((from.equals(a) && to.equals(b)) || (from.equals(b) && to.equals(a))) {
                list.add(msg);
            }
        }
        return list;
    }

    /**
     * DialogId is "<channel>_<channel>", one of them the user's own.
     */
    Resp dialog(Req req) throws Exception {
        JsonObject me = auth(req);
        String userId = s(me, "userId");
        // Splits at the first "_" only, so the second channel may contain underscores:
        // "user-u1001_svc_news" gives "user-u1001" and "svc_news". Either order works, since
        // dialogMessages matches both directions.
        String[] pair = req.param("DialogId").split("_", 2);
        String mine = channelOf(userId);
        if (pair.length != 2 || !(pair[0].equals(mine) || pair[1].equals(mine))) {
            throw new ApiError("Dialog not found");
        }
        JsonArray data = new JsonArray();
        for (JsonObject msg : dialogMessages(pair[0], pair[1])) {
            data.add(messageJson(req, msg, userId));
        }
        return ok(data);
    }

    Resp conversations(Req req) throws Exception {
        JsonObject me = auth(req);
        String mine = channelOf(s(me, "userId"));
        // One row per other party. A LinkedHashMap keeps each party at its first-seen position
        // while later messages replace the row, so messages to B, C, B give rows [B (its latest),
        // C].
        Map<String, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject msg : messages) {
            String from = s(msg, "send_id");
            String to = s(msg, "receiver_id");
            if (from.equals(mine) || to.equals(mine)) {
                String other = from.equals(mine) ? to : from;
                JsonObject o = messageJson(req, msg, s(me, "userId"));
                o.addProperty("dialog_id", mine + "_" + other);
                // A row stands for the other party: its send_id is the channel the chat answers.
                o.addProperty("send_id", other);
                o.add("parameters", conversationParameters(other));
                last.put(other, o);
            }
        }
        JsonArray data = new JsonArray();
        for (JsonObject o : last.values()) {
            data.add(o);
        }
        return ok(data);
    }

    /**
     * The other party of a conversation as the row shows it: parameters.sendUser of a message.
     */
    JsonObject conversationParameters(String channel) {
        JsonObject sendUser = new JsonObject();
        // A user channel shows that account's names, a service shows its name as FirstName, and
        // anything else shows the channel text.
        JsonObject user = channel.startsWith("user-") ? users.get(channel.substring(5)) : null;
        JsonObject svc = services.get(channel);
        sendUser.addProperty("FirstName", user != null ? s(user, "firstName") : svc != null ? s(svc, "name") : channel);
        sendUser.addProperty("LastName", user != null ? s(user, "lastName") : "");
        JsonObject parameters = new JsonObject();
        parameters.add("sendUser", sendUser);
        return parameters;
    }

    boolean knownChannel(String channel) {
        // Only users' own channels and service channels are valid targets; class channels are not.
        for (JsonObject u : users.values()) {
            if (channelOf(s(u, "userId")).equals(channel)) {
                return true;
            }
        }
        return services.containsKey(channel);
    }

    /**
     * Keeps a direct message and publishes an in-app message on the receiver's channel.
     */
    JsonObject send(JsonObject me, String to, String type, String text, String fileUrl) throws ApiError {
        if (!knownChannel(to)) {
            throw new ApiError("Channel not found");
        }
        String from = channelOf(s(me, "userId"));
        // Stored under the receiver's channel_id, with dialog_id "<receiver>_<sender>".
        // conversations writes the caller's own channel first instead; dialog accepts both.
        JsonObject msg = new JsonObject();
        msg.addProperty("message_id", id("msg"));
        msg.addProperty("channel_id", to);
        msg.addProperty("send_id", from);
        msg.addProperty("receiver_id", to);
        msg.addProperty("dialog_id", to + "_" + from);
        msg.addProperty("created_at", System.currentTimeMillis());
        msg.addProperty("message_type", type);
        msg.addProperty("text", text);
        msg.addProperty("fileUrl", fileUrl);
        messages.add(msg);
        JsonObject payload = new JsonObject();
        JsonObject parameters = new JsonObject();
        parameters.addProperty("title", name(me));
        payload.add("parameters", parameters);
        // Non-text messages are summarised as their type in brackets, for example "[image]".
        payload.addProperty("content", type.equals("text") ? text : "[" + type + "]");
        // The message is stored before it is published.
        pubSub.publish(to, payload, from);
        return msg;
    }

    Resp sendText(Req req) throws Exception {
        JsonObject me = auth(req);
        // Empty text is refused before the receiver is checked.
        if (req.param("Text").isEmpty()) {
            throw new ApiError("The message is empty");
        }
        send(me, req.param("ToChannelId"), "text", req.param("Text"), "");
        return ok();
    }

    Resp sendPicture(Req req) throws Exception {
        JsonObject me = auth(req);
        // The picture is stored under messages/<userId>-<n>.jpg. fileUrl keeps the "/files/"
        // prefix, and messageJson passes it through req.abs.
        String key = storePicture("messages", s(me, "userId"), req.param("Image"));
        send(me, req.param("ToChannelId"), "image", "", "/files/" + key);
        return ok();
    }

    Resp contacts(Req req) throws Exception {
        JsonObject me = auth(req);
        String userId = s(me, "userId");
        Set<String> family = new LinkedHashSet<>();
        // family lists every member, archived ones too, of the caller's active children, minus the
        // caller. Unknown accounts give empty names.
        for (JsonObject k : myKids(userId, true)) {
            for (JsonElement m : a(k, "family")) {
                family.add(s(m.getAsJsonObject(), "userId"));
            }
        }
        family.remove(userId);
        JsonArray familyArr = new JsonArray();
        for (String id : family) {
            JsonObject u = users.get(id);
            JsonObject f = new JsonObject();
            f.addProperty("name", name(u));
            f.addProperty("user_id", id);
            f.addProperty("picture", s(u, "pictureFile"));
            f.addProperty("channel_id", channelOf(id));
            familyArr.add(f);
        }
        JsonArray classArr = new JsonArray();
        for (String classId : classIdsOf(userId)) {
            JsonObject c = classes.get(classId);
            JsonObject o = new JsonObject();
            o.addProperty("SiteName", s(customers.get(s(c, "customerId")), "customerName"));
            o.addProperty("ClassId", classId);
            o.addProperty("ClassName", s(c, "className"));
            JsonArray teachers = new JsonArray();
            for (String teacherId : strings(a(c, "teacherIds"))) {
                JsonObject t = users.get(teacherId);
                JsonObject teacher = new JsonObject();
                teacher.addProperty("name", name(t));
                teacher.addProperty("user_id", teacherId);
                teacher.addProperty("picture", s(t, "pictureFile"));
                teacher.addProperty("channel_id", channelOf(teacherId));
                teachers.add(teacher);
            }
            o.add("Teachers", teachers);
            classArr.add(o);
        }
        JsonArray subscriber = new JsonArray();
        // Each subscriber row wraps a copy of the whole service record.
        for (JsonObject svc : servicesOf(userId)) {
            JsonObject o = new JsonObject();
            o.add("channel_info", svc.deepCopy());
            subscriber.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("family", familyArr);
        data.add("classes", classArr);
        data.add("subscriber", subscriber);
        return ok(data);
    }

    Resp readAnnouncement(Req req) throws Exception {
        JsonObject me = auth(req);
        String userId = s(me, "userId");
        for (JsonObject msg : messages) {
            JsonObject p = msg.has("parameters") ? msg.getAsJsonObject("parameters") : null;
            // Marks the first message the caller may read that carries this announcementId. The
            // caller joins readBy at most once, and messageJson then shows isRead true to that
            // user only.
            if (p != null && s(p, "announcementId").equals(req.param("AnnouncementId"))
                    && mayRead(userId, s(msg, "channel_id"))) {
                if (!strings(a(msg, "readBy")).contains(userId)) {
                    a(msg, "readBy").add(userId);
                }
                return ok();
            }
        }
        throw new ApiError("Announcement not found");
    }

    /* -----------------------------
     * Chat module (IM contacts) and parent notices
     * ----------------------------- */

    Resp chatProviders(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonArray data = new JsonArray();
        // Schools of the caller's classes, with logos passed through req.abs.
        for (String customerId : customerIdsOf(s(me, "userId"))) {
            JsonObject c = customers.get(customerId);
            JsonObject o = new JsonObject();
            o.addProperty("providerId", customerId);
            o.addProperty("providerName", s(c, "customerName"));
            o.addProperty("logo", req.abs(s(c, "logo")));
            data.add(o);
        }
        return ok(data);
    }

    Resp chatClasses(Req req) throws Exception {
        JsonObject me = auth(req);
        JsonArray data = new JsonArray();
        for (String classId : classIdsOf(s(me, "userId"))) {
            JsonObject c = classes.get(classId);
            // Note the lowercase providerid parameter; only classes of that school are kept.
            if (s(c, "customerId").equals(req.param("providerid"))) {
                JsonObject o = new JsonObject();
                o.addProperty("classId", classId);
                o.addProperty("className", s(c, "className"));
                o.addProperty("providerId", s(c, "customerId"));
                data.add(o);
            }
        }
        return ok(data);
    }

    /**
     * The other parents of the class, by the IM user names they registered.
     */
    Resp chatParents(Req req) throws Exception {
        JsonObject me = auth(req);
        String classId = req.param("classid");
        // The caller must belong to the class. Every family child in the class contributes its
        // active members, minus the caller. userId is the registered IM name, or the app userId
        // when none is registered.
        if (!classIdsOf(s(me, "userId")).contains(classId)) {
            throw new ApiError("Class not found");
        }
        Set<String> parentIds = new LinkedHashSet<>();
        for (JsonObject k : kids.values()) {
            if (classIdsOf(k).contains(classId)) {
                for (JsonElement m : a(k, "family")) {
                    if (active(m.getAsJsonObject())) {
                        parentIds.add(s(m.getAsJsonObject(), "userId"));
                    }
                }
            }
        }
        parentIds.remove(s(me, "userId"));
        JsonArray result = new JsonArray();
        for (String id : parentIds) {
            JsonObject u = users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("userId", s(u, "imUser").isEmpty() ? id : s(u, "imUser"));
            o.addProperty("appkey", s(u, "imAppKey").isEmpty() ? IM_APP_KEY : s(u, "imAppKey"));
            o.addProperty("name", name(u));
            result.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("result2", result);
        return ok(data);
    }

    Resp chatRegister(Req req) throws Exception {
        JsonObject me = auth(req);
        // Overwrites any earlier registration. data is the number 0.
        me.addProperty("imUser", req.param("userid"));
        me.addProperty("imAppKey", req.param("appkey"));
        return ok(new JsonPrimitive(0));
    }

    /**
     * A chat account as the IM server knows it: a user registered through chat/register (or
     * seeded with an imUser).
     */
    Resp chatImUser(Req req) throws Exception {
        for (JsonObject u : users.values()) {
            // Needs no auth. An empty userid never matches, and every account reports the same
            // password.
            if (!req.param("userid").isEmpty() && s(u, "imUser").equals(req.param("userid"))) {
                JsonObject data = new JsonObject();
                data.addProperty("userid", s(u, "imUser"));
                data.addProperty("appkey", s(u, "imAppKey").isEmpty() ? IM_APP_KEY : s(u, "imAppKey"));
                data.addProperty("password", IM_PASSWORD);
                return ok(data);
            }
        }
        throw new ApiError("User not found");
    }

    /**
     * Tells the teachers of the child's classes, on their own channels, that a parent joined.
     */
    Resp notifyParent(Req req) throws Exception {
        auth(req);
        JsonObject student = students.get(req.param("classchildid"));
        JsonObject parent = users.get(req.param("parentuserid"));
        if (student == null || parent == null) {
            throw new ApiError("Child not found");
        }
        // Adds one message per teacher per class of the record, on the teacher's own channel. It
        // is only stored, not published through pubSub as send does, and calling twice stores two
        // copies.
        for (String classId : strings(a(student, "classIds"))) {
            JsonObject c = classes.get(classId);
            for (String teacherId : c == null ? new ArrayList<String>() : strings(a(c, "teacherIds"))) {
                JsonObject msg = new JsonObject();
                msg.addProperty("message_id", id("msg"));
                msg.addProperty("channel_id", channelOf(teacherId));
                msg.addProperty("send_id", channelOf(s(parent, "userId")));
                msg.addProperty("receiver_id", channelOf(teacherId));
                msg.addProperty("created_at", System.currentTimeMillis());
                msg.addProperty("message_type", "CF_PARENT_JOINED");
                msg.addProperty("text", name(parent) + " joined " + name(student));
                messages.add(msg);
            }
        }
        return ok();
    }

    Resp appVersion(Req req) throws Exception {
        JsonObject o = envelope(true, "");
        o.addProperty("message", "");
        // Works on a copy, so the stored downloadUrl stays as seeded.
        JsonObject data = appVersion.deepCopy();
        data.addProperty("downloadUrl", req.abs(s(appVersion, "downloadUrl")));
        o.add("data", data);
        return Resp.json(o);
    }

    Resp appResource(Req req) throws Exception {
        JsonObject o = envelope(true, "");
        o.addProperty("message", appResourceMessage);
        JsonArray data = new JsonArray();
        for (JsonObject r : appResources.values()) {
            JsonObject d = r.deepCopy();
            // Each entry is a copy with its Url passed through req.abs.
            d.addProperty("Url", req.abs(s(r, "Url")));
            data.add(d);
        }
        o.add("data", data);
        return Resp.json(o);
    }

    /* -----------------------------
     * Seed
     * ----------------------------- */

    static void index(JsonObject seed, String section, String idKey, Map<String, JsonObject> into) {
        if (seed.has(section)) {
            // A later entry with the same id replaces an earlier one; a missing id key gives "".
            // The map holds the seed's own objects, which loadSeed then changes.
            for (JsonElement e : seed.getAsJsonArray(section)) {
                into.put(s(e.getAsJsonObject(), idKey), e.getAsJsonObject());
            }
        }
    }

    static void list(JsonObject seed, String section, List<JsonObject> into) {
        if (seed.has(section)) {
            for (JsonElement e : seed.getAsJsonArray(section)) {
                into.add(e.getAsJsonObject());
            }
        }
    }

    /**
     * A seed time: "minutesAgo" or "daysAgo" before now, or an ISO time under the given key.
     */
    static long seedTime(JsonObject o, String isoKey) {
        long now = System.currentTimeMillis();
        // Both keys are removed whether used or not, so they never show in answers. minutesAgo
        // wins: 30 gives now minus 1,800,000 ms. daysAgo 1.5 gives now minus 129,600,000 ms.
        // Otherwise the ISO text is used, and missing or unreadable text gives now.
        JsonElement minutes = o.remove("minutesAgo");
        JsonElement days = o.remove("daysAgo");
        if (minutes != null) {
            return now - minutes.getAsLong() * 60000L;
        }
        if (days != null) {
            return now - (long) (days.getAsDouble() * 86400000L);
        }
        long t = parseTime(s(o, isoKey));
        return t == 0 ? now : t;
    }

    /**
     * Loads the seed file: the sections customers, classes, users, students, kids, qrCodes,
     * invitations, skills, moments, comments, likes, services, messages, files, appVersion and
     * appResource.
     */
    synchronized void loadSeed(File file) throws Exception {
        // Adds to the existing maps and lists without clearing them, so a second load merges, and
        // records with the same id replace earlier ones.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        index(seed, "customers", "customerId", customers);
        index(seed, "classes", "classId", classes);
        index(seed, "users", "userId", users);
        index(seed, "students", "childId", students);
        index(seed, "kids", "paChildId", kids);
        index(seed, "skills", "skillId", skills);
        index(seed, "moments", "momentId", moments);
        index(seed, "comments", "momentCommentId", comments);
        index(seed, "likes", "momentLikeId", likes);
        index(seed, "services", "channel_id", services);
        index(seed, "appResource", "ResourceName", appResources);
        list(seed, "qrCodes", qrCodes);
        list(seed, "invitations", invitations);
        list(seed, "messages", messages);
        if (seed.has("appVersion")) {
            appVersion = seed.getAsJsonObject("appVersion");
        }
        // Fills member defaults: a generated id, status "1" (active) and the current time for
        // missing createTime and updateTime.
        for (JsonObject k : kids.values()) {
            for (JsonElement m : a(k, "family")) {
                JsonObject member = m.getAsJsonObject();
                if (!member.has("id")) {
                    member.addProperty("id", id("f"));
                }
                if (!member.has("status")) {
                    member.addProperty("status", "1");
                }
                for (String t : new String[]{"createTime", "updateTime"}) {
                    if (!member.has(t)) {
                        member.addProperty(t, iso(System.currentTimeMillis()));
                    }
                }
            }
        }
        for (JsonObject m : moments.values()) {
            // The ISO publishedTime becomes epoch-millis time, and every array the moment code
            // reads is created if missing.
            m.addProperty("time", seedTime(m, "publishedTime"));
            for (String k : new String[]{"paChildIds", "childIds", "classIds", "pictureURLs", "pictureThumbnailURLs", "momentTags"}) {
                a(m, k);
            }
        }
        for (Map<String, JsonObject> timed : Arrays.asList(comments, likes)) {
            for (JsonObject o : timed.values()) {
                // Comments and likes get their epoch-millis time from createdAt.
                o.addProperty("time", seedTime(o, "createdAt"));
            }
        }
        for (JsonObject msg : messages) {
            if (!msg.has("message_id")) {
                msg.addProperty("message_id", id("msg"));
            }
            // The ISO created_at text is replaced by millis, the form messageJson reads.
            msg.addProperty("created_at", seedTime(msg, "created_at"));
        }
        if (seed.has("files")) {
            for (JsonElement e : seed.getAsJsonArray("files")) {
                JsonObject f = e.getAsJsonObject();
                byte[] data;
                // Decides the source in this order: png, then file, then base64, then text. A file
                // path is read relative to the working directory.
                if (f.has("png")) {
                    JsonObject png = f.getAsJsonObject("png");
                    data = FileStore.png(png.get("width").getAsInt(), png.get("height").getAsInt(), s(png, "color"));
                } else if (f.has("file")) {
                    data = Files.readAllBytes(new File(s(f, "file")).toPath());
                } else if (f.has("base64")) {
                    data = Base64.getMimeDecoder().decode(s(f, "base64"));
                } else {
                    data = s(f, "text").getBytes(StandardCharsets.UTF_8);
                }
                // Stored under the given path with the given content type.
                files.put(s(f, "path"), data, s(f, "contentType"));
            }
        }
    }

    /* -----------------------------
     * For tests in the same process
     * ----------------------------- */

    public synchronized List<JsonObject> getOutbox() {
        // Returns a copy of the list; the mail objects inside are the stored ones.
        return new ArrayList<>(outbox);
    }

    public synchronized JsonObject getUser(String userId) {
        JsonObject u = users.get(userId);
        // A deep copy, so tests cannot change the stored user.
        return u == null ? null : u.deepCopy();
    }

    public synchronized JsonObject getMoment(String momentId) {
        JsonObject m = moments.get(momentId);
        return m == null ? null : m.deepCopy();
    }

    public FileStore getFiles() {
        // Returns the live store, not a copy.
        return files;
    }

    /**
     * Publishes a version of a local HTML module: its zip is served for download and
     * public/appResource lists it, with the message.
     */
    public synchronized void publishAppResource(String name, int version, byte[] zip, String message) {
        // "news" version 3 gives "/files/h5/news-3.zip". The new entry replaces the previous one
        // of that name, and the earlier zip stays in the store.
        String url = "/files/h5/" + name + "-" + version + ".zip";
        files.put(url, zip, "application/zip");
        JsonObject r = new JsonObject();
        r.addProperty("ResourceName", name);
        r.addProperty("Version", String.valueOf(version));
        r.addProperty("Url", url);
        appResources.put(name, r);
        appResourceMessage = message;
    }
}
