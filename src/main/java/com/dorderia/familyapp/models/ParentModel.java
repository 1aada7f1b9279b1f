/*
 * Parent-account model that holds a parent's profile fields and sends the registration and
 * family-linking requests to the server. Each request method builds a form map, sends it through
 * the SNManager handle $ (or through HttpServer for the one GET), and reports back on the given
 * AsyncManagerListener. Every success handler reads the same JSON envelope: the isSuccess flag
 * decides between passing on data or calling back with errMsg. A parse exception or a transport
 * failure goes to callBackError with the exception message or the raw body. The static parentList
 * is shared by every instance and lets loadParent skip the request when it is set.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.network.HttpServer;
import com.sn.interfaces.SNOnHttpResultListener;
import com.sn.main.SNManager;
import com.sn.models.SNHeader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ParentModel extends BaseModel {

    String lastName;
    String firstName;
    String logonName;
    /**
     * disable and status are boxed Integers, so they stay null until set, and unboxing an unset
     * one throws NullPointerException.
     */
    Integer disable;
    Integer status;
    String userId;
    String parentId;

    public ParentModel(SNManager manager) {
        super(manager);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userid) {
        userId = userid;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastname) {
        lastName = lastname;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstname) {
        firstName = firstname;
    }

    public String getLogonName() {
        return logonName;
    }

    public void setLogonName(String LogonName) {
        this.logonName = LogonName;
    }

    public Integer getDisable() {
        return disable;
    }

    public void setDisable(Integer disable) {
        this.disable = disable;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentid) {
        parentId = parentid;
    }
    /* -----------------------------
     *
     * Instance()
     *
     * ----------------------------- */

    public static ParentModel instance(SNManager manager) {
        // Factory equivalent to the constructor; each call returns a new model tied to the given
        // manager.
        return new ParentModel(manager);
    }

    /**
     * Shared by all ParentModel instances; loadParent hands it to the listener as is whenever it
     * is non-null, without any network call.
     */
    static List<ParentModel> parentList;

    /**
     * Asks the server for the parents of childId. When the request runs, the listener receives the
     * response's data JSONObject. When parentList is set, the listener receives that List instead,
     * so callers must handle both result shapes.
     */
    public void loadParent(String childId, final AsyncManagerListener listener) {
        if (parentList == null) {
            HashMap<String, String> bodys = new HashMap<String, String>();
            bodys.put("ChildId", childId);
            $.post(AppConfig.getGetChildparentsUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
                @Override
                public void onSuccess(int code, ArrayList<SNHeader> headers, String body) {
                    try {
                        JSONObject result = $.util.jsonParse(body);
                        // A body missing isSuccess, or with isSuccess true but no data, throws a
                        // JSONException that lands in the catch below with that exception's
                        // message.
                        if (result.getBoolean("isSuccess")) {
                            JSONObject data = result.getJSONObject("data");
                            callBackSuccessResult(listener, data);
                        } else {
                            callBackError(listener, result.getString("errMsg"));
                        }
                    } catch (Exception e) {
                        callBackError(listener, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(int code, ArrayList<SNHeader> headers, String body) {
                    // On a transport failure the raw response body is used as the error text.
                    callBackError(listener, body);
                }
            });
        } else {
            callBackSuccessResult(listener, parentList);
        }
    }

    /**
     * Checks the inputs before any request. An empty logonName raises an alert with a phone or
     * email message depending on type, and an empty code raises an alert about the invitation
     * code; in both cases the listener is never called. type must be non-null because type.equals
     * is called on it, and any value other than "phone" is treated as email.
     */
    public void getRegisterInfo(String type, String countryCode, String logonName, String code, final AsyncManagerListener listener){
        if($.util.strIsNullOrEmpty(logonName)){
            if(type.equals("phone")){
                $.alert($.stringResId(R.string.phone_number_empty));
            }else{
                $.alert($.stringResId(R.string.email_address_empty));
            }
        }else if($.util.strIsNullOrEmpty(code)){
            $.alert($.stringResId(R.string.invitation_code_null));
        }else{
            String channel;
            if(type.equals("phone")){
                channel = countryCode;
                // Only the country code is URL-encoded: for countryCode "+1" and logonName
                // "5551234" the channel becomes "%2B1-5551234", with the number appended
                // unencoded. The one-argument encode uses the platform default charset.
                channel = URLEncoder.encode(channel);
                channel += "-" + logonName;
            }else{
                channel = logonName;
            }
            // channel and code go into the URL built by AppConfig. Unlike the other methods, this
            // call sends no body and uses HttpServer's GET with its own Accept header map.
            String url = AppConfig.getRegisterInfoUrl(channel, code);

            HashMap<String, String> header = new HashMap<String, String>();
            header.put("Accept", "application/json");
            HttpServer.instence($).get(url, header, new SNOnHttpResultListener() {
                @Override
                public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String body) {
                    try{
                        JSONObject result = $.util.jsonParse(body);
                        if(result.getBoolean("isSuccess")){
                            JSONObject data = result.getJSONObject("data");
                            callBackSuccessResult(listener, data);
                        }else{
                            callBackError(listener, result.getString("errMsg"));
                        }
                    }catch (Exception e){
                        callBackError(listener, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, ArrayList<SNHeader> headers, String body) {
                    callBackError(listener, body);
                }
            });
        }
    }

    /**
     * Creates a parent account. The map keys are the server's field names; fn is sent as FirstName
     * and ln as LastName, whatever order the puts below use.
     */
    public void signUpParent(String accountType, String account, String phoneCountryCode,String pwd,String fn,String ln,
                             final AsyncManagerListener listener){
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("AccountType", accountType);
        bodys.put("Account", account);
        bodys.put("PhoneCountryCode", phoneCountryCode);
        bodys.put("Password", pwd);
        bodys.put("LastName", ln);
        bodys.put("FirstName", fn);
        String url = AppConfig.getSignUpParentUrl();
        $.post(url, getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
            @Override
            public void onSuccess(int code, ArrayList<SNHeader> headers, String body) {
                try{
                    JSONObject result = $.util.jsonParse(body);
                    if(result.getBoolean("isSuccess")){
                        // A successful envelope also carries registerResult, and only 0 counts as
                        // signed up. Any other value reaches the listener as its decimal string,
                        // so 3 becomes the error text "3".
                        if(result.getInt("registerResult")==0){
                            callBackSuccess(listener);
                        }else{
                            callBackError(listener, String.valueOf(result.getInt("registerResult")));
                        }
                    }else{      //failed
                        callBackError(listener, result.getString("errMsg"));
                    }
                }catch (Exception e){
                    callBackError(listener, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int code, ArrayList<SNHeader> headers, String body) {
                callBackError(listener, body);
            }
        });
    }

    /**
     * Registers a parent under an existing parentID. email is sent as LogonName and the password
     * under the key Psw, not Password as in signUpParent. Success reports no data, only
     * callBackSuccess.
     */
    public void registerParent(String email, String pwd, String fn, String ln, String parentID,
                               final AsyncManagerListener listener){
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("LastName", ln);
        bodys.put("FirstName", fn);
        bodys.put("LogonName", email);
        bodys.put("Psw", pwd);
        bodys.put("ParentId",parentID);
        $.post(AppConfig.getRegisterParentUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
            @Override
            public void onSuccess(int code, ArrayList<SNHeader> headers, String body) {
                try{
                    JSONObject result = $.util.jsonParse(body);
                    if(result.getBoolean("isSuccess")){
                        callBackSuccess(listener);
                    }else{      //failed
                        callBackError(listener, result.getString("errMsg"));
                    }
                }catch (Exception e){
                    callBackError(listener, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int code, ArrayList<SNHeader> headers, String body) {
                callBackError(listener, body);
            }
        });
    }

    /**
     * Links childId to the account userId; on success the listener gets no payload.
     */
    public void addChildToParent(String childId, String userId, final AsyncManagerListener listener){
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("ChildId", childId);
        bodys.put("UserId",userId);
        $.post(AppConfig.getAddChildUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
            @Override
            public void onSuccess(int code, ArrayList<SNHeader> headers, String body) {
                try{
                    JSONObject result = $.util.jsonParse(body);
                    if(result.getBoolean("isSuccess")){
                        callBackSuccess(listener);
                    }else{      //failed
                        callBackError(listener, result.getString("errMsg"));
                    }
                }catch (Exception e){
                    callBackError(listener, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int code, ArrayList<SNHeader> headers, String body) {
                callBackError(listener, body);
            }
        });
    }

    /**
     * paId is sent under PaChildId and childId under ChildId; as with addChildToParent, success
     * carries no data.
     */
    public void addLinkedChildToParent(String paId,String childId, final AsyncManagerListener listener){
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("PaChildId",paId);
        bodys.put("ChildId", childId);

        $.post(AppConfig.getAddLinkedChildUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
            @Override
            public void onSuccess(int code, ArrayList<SNHeader> headers, String body) {
                try{
                    JSONObject result = $.util.jsonParse(body);
                    if(result.getBoolean("isSuccess")){
                        callBackSuccess(listener);
                    }else{      //failed
                        callBackError(listener, result.getString("errMsg"));
                    }
                }catch (Exception e){
                    callBackError(listener, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(int code, ArrayList<SNHeader> headers, String body) {
                callBackError(listener, body);

            }
        });
    }



}
