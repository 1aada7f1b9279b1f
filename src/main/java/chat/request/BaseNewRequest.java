/*
 * Builds a Gson JSON body holding only a token and a user id. It is sent as UTF-8 JSON to calls
 * such as getAllProvider that take a ready-made RequestBody.
 */
package chat.request;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The JSON body of a chat request that has no parameters of its own: the access code and the
 * user id of the caller.
 */
public class BaseNewRequest {

    private String token;
    private String userId;

    public BaseNewRequest(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public RequestBody getRequestBody() {
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        // The key is the lower-case "userid", the same name the service headers use.
        json.addProperty("userid", userId);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
    }
}
