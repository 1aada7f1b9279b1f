/*
 * Holds a shared class-config list and decides whether a moment may be liked or commented on, or a
 * comment replied to. Each check walks every config's model array and builds a ClassConfigItem
 * from each entry's "model" object. It returns false once an entry whose "classId" matches one of
 * the target's class ids denies the action. With no list saved, or no class ids on the target,
 * every check allows.
 */
package com.dorderia.familyapp.cores.utils;

import chat.application.JGApplication;

import com.dorderia.familyapp.models.ClassConfigItem;
import com.dorderia.familyapp.models.ClassConfigList;
import com.dorderia.familyapp.models.Comment;
import com.dorderia.familyapp.models.Moment;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissonUtils {
    /**
     * Null until saveClassConfigList runs; all three checks read it. The caller's list is held by
     * reference.
     */
    public static List<ClassConfigList> currClassConfigList;

    public static void saveClassConfigList(List<ClassConfigList> _currClassConfigList){
        currClassConfigList = _currClassConfigList;
    }

    public static List<ClassConfigList> getClassConfigList(){return currClassConfigList;}

    public static Boolean isUserCanLike(Moment moment){
        // Missing data means allow, so permissions only restrict once both the config list and the
        // moment's class ids exist.
        if (currClassConfigList == null || moment.getClassIdArr() == null) return true;

        JSONArray classIdArr = moment.getClassIdArr();

        for (int i = 0; i < currClassConfigList.size(); i++) {
            ClassConfigList rootConfig = currClassConfigList.get(i);
            JSONArray modelArray = rootConfig.getModel();
            // Configs without a model array place no limits.
            if (modelArray == null)
                continue;

            for (int j = 0; j < modelArray.length(); j++) {
                // Any failure here, such as a non-object entry, a missing key or a non-string
                // class id, is caught and the walk moves to the next entry, so a malformed entry
                // never denies.
                try {
                    JSONObject dic = (JSONObject) modelArray.get(j);
                    JSONObject modelDic = dic.getJSONObject("model");
                    String classId = dic.getString("classId");
                    ClassConfigItem item = new ClassConfigItem(JGApplication.$);
                    item.initClassConfigItem(modelDic);

                    for(int k =0; k< classIdArr.length(); k++) {
                        String cId = (String) classIdArr.get(k);

                        // A deny wins regardless of order: with class ids ["a","b"], one entry for
                        // "a" allowing likes does not outweigh a later entry for "b" denying them.
                        if(classId.equals(cId)){
                            if(item.getParentMomentLike() == false)
                                return false;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        // Reached only when no matching entry denied the action.
        return true;
    }

    /**
     * Same walk as isUserCanLike, but it reads the comment flag.
     */
    public static Boolean isUserCanComment(Moment moment){
        if (currClassConfigList == null || moment.getClassIdArr() == null) return true;

        JSONArray classIdArr = moment.getClassIdArr();

        for (int i = 0; i < currClassConfigList.size(); i++) {
            ClassConfigList rootConfig = currClassConfigList.get(i);
            JSONArray modelArray = rootConfig.getModel();
            if (modelArray == null)
                continue;

            for (int j = 0; j < modelArray.length(); j++) {
                try {
                    JSONObject dic = (JSONObject) modelArray.get(j);
                    JSONObject modelDic = dic.getJSONObject("model");
                    String classId = dic.getString("classId");
                    ClassConfigItem item = new ClassConfigItem(JGApplication.$);
                    item.initClassConfigItem(modelDic);

                    for(int k =0; k< classIdArr.length(); k++) {
                        String cId = (String) classIdArr.get(k);

                        if(classId.equals(cId)){
                            if(item.getParentMomentComment() == false)
                                return false;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        return true;
    }


    /**
     * Replies are judged by the comment's own class ids and the same getParentMomentComment flag
     * used for comments.
     */
    public static Boolean isUserCanReplyComment(Comment comment){
        if (currClassConfigList == null || comment.getClassIdArr() == null) return true;

        JSONArray classIdArr = comment.getClassIdArr();

        for (int i = 0; i < currClassConfigList.size(); i++) {
            ClassConfigList rootConfig = currClassConfigList.get(i);
            JSONArray modelArray = rootConfig.getModel();
            if (modelArray == null)
                continue;

            for (int j = 0; j < modelArray.length(); j++) {
                try {
                    JSONObject dic = (JSONObject) modelArray.get(j);
                    JSONObject modelDic = dic.getJSONObject("model");
                    String classId = dic.getString("classId");
                    ClassConfigItem item = new ClassConfigItem(JGApplication.$);
                    item.initClassConfigItem(modelDic);

                    for(int k =0; k< classIdArr.length(); k++) {
                        String cId = (String) classIdArr.get(k);

                        if(classId.equals(cId)){
                            if(item.getParentMomentComment() == false)
                                return false;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }

        return true;
    }
}
