/*
 * Holds the per-class configuration list as a raw JSON array and decides whether a user may like a
 * moment, comment on it, or reply to a comment. Each check walks every entry of the array and
 * builds a ClassConfigItem from the entry's "model" object. It returns false as soon as an entry
 * whose "classId" appears among the target's class ids has the relevant flag false, and returns
 * true otherwise. A static field caches the list loaded from the app property manager, and every
 * instance shares it.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.sn.main.SNManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassConfigList extends BaseModel {

    /**
     * Shared by all instances and filled lazily by getCurrentClassConfigList; nothing in this
     * class resets it.
     */
    static ClassConfigList currentClassConfigList;

    JSONArray model;
    String customerId;
    /**
     * Transient, so it is left out of Java serialization; the constructor sets it again for each
     * new object.
     */
    transient IAppPropManager appPropManager;

    /**
     * Builds a new, empty instance on every call; the cached list is reached through
     * getCurrentClassConfigList.
     */
    public static ClassConfigList instance(SNManager $) {
        return new ClassConfigList($);
    }

    public ClassConfigList(SNManager $) {
        super($);
        appPropManager = ManagerFactory.instance($).createAppPropManager();
    }

    public ClassConfigList getCurrentClassConfigList() {
        // The manager is asked only while the cache is null, so later calls keep returning the
        // first loaded list even if the stored data changes.
        if (currentClassConfigList == null) {
            currentClassConfigList = appPropManager.getCurrentClassConfigList();
        }
        return currentClassConfigList;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String CustomerId) {
        customerId = CustomerId;
    }

    public JSONArray getModel() {
        return model;
    }

    public void setModel(JSONArray _model) {
        model = _model;
    }

    /**
     * Returns true when the moment has no class ids, the model is null or empty, or no matching
     * entry blocks. Example: with model [{classId "A"}, {classId "B"}] and moment class ids ["B"],
     * only entry "B" is checked, and the result is false if its item's getParentMomentLike() is
     * false.
     */
    public Boolean isUserCanLike(Moment moment) {
        if (moment.getClassIdArr() != null) {
            JSONArray classIdArr = moment.getClassIdArr();
            JSONArray modelArr = getModel();
            if (modelArr != null) {
                for (int i=0 ; i<modelArr.length() ; i++) {
                    // An entry that is not a JSONObject or lacks "model" or "classId", or a class
                    // id that is not a String, throws here and is skipped silently, so a malformed
                    // entry never blocks.
                    try {
                        JSONObject dic = (JSONObject)modelArr.get(i);
                        JSONObject modelDic = dic.getJSONObject("model");
                        String classId = dic.getString("classId");

                        // An item is built for every entry, even one whose class id matches
                        // nothing.
                        ClassConfigItem item = new ClassConfigItem($);
                        item.initClassConfigItem(modelDic);
                        for (int j=0 ; j<classIdArr.length() ; j++) {
                            String cId = (String) classIdArr.get(j);
                            if (classId.equals(cId)) {
                                // One blocking class is enough: the permission acts as an AND
                                // across all of the moment's classes.
                                if (item.getParentMomentLike()==false) {
                                    return false;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        return true;
    }

    /**
     * Same walk as isUserCanLike, but the deciding flag is getParentMomentComment().
     */
    public Boolean isUserCanComment(Moment moment) {
        if (moment.getClassIdArr() != null) {
            JSONArray classIdArr = moment.getClassIdArr();
            JSONArray modelArr = getModel();
            if (modelArr != null) {
                for (int i=0 ; i<modelArr.length() ; i++) {
                    try {
                        JSONObject dic = (JSONObject)modelArr.get(i);
                        JSONObject modelDic = dic.getJSONObject("model");
                        String classId = dic.getString("classId");

                        ClassConfigItem item = new ClassConfigItem($);
                        item.initClassConfigItem(modelDic);
                        for (int j=0 ; j<classIdArr.length() ; j++) {
                            String cId = (String) classIdArr.get(j);
                            if (classId.equals(cId)) {
                                if (item.getParentMomentComment()==false) {
                                    return false;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        return true;
    }

    /**
     * Same rule as isUserCanComment, driven by the comment's class ids rather than a moment's.
     */
    public Boolean isUserCanReplyComment(Comment comment) {
        if (comment.getClassIdArr() != null) {
            JSONArray classIdArr = comment.getClassIdArr();
            JSONArray modelArr = getModel();
            if (modelArr != null) {
                for (int i=0 ; i<modelArr.length() ; i++) {
                    try {
                        JSONObject dic = (JSONObject)modelArr.get(i);
                        JSONObject modelDic = dic.getJSONObject("model");
                        String classId = dic.getString("classId");

                        ClassConfigItem item = new ClassConfigItem($);
                        item.initClassConfigItem(modelDic);
                        for (int j=0 ; j<classIdArr.length() ; j++) {
                            String cId = (String) classIdArr.get(j);
                            if (classId.equals(cId)) {
                                // Replies use the parent-moment comment flag, so a class that
                                // blocks comments also blocks replies.
                                if (item.getParentMomentComment()==false) {
                                    return false;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        return true;
    }

}
