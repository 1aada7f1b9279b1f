/*
 * Models a child (names, gender, birth dates, image, ids, ownership and selection flags) and makes
 * three POST requests. Each reply is parsed and handed to an AsyncManagerListener through
 * callBackSuccessResult or callBackError. Every reply's isSuccess flag is checked first: a false
 * flag reports the reply's errMsg, and any parse or type error reports the exception message. Only
 * reqChildList stores its list, both in the prop manager and in a static list shared by all
 * instances. getChildInfoList otherwise fills that static list lazily from the prop manager.
 * getRequestId and getName derive an id and a display name.
 */
package com.dorderia.familyapp.models;

import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.ManagerFactory;
import com.dorderia.familyapp.managers.app.interfaces.IAppPropManager;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.sn.interfaces.SNOnHttpResultListener;
import com.sn.main.SNManager;
import com.sn.models.SNHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildInfo extends BaseModel{

    String logonName;
    String firstName;
    String lastName;
    String gender;
    String headerImage;
    String id;
    String dateofBirth;
    String nickName;
    String dob;
    String paChildId;
    String filteredId;
    Boolean isMyChild;
    Boolean hasSelected =false;
    /**
     * One list shared by all instances; reqChildList replaces it, and getChildInfoList loads it
     * only while it is null.
     */
    static List<ChildInfo> childInfoList;

    /**
     * transient keeps this out of serialization; the initializer runs after super(sm), so it sees
     * $ as the base constructor leaves it.
     */
    transient IAppPropManager appPropManager = ManagerFactory.instance($).createAppPropManager();

    public ChildInfo(SNManager sm){
        super(sm);
    }


    public Boolean getHasSelected() {
        return hasSelected;
    }

    public void setHasSelected(Boolean hasSelected) {
        this.hasSelected = hasSelected;
    }

    /**
     * Once the list is non-null, this returns it without asking the prop manager again; only
     * reqChildList replaces it.
     */
    public List<ChildInfo> getChildInfoList(){

        if(this.childInfoList==null){

            this.childInfoList = this.appPropManager.getChildInfoList();
        }


        return this.childInfoList;
    }
    public static ChildInfo instance(SNManager sm) {

        return new ChildInfo(sm);
    }

    /**
     * Posts an empty body and tags each child with currentId through setFilteredId. For example,
     * {"isSuccess":true,"data":[{..},{..}]} yields two ChildInfo objects, stored and passed on,
     * while {"isSuccess":false,"errMsg":"x"} yields only the error "x".
     */
    public void reqChildList(String currentId, AsyncManagerListener listener){

        HashMap<String,String> bodys = new HashMap<String,String>();
        // Final so the anonymous callback can add to it; each call builds a fresh list.
        final List<ChildInfo> infoList = new ArrayList<ChildInfo>();

        this.$.post(AppConfig.getChildListUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {

            @Override
            public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String result) {

                JSONArray childList;
                try {

                    JSONObject resultJson = $.util.jsonParse(result);
                    boolean isSuccess = resultJson.getBoolean("isSuccess");
                    if(!isSuccess){
                        // If errMsg is absent, getString throws, and the catch reports that
                        // exception's message instead.
                        callBackError(listener,resultJson.getString("errMsg"));
                        return;
                    }

                    // getJSONArray throws when data is missing or is not an array, so the listener
                    // gets an error before any list is built.
                    childList = resultJson.getJSONArray("data");

                }catch (Exception e){

                    callBackError(listener,e.getLocalizedMessage());
                    return;
                }

                try {
                    // A non-object element makes the cast throw, so nothing is stored and the
                    // listener gets the error.
                    for(int i = 0;i<childList.length();i++){
                        JSONObject dic = (JSONObject)childList.get(i);
                        ChildInfo child = new ChildInfo($);
                        child.fromJson(dic);
                        child.setFilteredId(currentId);
                        infoList.add(child);
                    }

                    // The list is stored before the static copy is updated and before the callback
                    // runs, so the listener already sees it through getChildInfoList. If storing
                    // throws, the static list keeps its old value and the listener gets an error.
                    appPropManager.setChildInfoList(infoList);
                    childInfoList = infoList;

                    callBackSuccessResult(listener,infoList);

                }catch (Exception e){
                    callBackError(listener,e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, ArrayList<SNHeader> headers, String result) {

                // The raw response body becomes the error text; the status code is not used.
                callBackError(listener,result);
            }
        });
    }


    /**
     * Uses the same URL and empty body as reqChildList, but the result is neither stored nor
     * tagged with a filtered id. Each child instead takes isMyChild from the reply.
     */
    public void reqManageChildList(AsyncManagerListener listener){

        HashMap<String,String> bodys = new HashMap<String,String>();
        final List<ChildInfo> infoList = new ArrayList<ChildInfo>();

        this.$.post(AppConfig.getChildListUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {

            @Override
            public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String result) {

                try {

                    JSONObject resultJson = $.util.jsonParse(result);
                    boolean isSuccess = resultJson.getBoolean("isSuccess");
                    if(isSuccess){

                        JSONArray childList = resultJson.getJSONArray("data");
                        for(int i = 0;i<childList.length();i++){

                            JSONObject dic = (JSONObject)childList.get(i);

                            ChildInfo child = new ChildInfo($);

                            child.fromJson(dic);

                            // getBoolean throws when isMyChild is absent or not boolean-like, so
                            // one such entry turns the whole reply into an error.
                            child.setIsMyChild(dic.getBoolean("isMyChild"));

                            infoList.add(child);

                        }
                        // An empty data array still succeeds, with an empty list.
                        callBackSuccessResult(listener,infoList);
                    }else{

                        callBackError(listener,resultJson.getString("errMsg"));
                    }

                }catch (Exception e){

                    callBackError(listener,e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, ArrayList<SNHeader> headers, String result) {

                callBackError(listener,result);
            }
        });
    }

    /**
     * Sends paChildId under the key PaChildId and builds one FamilyList per entry of
     * data.childUserLists.
     */
    public void reqChildFamiliesList(String paChildId,AsyncManagerListener listener){

        HashMap<String,String> bodys = new HashMap<String,String>();

        bodys.put("PaChildId",paChildId);
        final List<FamilyList> familyList = new ArrayList<FamilyList>();

        this.$.post(AppConfig.getChildFamilyListUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {

            @Override
            public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String result) {

                try {

                    JSONObject resultJson = $.util.jsonParse(result);
                    boolean isSuccess = resultJson.getBoolean("isSuccess");

                    if(isSuccess){
                        // A missing data object or childUserLists array is not an error; the
                        // listener still gets success with an empty list.
                        if($.util.jsonNotIsNullOrNoHas(resultJson,"data")){

                            JSONObject dict = resultJson.getJSONObject("data");
                            if($.util.jsonNotIsNullOrNoHas(dict,"childUserLists")){

                                JSONArray childList = dict.getJSONArray("childUserLists");
                                for(int i = 0;i<childList.length();i++){
                                    JSONObject dic = (JSONObject)childList.get(i);
                                    FamilyList family = new FamilyList($);

                                    // getString throws when paChildId is absent, failing the whole
                                    // reply. An entry without followList is still added, without
                                    // that array.
                                    if($.util.strIsNotNullOrEmpty(dic.getString("paChildId"))){
                                        family.setPaChildId(dic.getString("paChildId"));
                                    }
                                    if($.util.jsonNotIsNullOrNoHas(dic,"followList")) {
                                        family.setFollowList(dic.getJSONArray("followList"));
                                    }
                                    familyList.add(family);
                                }

                            }

                        }

                        callBackSuccessResult(listener,familyList);

                    }else{

                        callBackError(listener,resultJson.getString("errMsg"));
                    }

                }catch (Exception e){

                    callBackError(listener,e.getLocalizedMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, ArrayList<SNHeader> headers, String result) {

                callBackError(listener,result);
            }
        });
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPaChildId() {
        return paChildId;
    }

    public void setPaChildId(String paChildId) {
        this.paChildId = paChildId;
    }



    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLogonName() {
        return logonName;
    }

    public void setLogonName(String logonName) {
        this.logonName = logonName;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateofBirth() {
        return dateofBirth;
    }

    public void setDateofBirth(String dateofBirth) {
        this.dateofBirth = dateofBirth;
    }

    public Boolean getIsMyChild() {
        return isMyChild;
    }

    public void setIsMyChild(Boolean isMyChild) {
        this.isMyChild = isMyChild;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFilteredId() {
        return filteredId;
    }

    public void setFilteredId(String filteredId) {
        this.filteredId = filteredId;
    }

    /**
     * Prefers paChildId and falls back to id. For example, paChildId "p7" with id "c3" gives "p7";
     * when isNullStr(paChildId) is true, the result is "c3".
     */
    public String getRequestId(){

        String _id = this.getPaChildId();
        if(isNullStr(_id))
        {
            _id = this.getId();
        }
        return _id;
    }

    /**
     * Starts from firstName. When the cached language is exactly zh-Hans, lastName is prefixed
     * with no separator. For example, firstName "Ann" and lastName "Bo" give "BoAnn" in that case
     * and "Ann" otherwise. A missing part contributes an empty string.
     */
    public String getName(){

        String name = "";
        if(this!=null){

            if(isNotNullStr(firstName))
            {
                name = firstName;
            }
            // Cache.instance builds a new Cache on every call, but its shared static copy means
            // the store is read only once. This line throws when no cache is stored or its
            // language is null.
            boolean isChinese = Cache.instance($).getCurrentCache().isChinese();
            if(isChinese){
                String lastNames = "";
                if(isNotNullStr(lastName))
                {
                    lastNames = lastName;
                }
                name = lastNames + name;
            }
        }
        return name ;
    }
}
