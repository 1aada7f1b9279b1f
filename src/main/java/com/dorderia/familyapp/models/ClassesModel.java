/*
 * Represents one class with its site name, id, name and teacher list, filled from a JSON object.
 * initClassesWithJson first lets the base class map the plain fields, then builds a Teacher for
 * each element of the "Teachers" array and stores the new list.
 */
package com.dorderia.familyapp.models;

import com.sn.main.SNManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassesModel extends BaseModel {

    String SiteName;
    String ClassId;
    String ClassName;
    /**
     * Stays null unless the JSON passes the "Teachers" check below.
     */
    List<Teacher> Teachers;

    public ClassesModel(SNManager $) {
        super($);
    }

    public String getSiteName() {
        return SiteName;
    }

    public void setSiteName(String siteName) {
        SiteName = siteName;
    }

    public String getClassId() {
        return ClassId;
    }

    public void setClassId(String classId) {
        ClassId = classId;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String className) {
        ClassName = className;
    }

    public List<Teacher> getTeachers() {
        return Teachers;
    }

    public void setTeachers(List<Teacher> teachers) {
        Teachers = teachers;
    }


    public void initClassesWithJson(JSONObject dic) {

        try {
            // Base-class mapping runs first; the Teachers list is then built and set explicitly.
            fromJson(dic);

            // When this check fails, the teacher list is left as it was, which may be null.
            if($.util.jsonNotIsNullOrNoHas(dic, "Teachers")){
                JSONArray jsonArray = dic.getJSONArray("Teachers");
                List<Teacher> teachers = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Teacher teacher = new Teacher($);
                    JSONObject teacherDic = (JSONObject) jsonArray.get(i);
                    teacher.fromJson(teacherDic);
                    teachers.add(teacher);
                }
                this.setTeachers(teachers);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
