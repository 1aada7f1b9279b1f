/*
 * Gives every model three services: wrapping outcomes in AsyncManagerResult for a listener,
 * building request bodies that carry the session fields, and filling fields from JSON by
 * reflection. All body builders draw on commonFields, which reads the current user and cache
 * through $ on every call, so a change of session shows up in the next request. fromJson walks the
 * class chain down to BaseModel and converts each value to its field's type through convert.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.sn.main.SNManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app models: result callbacks, the common request body and headers, and JSON
 * parsing by field name. Models travel in Bundles and app props, so they are Serializable and keep
 * the manager transient; a restored model has a null $.
 */
public class BaseModel implements Serializable {

    /**
     * Null in a model restored from serialization, and then the body builders add no common
     * fields.
     */
    protected transient SNManager $;

    public BaseModel(SNManager $) {
        this.$ = $;
    }

    /* -----------------------------
     * Callbacks. A null listener is ignored.
     * ----------------------------- */

    protected void callBackSuccess(AsyncManagerListener listener) {
        callBack(listener, true, "", null);
    }

    protected void callBackSuccess(AsyncManagerListener listener, String message) {
        callBack(listener, true, message, null);
    }

    protected void callBackSuccessResult(AsyncManagerListener listener, Object result) {
        callBack(listener, true, "", result);
    }

    protected void callBackError(AsyncManagerListener listener) {
        callBack(listener, false, "", null);
    }

    protected void callBackError(AsyncManagerListener listener, String message) {
        callBack(listener, false, message, null);
    }

    /**
     * Every callback helper funnels through here, so each call produces exactly one onResult, or
     * none when listener is null.
     */
    private void callBack(AsyncManagerListener listener, boolean success, String message, Object result) {
        if (listener != null) {
            listener.onResult(new AsyncManagerResult(success, message, result));
        }
    }

    /* -----------------------------
     * Request bodies and headers
     * ----------------------------- */

    /**
     * The given fields plus the common ones: AccessCode and userId of the signed-in user, and the
     * cached language. A field the caller already set is kept, and a missing value is left out.
     */
    public HashMap<String, String> getPostBody(HashMap<String, String> bodys) {
        // Common fields go in first and the caller's map second, so a key in both takes the
        // caller's value. For example, with a current user whose userId is "7", passing {userId:
        // "9"} sends "9".
        HashMap<String, String> body = new HashMap<String, String>();
        for (Map.Entry<String, Object> common : commonFields().entrySet()) {
            body.put(common.getKey(), (String) common.getValue());
        }
        if (bodys != null) {
            body.putAll(bodys);
        }
        return body;
    }

    /**
     * Same as getPostBody, for a body whose values are not all strings.
     */
    public Map<String, Object> getPostBodyMap(Map<String, Object> bodys) {
        // Copying into a new map leaves the caller's map unchanged.
        Map<String, Object> body = new HashMap<String, Object>(commonFields());
        if (bodys != null) {
            body.putAll(bodys);
        }
        return body;
    }

    /**
     * Adds the common fields to the given object, keeping keys it already has, and returns it.
     */
    public JSONObject getPostBodyJsonObject(JSONObject bodys) {
        // Unlike the two map builders, this one changes and returns the caller's own object, and a
        // null argument gets a fresh object.
        if (bodys == null) {
            bodys = new JSONObject();
        }
        for (Map.Entry<String, Object> common : commonFields().entrySet()) {
            if (!bodys.has(common.getKey())) {
                try {
                    bodys.put(common.getKey(), common.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return bodys;
    }

    private Map<String, Object> commonFields() {
        Map<String, Object> fields = new HashMap<String, Object>();
        // Without a manager the current user and cache can't be read, so no common field is added.
        if ($ == null) {
            return fields;
        }
        // Read afresh on every call, so a logon or logout between two requests changes what the
        // next body carries. A blank access code or user id is left out rather than sent empty.
        UserModel user = UserModel.instance($).getCurrentUser();
        if (user != null) {
            if (isNotNullStr(user.getAccessCode())) {
                fields.put("AccessCode", user.getAccessCode());
            }
            if (isNotNullStr(user.getUserId())) {
                fields.put("userId", user.getUserId());
            }
        }
        Cache cache = Cache.instance($).getCurrentCache();
        if (cache != null && isNotNullStr(cache.getlanguage())) {
            fields.put("language", cache.getlanguage());
        }
        return fields;
    }

    public HashMap<String, String> getAcceptJsonHeader() {
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Accept", "application/json");
        return header;
    }

    /**
     * The JSON Accept header, asking for UTF-8 as well.
     */
    public HashMap<String, String> getAcceptUTFHeader2() {
        HashMap<String, String> header = getAcceptJsonHeader();
        header.put("Accept-Charset", "utf-8");
        return header;
    }

    /* -----------------------------
     * JSON
     * ----------------------------- */

    /**
     * Copies each key of dic onto the field of the same name, declared on this class or a
     * subclass of BaseModel. Strings, numbers, booleans, JSONArray and JSONObject fields are
     * filled; other field types, static and transient fields, null values and values that don't
     * convert are skipped.
     */
    public void fromJson(JSONObject dic) {
        if (dic == null) {
            return;
        }
        // Starts at the runtime class and climbs through its superclasses, stopping before
        // BaseModel. Fields of intermediate model classes are therefore filled too, while
        // BaseModel's own $ is never a candidate.
        for (Class<?> cls = getClass(); cls != null && cls != BaseModel.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Final fields are skipped as well as static and transient ones.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                String name = field.getName();
                // A key that is absent or holds JSON null leaves the field's current value in
                // place.
                if (!dic.has(name) || dic.isNull(name)) {
                    continue;
                }
                try {
                    // Any exception here, from convert or from setting the field, is caught below,
                    // so one bad value doesn't stop the remaining fields.
                    Object value = convert(dic.get(name), field.getType());
                    if (value != null) {
                        // Lets reflection write fields that are not accessible from BaseModel,
                        // such as private ones.
                        field.setAccessible(true);
                        field.set(this, value);
                    }
                } catch (Exception e) {
                    // The field keeps its value.
                }
            }
        }
    }

    /**
     * Returns the value converted to type, or null when no conversion applies, which fromJson
     * treats as a skip. Numbers are cut to the target type: the string " 3.9 " becomes the Double
     * 3.9 and then the int 3. A string that isn't a number throws, and fromJson skips that field
     * too.
     */
    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            // Any JSON value, including a number or a nested object, becomes its string form for a
            // String field.
            return String.valueOf(value);
        }
        if (type == JSONArray.class || type == JSONObject.class) {
            return type.isInstance(value) ? value : null;
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                // A number counts as true when its int value is non-zero, so 0.5 reads as false.
                // From strings, only the words true and false, in any case, are accepted.
                return ((Number) value).intValue() != 0;
            }
            String s = String.valueOf(value);
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
                return Boolean.valueOf(s);
            }
            return null;
        }
        Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else if (value instanceof String) {
            number = Double.valueOf(((String) value).trim());
        } else {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        return null;
    }

    /**
     * Parses a JSON array of objects into new models of this class, sharing this model's manager.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseModel> List<T> fromJsonList(String json) throws JSONException {
        // Each element must be a JSON object. Otherwise getJSONObject throws a JSONException,
        // which is passed on unchanged and ends the whole parse.
        JSONArray array = new JSONArray(json);
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // Needs a public constructor that takes only an SNManager. Any reflective failure
                // becomes the IllegalStateException below.
                T item = (T) getClass().getConstructor(SNManager.class).newInstance($);
                item.fromJson(array.getJSONObject(i));
                list.add(item);
            } catch (JSONException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(getClass().getName() + " needs a public (SNManager) constructor", e);
            }
        }
        return list;
    }

    public boolean isNullStr(String s) {
        // Only null and length zero count as empty, so a string of spaces is not empty.
        return s == null || s.length() == 0;
    }

    public boolean isNotNullStr(String s) {
        return !isNullStr(s);
    }
}
