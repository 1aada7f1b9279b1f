/*
 * Skill model with an id, a name and a description, plus a request that fetches skills from the
 * server as a list of Skill objects. reqSkillList posts the ids and reads the JSON envelope. It
 * then builds one Skill per element of data.skillList through fromJson and hands the list, or an
 * error message, to the AsyncManagerListener.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.sn.interfaces.SNOnHttpResultListener;
import com.sn.main.SNManager;
import com.sn.models.SNHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Skill extends BaseModel {
    String skillId;
    String skillName;
    String skillDescription;

    public Skill(SNManager manager) {
        super(manager);
    }

    public String getSkillId() {
        return skillId;
    }
    public void setSkillId(String SkillId) {
        this.skillId = SkillId;
    }

    public String getSkillName() {
        return skillName;
    }
    public void setSkillName(String SkillName) {
        this.skillName = SkillName;
    }

    public String getSkillDescription() {
        return skillDescription;
    }
    public void setSkillDescription(String SkillDescription) {
        this.skillDescription = SkillDescription;
    }

    public static Skill instance(SNManager manager) {
        return new Skill(manager);
    }

    /**
     * skillId is sent unchanged under SkillIds; the method neither splits nor joins several ids
     * itself.
     */
    public void reqSkillList(String skillId, final AsyncManagerListener listener) {
        HashMap<String, String> bodys = new HashMap<String, String>();
        bodys.put("SkillIds", skillId);
        $.post(AppConfig.getGetSkillListUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
            @Override
            public void onSuccess(int code, ArrayList<SNHeader> headers, String body) {
                try {
                    JSONObject result = $.util.jsonParse(body);
                    // data is read before isSuccess is checked, so a reply with no data object
                    // goes to the outer catch and reports the JSON exception's message instead of
                    // errMsg.
                    JSONObject data = result.getJSONObject("data");
                    if (result.getBoolean("isSuccess")) {
                        JSONArray skillList = data.getJSONArray("skillList");
                        try {
                            List<Skill> dataList = new ArrayList<>();
                            // An empty skillList yields an empty list for the success callback. An
                            // element that is not a JSONObject fails the cast and goes to the
                            // inner catch, which drops the skills parsed so far.
                            for (int j = 0; j < skillList.length(); j++) {
                                JSONObject dic = (JSONObject) skillList.get(j);
                                Skill skill = new Skill($);
                                skill.fromJson(dic);
                                dataList.add(skill);
                            }
                            callBackSuccessResult(listener, dataList);
                        } catch (Exception e) {
                            callBackError(listener, e.getLocalizedMessage());
                        }
                    } else {
                        callBackError(listener, result.getString("errMsg"));
                    }
                } catch (Exception e) {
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
